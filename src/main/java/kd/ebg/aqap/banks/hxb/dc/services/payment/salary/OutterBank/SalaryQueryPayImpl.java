/*
 * Asks the bank for the results of a cross-bank salary batch and applies each returned row to the
 * stored payments. pack sends the business code, a date and the "flow_no" saved by SalaryPayImpl.
 * On "000000", parse reloads every payment that shares the first item's bank batch sequence ID. It
 * keys the reply's detail rows by payee account, name and two-decimal amount, and sets each
 * payment's state from its row's status. preBatchSameItemCheck runs before this matching and
 * backBatchSameItemHandler after it, and the base class's processingBankItemDataHandler also
 * receives the raw fields.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.salary.OutterBank;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.AbstractBatchQueryPayImpl;
import kd.ebg.aqap.banks.hxb.dc.utils.HXB_DC_Constants;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.util.PayStatusMatchUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 *
 * 跨行代发-查询
 *
 */
public class SalaryQueryPayImpl extends AbstractBatchQueryPayImpl implements IQueryPay, HXB_DC_Constants {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryQueryPayImpl.class);


    @Override
    public int getBatchSize() {
        // This matches the payment class's limit of 1000, so one query can cover a whole submitted
        // batch.
        return 1000;
    }

    @Override
    public String getDeveloper() {
        return null;
    }


    @Override
    public String getBizCode() {
        return "xhj5002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量转账交易结果查询。", "SalaryQueryPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The date and the flow number come from the first payment only.
        PaymentInfo paymentInfo = paymentInfos[0];

        StringBuilder sb = new StringBuilder();
        sb.append(getBizCode());
        sb.append('#');
        // A non-empty "TEST_TIME" bank parameter replaces the query date and is written exactly as
        // configured.
        String testTime = EBContext.getContext().getParameter().getBankParameter("TEST_TIME");
        if (!StringUtils.isEmpty(testTime)) {
            sb.append(testTime);
        } else {
            // Otherwise the date of the first payment's successful submission is sent as eight
            // digits, yyyyMMdd.
            sb.append(paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }
        sb.append('#');
        String flow_no = PaymentInfoSysFiled.get(paymentInfo, "flow_no");
        // Without a flow number no query message is built. The pay-unknown exception is thrown
        // instead.
        if (StringUtils.isEmpty(flow_no)) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("查询批次号flow_no为空。", "SalaryQueryPayImpl_11", "ebg-aqap-banks-hxb-dc", new Object[0]));
        }
        sb.append(flow_no);
        sb.append('#');
        sb.append("@@@@");
        return sb.toString();

    }

    /**
     * On "000000" every stored item with the same bank batch sequence ID is reloaded and put in
     * the request, so items outside this request are updated as well. On any other code, or an
     * empty reply, only the request's own items become UNKNOWN.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        responseStr = ResponseStrUtil.process(responseStr);
        String[] elements = StringUtils.split(responseStr, "#");
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // An empty reply gives an empty code, which falls into the UNKNOWN branch.
        String responseCode = elements.length > 0 ? elements[0] : "";
        if ("000000".equalsIgnoreCase(responseCode)) {
            //根据银行批次号重新获取本批次的全部付款明细
            paymentInfos = PaymentInfoService.getInstance().selectByBankBatchSeqID(request.getPaymentInfos().get(0).getBankBatchSeqID());
            // Replacing the request's list makes the returned response cover the whole reloaded
            // batch, not only the items that were queried.
            request.setPaymentInfos(paymentInfos);
            PayStatusMatchUtil.preBatchSameItemCheck(paymentInfos, false, false);
            Map<String, BankResponse> bankResponseMap = getBankResult(elements);
            for (PaymentInfo info : paymentInfos) {
                // Must match getBankDataKey exactly. The amount is scaled to two decimals as the
                // payment packed it, so 100, 100.0 and 100.00 all match.
                String id = info.getIncomeAccNo() + info.getIncomeAccName() + info.getAmount().setScale(2, BigDecimal.ROUND_HALF_DOWN);
                BankResponse result = bankResponseMap.get(id);
                // A payment with no matching row keeps whatever state it already had.
                if (null == result) {
                    continue;
                }
                handlePayStatus(info, result.getResponseCode(), result.getResponseMessage());
            }
            // The base-class handler gets the same split fields after the status matching is done.
            processingBankItemDataHandler(elements);
            PayStatusMatchUtil.backBatchSameItemHandler(paymentInfos, false, false);
        } else {
            EBGBusinessUtils.setPaymentState(
                    paymentInfos,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "SalaryQueryPayImpl_10", "ebg-aqap-banks-hxb-dc", new Object[0]),
                    responseCode,
                    "");
        }

        // This is the reloaded batch after "000000", or the request's original items otherwise.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * 获取银行返回数据，用于匹配数据
     *
     * @param records
     * @return BankResponse(code,message)
     */
    private Map<String, BankResponse> getBankResult(String[] records) {
        // Only fields from detailIndex() up to, but not including, the last field are read as
        // rows. With 12 fields, indexes 8 to 10 are read.
        Map<String, BankResponse> resultMap = new HashMap<>(16);
        int length = records.length;
        int limit = length - 1;
        for (int i = detailIndex(); i < limit; i++) {
            String record = records[i];
            String[] details = StringUtils.split(record, "|");
            // Rows with fewer than detailSize() '|' fields are skipped without notice.
            if (details.length >= detailSize()) {
                String status = details[12];
                String statusMsg = details[13];
                BankResponse bankResponse = new BankResponse();
                bankResponse.setResponseCode(status);
                bankResponse.setResponseMessage(statusMsg);
                String key = getBankDataKey(details);
                // If two rows give the same key, the later row overwrites the earlier one.
                // Payments that share an account, name and amount then all get that one status.
                resultMap.put(key, bankResponse);
            }
        }
        return resultMap;
    }

    @Override
    public String getBankDataKey(String[] details) {
        String incomeNO = details[6];/* 用户账号*/
        String incomeName = details[7]; /* 用户姓名*/
        String incomeAmount = details[10];/* 交易金额*/
        // setScale(2) has no rounding mode, so "100" becomes "100.00" but an amount with more than
        // two decimals, such as "1.005", throws ArithmeticException. The key "A" + "B" + "100.00"
        // gives "AB100.00".
        return incomeNO + incomeName + new BigDecimal(incomeAmount).setScale(2);
    }

    @Override
    public void handlePayStatus(PaymentInfo tempInfo, String[] details) {
        // This reads the same status fields, 12 and 13, as getBankResult.
        String status = details[12];
        String statusMsg = details[13];
        handlePayStatus(tempInfo, status, statusMsg);
    }

    @Override
    public int detailSize() {
        // A detail row must split into at least 19 fields to be used.
        return 19;
    }

    @Override
    public int detailIndex() {
        // Detail rows begin at the ninth '#' field, index 8.
        return 8;
    }

    /**
     * The status codes are compared ignoring case. The four known codes get fixed texts, and any
     * other code passes on the bank's own message with UNKNOWN.
     */
    private void handlePayStatus(PaymentInfo tempInfo, String status, String statusMsg) {
        /*
         交易状态为01表示成功       显示交易成功
               为05表示待发送       显示银行处理中
               为06表示已受理       显示银行处理中
               为09表示失败         显示交易失败
               其它则显示交易结果未知
        */
        if ("01".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "SalaryQueryPayImpl_3", "ebg-aqap-banks-hxb-dc", new Object[0]), status, ResManager.loadKDString("成功", "SalaryQueryPayImpl_4", "ebg-aqap-banks-hxb-dc", new Object[0]));
        } else if ("09".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryQueryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]), status, ResManager.loadKDString("失败", "SalaryQueryPayImpl_6", "ebg-aqap-banks-hxb-dc", new Object[0]));
        } else if ("05".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryQueryPayImpl_7", "ebg-aqap-banks-hxb-dc", new Object[0]), status, ResManager.loadKDString("待发送", "SalaryQueryPayImpl_8", "ebg-aqap-banks-hxb-dc", new Object[0]));
        } else if ("06".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryQueryPayImpl_7", "ebg-aqap-banks-hxb-dc", new Object[0]), status, ResManager.loadKDString("已受理", "SalaryQueryPayImpl_9", "ebg-aqap-banks-hxb-dc", new Object[0]));
        } else {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryQueryPayImpl_10", "ebg-aqap-banks-hxb-dc", new Object[0]), status, statusMsg);
        }
    }

}
