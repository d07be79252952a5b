package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Lists;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.banks.hxb.dc.services.balance.BatchBalanceImpl;
import kd.ebg.aqap.banks.hxb.dc.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.hxb.dc.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.hxb.dc.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.hxb.dc.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.DetailFieldConf;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import standin.bank.StandInBank;

/**
 * Does the host platform's part, which cannot be had here: runs a job file line by line, giving each
 * job to the plug-in's service that takes it, sending the packed message to the stand-in bank and
 * handing the reply back to the same service's parse, and prints what each step gave.
 */
public class JobRunner {
    public static final String BANK_VERSION = "HXB_DC";
    private static final String BANK_LOGIN = "HXB_DC-login";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final List<IPay> payServices = Arrays.asList(new IndividualPayImpl(),
            new kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank.IndividualPayImpl(), new SalaryPayImpl(),
            new kd.ebg.aqap.banks.hxb.dc.services.payment.salary.OutterBank.SalaryPayImpl());
    private final Map<List<PaymentInfo>, Class<? extends IQueryPay>> sentBatches = new LinkedHashMap<>();
    private final StandInBank bank;
    private final PrintStream out;
    private static int lastId;

    public JobRunner(StandInBank bank, PrintStream out) {
        this.bank = bank;
        this.out = out;
        EBContext.getContext().setBankVersionID(BANK_VERSION);
        RequestContext.get().setTenantId("tenant-1");
    }

