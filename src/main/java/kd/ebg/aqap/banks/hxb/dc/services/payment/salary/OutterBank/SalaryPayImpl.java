/*
 * Builds and reads the bank's '#'-separated messages for a cross-bank salary batch. match accepts
 * a payment whose sub-type is "pay_for_salary" and whose payee is at another bank. pack writes a
 * header taken from the first payment, then one '|'-separated row per payment, and ends the
 * message with "@@@@". parse sets the state of every payment in the request from the reply's first
 * field. On success it stores the bank's flow number on each payment under "flow_no", which
 * SalaryQueryPayImpl later reads to ask for the results.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.salary.OutterBank;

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
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 *
 * 跨行代发工资
 *
 */
public class SalaryPayImpl extends AbstractPayImpl implements IPay, HXB_DC_Constants {


    @Override
    public int getBatchSize() {
        // The query class reports the same limit of 1000 items.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The results of these payments are fetched through SalaryQueryPayImpl, whose pack needs
        // the "flow_no" that parse stores here.
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "xhj2003";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行代发工资", "SalaryPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The sub-type test ignores case; payments to the same bank are left to other
        // implementations.
        if ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())
                && !paymentInfo.is2SameBank()) {
            return true;
        }
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The payer account and the header remark come from the first payment only, so the request
        // must hold at least one item.
        PaymentInfo paymentInfo = paymentInfos[0];
        // The raw amounts are summed and the total is rounded once at the end, while each row
        // rounds its own amount.
        BigDecimal totalAmt = new BigDecimal("0.00");
        StringBuilder cyc_str = new StringBuilder();
        int totalNum = paymentInfos.length;
        boolean addKDFlagToPay = BankBusinessConfig.isAddKDFlagToPay();
        for (int i = 0; i < paymentInfos.length; i++) {
            totalAmt = totalAmt.add(paymentInfos[i].getAmount());
            // Row numbers start at 1.
            cyc_str.append((i + 1));
            cyc_str.append("|");
            cyc_str.append(paymentInfos[i].getIncomeCnaps());
            cyc_str.append("|");
            cyc_str.append(paymentInfos[i].getIncomeAccNo());
            cyc_str.append("|");
            cyc_str.append(paymentInfos[i].getIncomeAccName());
            cyc_str.append("|");
            // HALF_DOWN rounds an exact half downwards, so 12.345 is written as 12.34 and 12.346
            // as 12.35.
            cyc_str.append(paymentInfos[i].getAmount().setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
            cyc_str.append("|");
            cyc_str.append(paymentInfos[i].getExplanation());
            cyc_str.append("|");
            // Every row ends with "|#" and rows follow one another in the
            // '#'-separated list.
            cyc_str.append('#');

        }
        StringBuilder sb = new StringBuilder();
        sb.append(getBizCode());
        sb.append('#');
        sb.append("9999999999");
        sb.append('#');
        sb.append(paymentInfo.getAccNo());
        sb.append('#');
        sb.append(totalAmt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        sb.append('#');
        // The item count is the array length, so it always equals the number of rows written
        // below.
        sb.append(totalNum);
        sb.append('#');
        // The configuration flag decides whether the remark goes through Packer.getKDExp. A blank
        // explanation uses the overload that takes an empty string.
        if (addKDFlagToPay) {
            if (!StringUtils.isEmpty(paymentInfo.getExplanation())) {
                sb.append(Packer.getKDExp(paymentInfo));

            } else {
                sb.append(Packer.getKDExp(paymentInfo, ""));
            }
        } else {
            sb.append(paymentInfo.getExplanation());
        }
        sb.append('#');//附言
        sb.append(cyc_str);
        // "@@@@" closes the message after the last "|#" row.
        sb.append("@@@@");
        return sb.toString();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // ResponseStrUtil normalises the raw reply before it is split into '#' fields.
        responseStr = ResponseStrUtil.process(responseStr);
        String[] elements = StringUtils.split(responseStr, "#");
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        try {
            // If the split gives no fields, this index throws and the catch below marks every
            // payment UNKNOWN.
            String responseCode = elements[0];
            String flow_no = elements.length >= 2 ? elements[1] : "";
            String responseMsg = "";
            // With a second field the message shows the flow number; without one it echoes the
            // response code.
            if (elements.length >= 2) {
                responseMsg = String.format(ResManager.loadKDString("流水号:%s", "SalaryPayImpl_10", "ebg-aqap-banks-hxb-dc", new Object[0]), flow_no);
            } else {
                responseMsg = String.format(ResManager.loadKDString("报文标识:%s。", "SalaryPayImpl_11", "ebg-aqap-banks-hxb-dc", new Object[0]), responseCode);
            }
            // Only "000000" counts as accepted. The payments become SUBMITED and carry the flow
            // number for the later query.
            if ("000000".equalsIgnoreCase(responseCode)) {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos,
                        PaymentState.SUBMITED,
                        ResManager.loadKDString("银行已接收", "SalaryPayImpl_4", "ebg-aqap-banks-hxb-dc", new Object[0]),
                        "",
                        "");
                PaymentInfoSysFiled.set(paymentInfos, "flow_no", flow_no);
            } else if ("EL4114".equalsIgnoreCase(responseCode)) {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos,
                        PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "SalaryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]),
                        responseCode,
                        ResManager.loadKDString("账号或卡号无效。", "SalaryPayImpl_6", "ebg-aqap-banks-hxb-dc", new Object[0]));
            } else {
                // Any other code leaves the outcome open. The payments become UNKNOWN with the
                // bank's code and the built message.
                EBGBusinessUtils.setPaymentState(
                        paymentInfos,
                        PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "SalaryPayImpl_7", "ebg-aqap-banks-hxb-dc", new Object[0]),
                        responseCode,
                        responseMsg);
            }

        } catch (Exception e) {
            EBGBusinessUtils.setPaymentState(
                    paymentInfos,
                    PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("交易结果未知:%s。", "SalaryPayImpl_12", "ebg-aqap-banks-hxb-dc", new Object[0]), e.getMessage()),
                    "",
                    "");
        }
        // The states were set on the request's own list, so the response carries them.
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
