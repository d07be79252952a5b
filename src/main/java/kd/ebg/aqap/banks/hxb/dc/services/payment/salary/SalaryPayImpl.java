/*
 * Builds and reads the bank's "xhj3001" batch request for salary payments to payees at the same
 * bank. pack writes a '#'-separated header of payer account, two-decimal total, count, memo,
 * same-city flag and package id. It then adds one pipe-delimited record per payee and closes the
 * message with "@@@@". parse splits the reply on '#' and gives the whole batch one state: SUBMITED
 * on "000000", FAIL on "EL4114", and UNKNOWN for any other code or any exception. Per-payee
 * results are then fetched through SalaryQueryPayImpl, which defaultQueryClass names as the
 * follow-up query.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.salary;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hxb.dc.utils.HXB_DC_Constants;
import kd.ebg.aqap.banks.hxb.dc.utils.Packer;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

public class SalaryPayImpl extends AbstractPayImpl implements IPay, HXB_DC_Constants {
    @Override
    public int getBatchSize() {
        // SalaryQueryPayImpl reports the same batch size of 50.
        return 50;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {

        return SalaryQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "xhj3001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "SalaryPayImpl_9", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        //同行的代发工资
        if ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2SameBank()) {
            return true;
        }
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> list = request.getPaymentInfos();
        // All header fields are taken from the first payment only, so the list must not be empty
        // (get(0) throws on an empty list). Payer account, memo, city flag and package id are
        // treated as shared by every payment in the batch.
        PaymentInfo paymentInfo0 = list.get(0);
        // The total is summed at full precision and rounded once at the end, not rounded per item.
        BigDecimal totalAmt = new BigDecimal("0.00");
        StringBuilder cyc_str = new StringBuilder();
        int totalNum = list.size();
        boolean addKDFlagToPay = BankBusinessConfig.isAddKDFlagToPay();
        // Each record holds: a sequence number starting at 1, payee account, payee name, amount,
        // an empty field, explanation, and two more empty fields, then ends with '#'. For example,
        // a second payee "Li" with 1500.5 gives "2|acct|Li|1500.50||memo|||#".
        for (int i = 0; i < totalNum; i++) {
            totalAmt = totalAmt.add(list.get(i).getAmount());
            cyc_str.append(i + 1);
            cyc_str.append("|");
            cyc_str.append(list.get(i).getIncomeAccNo());
            cyc_str.append("|");
            cyc_str.append(list.get(i).getIncomeAccName());
            cyc_str.append("|");
            // HALF_DOWN rounds 10.125 to 10.12 and 10.126 to 10.13. SalaryQueryPayImpl rebuilds
            // this same two-decimal value to match the bank's result records.
            cyc_str.append(list.get(i).getAmount().setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
            cyc_str.append("|");
            cyc_str.append("");
            cyc_str.append("|");
            cyc_str.append(list.get(i).getExplanation());
            cyc_str.append("|");
            cyc_str.append("");
            cyc_str.append("|");
            cyc_str.append("");
            cyc_str.append("|");
            cyc_str.append('#');
        }
        StringBuilder sb = new StringBuilder();
        sb.append("xhj3001");
        sb.append('#');
        //批量业务扩展类型
        sb.append("");
        sb.append('#');
        //付款人账号
        sb.append(paymentInfo0.getAccNo());
        sb.append('#');
        //付方金额合计
        sb.append(totalAmt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        sb.append('#');
        //总笔数
        sb.append(totalNum);
        sb.append('#');
        //摘要
        if (addKDFlagToPay) {
            if (!StringUtils.isEmpty(paymentInfo0.getExplanation())) {
                sb.append(Packer.getKDExp(paymentInfo0));
            } else {
                sb.append(Packer.getKDExp(paymentInfo0, ""));
            }
        } else {
            sb.append(paymentInfo0.getExplanation());
        }
        sb.append('#');
        //同城标识 0：同城 1：异地
        sb.append(paymentInfo0.is2SameCity() ? "0" : "1");
        sb.append('#');
        //批量编号
        sb.append(paymentInfo0.getPackageId());
        sb.append('#');
        //多条数据顺序分割
        // Each record already ends in '#', so no separator is added before the terminator.
        sb.append(cyc_str);
        sb.append("@@@@");
        return sb.toString();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        //处理报文，以防万一
        responseStr = ResponseStrUtil.process(responseStr);
        List<PaymentInfo> list = request.getPaymentInfos();
        // In the reply, field 0 is the response code and field 1, when present, is a serial
        // number.
        String[] split = StringUtils.split(responseStr, "#");
        try {
            String responseCode = split[0];
            String successMsg = "";
            // successMsg is used only in the UNKNOWN branch. It shows the serial number when the
            // reply has at least two fields, and otherwise repeats the code.
            if (split.length >= 2) {
                successMsg = String.format(ResManager.loadKDString("流水号:%s", "SalaryPayImpl_10", "ebg-aqap-banks-hxb-dc", new Object[0]), split[1]);
            } else {
                successMsg = String.format(ResManager.loadKDString("报文标识:%s。", "SalaryPayImpl_11", "ebg-aqap-banks-hxb-dc", new Object[0]), split[0]);
            }
            // "000000" only means the bank accepted the batch. The state stays SUBMITED until the
            // query reports SUCCESS or FAIL for each payee.
            if ("000000".equalsIgnoreCase(responseCode)) {
                EBGBusinessUtils
                        .setPaymentState(list, PaymentState.SUBMITED, ResManager.loadKDString("银行已接收", "SalaryPayImpl_4", "ebg-aqap-banks-hxb-dc", new Object[0]), "", "");
            } else if ("EL4114".equalsIgnoreCase(responseCode)) {
                EBGBusinessUtils.setPaymentState(list, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]), responseCode, ResManager.loadKDString("账号或卡号无效。", "SalaryPayImpl_6", "ebg-aqap-banks-hxb-dc", new Object[0]));
            } else {
                EBGBusinessUtils
                        .setPaymentState(list, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryPayImpl_7", "ebg-aqap-banks-hxb-dc", new Object[0]), responseCode, successMsg);
            }
        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(list, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("交易结果未知:%s。", "SalaryPayImpl_12", "ebg-aqap-banks-hxb-dc", new Object[0]), e.getMessage()), "", "");
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }


}