    public static void main(String[] args) throws IOException {
        JobRunner runner = new JobRunner(new StandInBank(), System.out);
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            runner.run(line);
        }
    }

    /**
     * Runs one line of a job file; a service's error is printed and ends only that job.
     */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) {
            return;
        }
        out.println("> " + line.trim());
        try {
            switch (w[0]) {
                case "account":
                    bank.openAccount(w[1], w[2], amount(w[3]));
                    break;
                case "booked":
                    bank.book(LocalDateTime.parse(w[1], DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), w[2], w[3],
                            amount(w[4]), w.length > 5 ? w[5] : "");
                    break;
                case "param":
                    EBContext.getContext().getParameter().setBankParameter(w[1], w[2]);
                    break;
                case "fields":
                    DetailFieldUtil.getInstance().setDetailField(BANK_VERSION, w[1], new DetailFieldConf(w[3], w[2]));
                    break;
                case "balance":
                    balance(Arrays.asList(w).subList(1, w.length));
                    break;
                case "hisbalance":
                    hisBalance(LocalDate.parse(w[1], DAY), LocalDate.parse(w[2], DAY), w[3]);
                    break;
                case "detail":
                    detail(new TodayDetailImpl(), LocalDate.now(), LocalDate.now(), w[1]);
                    break;
                case "hisdetail":
                    detail(new HisDetailImpl(), LocalDate.parse(w[1], DAY), LocalDate.parse(w[2], DAY), w[3]);
                    break;
                case "pay":
                    pay("salary".equals(w[1]) ? "pay_for_salary" : w[1], w[2], w[3], Arrays.asList(w).subList(4, w.length));
                    break;
                case "query":
                    query();
                    break;
                default:
                    out.println("  no such job");
            }
        } catch (RuntimeException e) {
            out.println("  error: " + e.getMessage());
        }
    }

    /**
     * Current balances: several accounts go through the batch service while it takes today's request.
     */
    public List<BalanceInfo> balance(List<String> accNos) {
        List<BankAcnt> acnts = new ArrayList<>();
        for (String accNo : accNos) {
            acnts.add(acnt(accNo));
        }
        BatchBalanceImpl batchService = new BatchBalanceImpl();
        List<BalanceInfo> balances = new ArrayList<>();
        if (acnts.size() > 1 && batchService.match(balanceRequest(acnts, LocalDate.now()))) {
            for (List<BankAcnt> part : Lists.partition(acnts, batchService.limit())) {
                balances.addAll(exchange(batchService, balanceRequest(part, LocalDate.now())));
            }
        } else {
            for (BankAcnt acnt : acnts) {
                balances.addAll(exchange(new TodayBalanceImpl(), balanceRequest(Collections.singletonList(acnt), LocalDate.now())));
            }
        }
        return balances;
    }

    /**
     * The account's balance on each day from one to another, queryDays() days a request.
     */
    public List<BalanceInfo> hisBalance(LocalDate from, LocalDate to, String accNo) {
        HisBalanceImpl service = new HisBalanceImpl();
        List<BalanceInfo> balances = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(service.queryDays())) {
            balances.addAll(exchange(service, balanceRequest(Collections.singletonList(acnt(accNo)), day)));
        }
        return balances;
    }

    /**
     * The account's details through the service, if its match() takes the request, in date order.
     */
    public List<DetailInfo> detail(IDetail service, LocalDate from, LocalDate to, String accNo) {
        BankDetailRequest request = new BankDetailRequest();
        request.setAcnt(acnt(accNo));
        request.setStartDate(from);
        request.setEndDate(to);
        if (!service.match(request)) {
            out.println("  no service takes this request");
            return null;
        }
        List<DetailInfo> details = new ArrayList<>(service.parse(request, send(service, service.getBizCode(), service.pack(request))).getDetails());
        boolean reverse = service instanceof IHisDetail ? ((IHisDetail) service).isHistoryDetailReverse()
                : service.isTodayDetailReverse();
        if (reverse) {
            Collections.reverse(details);
        }
        for (DetailInfo d : details) {
            out.printf("  %s debit %s credit %s balance %s opp %s %s: %s receipt %s kd %s%n", d.getTransTime(),
                    d.getDebitAmount(), d.getCreditAmount(), d.getBalance(), d.getOppAccNo(), d.getOppAccName(),
                    d.getExplanation(), d.getReceiptNo(), d.getKdFlag());
        }
        return details;
    }

    /**
     * Pays each payee (ACC:NAME:AMOUNT, with :CNAPS for another bank) through the service whose match()
     * takes it, in batches of its getBatchSize(), and stores the batches for query().
     */
    public List<PaymentInfo> pay(String subBizType, String payer, String remark, List<String> payees) {
        Map<IPay, List<PaymentInfo>> byService = new LinkedHashMap<>();
        List<PaymentInfo> all = new ArrayList<>();
        for (String payee : payees) {
            String[] p = payee.split(":");
            PaymentInfo info = new PaymentInfo();
            info.setSubBizType(subBizType);
            info.setAccNo(payer);
            info.setExplanation(remark);
            info.setUseCN(remark);
            info.setIncomeAccNo(p[0]);
            info.setIncomeAccName(p[1]);
            info.setAmount(amount(p[2]));
            info.setIncomeCnaps(p.length > 3 ? p[3] : "");
            info.set2Individual(true);
            info.set2SameBank(p.length == 3);
            info.set2SameCity(p.length == 3);
            all.add(info);
            IPay service = payServices.stream().filter(s -> s.match(info)).findFirst().orElse(null);
            if (service == null) {
                out.println("  no service takes the payment to " + payee);
            } else {
                byService.computeIfAbsent(service, s -> new ArrayList<>()).add(info);
            }
        }
        for (Map.Entry<IPay, List<PaymentInfo>> entry : byService.entrySet()) {
            IPay service = entry.getKey();
            for (List<PaymentInfo> part : Lists.partition(entry.getValue(), service.getBatchSize())) {
                List<PaymentInfo> batch = new ArrayList<>(part);
                String packageId = nextId("PKG");
                String bankBatchSeqID = nextId("BATCH");
                for (PaymentInfo info : batch) {
                    info.setPackageId(packageId);
                    info.setBankBatchSeqID(bankBatchSeqID);
                    info.setBankDetailSeqID(nextId("D"));
                }
                BankPayRequest request = new BankPayRequest(batch);
                service.parse(request, send(service, service.getBizCode(), service.pack(request)));
                for (PaymentInfo info : batch) {
                    info.setSubmitSuccessTime(LocalDateTime.now());
                }
                PaymentInfoService.getInstance().save(batch);
                sentBatches.put(batch, service.defaultQueryClass());
                print(batch);
            }
        }
        return all;
    }

    /**
     * Queries each sent batch that still has a payment neither SUCCESS nor FAIL.
     */
    public void query() {
        for (Map.Entry<List<PaymentInfo>, Class<? extends IQueryPay>> entry : sentBatches.entrySet()) {
            List<PaymentInfo> batch = entry.getKey();
            if (batch.stream().allMatch(i -> i.getPaymentState() == PaymentState.SUCCESS || i.getPaymentState() == PaymentState.FAIL)) {
                continue;
            }
            try {
                IQueryPay service = entry.getValue().getDeclaredConstructor().newInstance();
                BankPayRequest request = new BankPayRequest(new ArrayList<>(batch));
                print(service.parse(request, send(service, service.getBizCode(), service.pack(request))).getPaymentInfos());
            } catch (ReflectiveOperationException | RuntimeException e) {
                out.println("  error: " + e.getMessage());
            }
        }
    }

    private List<BalanceInfo> exchange(IBalance service, BankBalanceRequest request) {
        List<BalanceInfo> balances = service.parse(request, send(service, service.getBizCode(), service.pack(request))).getBalances();
        for (BalanceInfo b : balances) {
            out.printf("  %s %s balance %s available %s at %s%n", b.getBankAcnt().getAccNo(), b.getBankCurrency(),
                    b.getCurrentBalance(), b.getAvailableBalance(), b.getBalanceDateTime());
        }
        return balances;
    }

    private String send(Object service, String code, String request) {
        out.println("  " + service.getClass().getSimpleName() + " (" + code + ") sends: " + request);
        String reply = bank.handle(request);
        out.println("  bank replies: " + reply);
        return reply;
    }

    private void print(List<PaymentInfo> infos) {
        for (PaymentInfo i : infos) {
            out.printf("  %s %s %s: %s %s [%s %s]%n", i.getIncomeAccNo(), i.getIncomeAccName(), i.getAmount(),
                    i.getPaymentState(), i.getStateMsg(), i.getBankCode(), i.getBankMsg());
        }
    }

    private BankBalanceRequest balanceRequest(List<BankAcnt> acnts, LocalDate day) {
        BankBalanceRequest request = new BankBalanceRequest();
        request.setBankAcntList(acnts);
        request.setBankCurrency("CNY");
        request.setStartDate(day);
        return request;
    }

    private static BankAcnt acnt(String accNo) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        acnt.setBankLoginId(BANK_LOGIN);
        return acnt;
    }

    private static BigDecimal amount(String text) {
        return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
    }

    private String nextId(String prefix) {
        return prefix + String.format("%06d", ++lastId);
    }
}
