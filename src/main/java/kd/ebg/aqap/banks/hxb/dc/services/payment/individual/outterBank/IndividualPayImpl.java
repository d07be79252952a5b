/*
 * Builds and reads the bank's '#'-delimited messages for a cross-bank transfer from a corporate
 * account to individuals. match picks payments of subtype "pay" to individual payees at other
 * banks. pack joins the whole batch into one message: a header built from the first payment, then
 * one '|' record per payment. parse maps the bank's reply code onto every payment in the request.
 * The later status is then found by IndividualQueryPayImpl, which defaultQueryClass names.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hxb.dc.utils.HXBUseConvertor;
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

public class IndividualPayImpl extends AbstractPayImpl implements IPay, HXB_DC_Constants {

    @Override
    public int getBatchSize() {
        // Upper bound on payments per message; pack writes the actual count into the header.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IndividualQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "developer";
    }

    @Override
    public String getBizCode() {
        return "xhj2001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行对公向对私转账。", "IndividualPayImpl_10", "ebg-aqap-banks-hxb-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // All three conditions must hold, and the subtype check ignores case, so "PAY" also
        // matches.
        if ("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2Individual() && !paymentInfo.is2SameBank()) {
            return true;
        }
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The total starts at 0.00 and adds each amount, so 10.5 and 2.25 give 12.75.
        BigDecimal amount = new BigDecimal("0.00");
        for (PaymentInfo paymentInfo : paymentInfos) {
            amount = amount.add(paymentInfo.getAmount());
        }

        // Package id, payer account and explanation in the header come only from the first
        // payment, so every payment in the batch is expected to share them; an empty batch throws
        // here.
        PaymentInfo paymentInfo = paymentInfos[0];

        StringBuilder sb = new StringBuilder();
        sb.append("xhj2001").append('#');
        sb.append("9999999999").append('#');
        sb.append(paymentInfo.getPackageId()).append('#');
        sb.append(paymentInfo.getAccNo()).append('#');
        // The total is written with two decimals using half-down, so 12.345 becomes "12.34" while
        // 12.346 becomes "12.35".
        sb.append(amount.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()).append('#');
        sb.append(paymentInfos.length).append('#');
        sb.append(paymentInfo.getExplanation()).append('#');

        StringBuilder cyc_str = new StringBuilder();
        // The flag is read once per pack, so every record in one message follows the same setting.
        boolean addKDFlagToPay = BankBusinessConfig.isAddKDFlagToPay();///是否需要打标
        for (int i = 0; i < paymentInfos.length; i++) {
            // busStyle stays "C210" only when the converted code equals "009001", ignoring case;
            // any other code gives "C209".
            String busType = HXBUseConvertor.convert2HXBUseCn(paymentInfos[i]);
            String busStyle = "C210";
            if (!"009001".equalsIgnoreCase(busType)) {
                busStyle = "C209";
            }
            // Records are numbered from 1, so the first payment gets sequence 1.
            cyc_str.append(i + 1).append("|")
                    .append(paymentInfos[i].getIncomeCnaps()).append("|")
                    .append(paymentInfos[i].getIncomeAccNo()).append("|")
                    .append(paymentInfos[i].getIncomeAccName()).append("|")
                    .append(busStyle).append("|")
                    .append(busType).append("|");
            // With flagging on, Packer.getKDExp fills this field; an empty explanation takes the
            // overload that is passed an empty string. Without flagging, the raw explanation goes
            // in.
            if (addKDFlagToPay) {
                if (!StringUtils.isEmpty(paymentInfos[i].getExplanation())) {
                    cyc_str.append(Packer.getKDExp(paymentInfos[i]));
                } else {
                    cyc_str.append(Packer.getKDExp(paymentInfos[i], ""));
                }
            } else {
                cyc_str.append(paymentInfos[i].getExplanation());
            }
            // Each record ends with its own amount, half-down to two places, and the explanation
            // again, and '#' closes the record.
            cyc_str.append("|")
                    .append(paymentInfos[i].getAmount().setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()).append("|")
                    .append(paymentInfos[i].getExplanation()).append("|").append('#');
        }
        sb.append(cyc_str);
        // "@@@@" ends the message after the last record.
        sb.append("@@@@");
        return sb.toString();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // The reply is passed through ResponseStrUtil before it is split on '#'; field 0 is the
        // response code.
        responseStr = ResponseStrUtil.process(responseStr);
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String[] elements = StringUtils.split(responseStr, "#");

        try {
            String responseCode = elements[0];
            String responseMsg = "";
            // With more than two fields the detail message cites fields 1 and 2; otherwise it
            // repeats field 0.
            if (elements.length > 2) {
                responseMsg = String.format(ResManager.loadKDString("批次号:%1$s;备用域1:%2$s。", "IndividualPayImpl_11", "ebg-aqap-banks-hxb-dc"), elements[1], elements[2]);
            } else {
                responseMsg = String.format(ResManager.loadKDString("报文标识:%s。", "IndividualPayImpl_12", "ebg-aqap-banks-hxb-dc"), elements[0]);
            }
            // "000000" only marks the payments SUBMITED, not SUCCESS, so the final outcome must
            // come from the query.
            if ("000000".equalsIgnoreCase(responseCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行已接收", "IndividualPayImpl_5", "ebg-aqap-banks-hxb-dc"),
                        responseCode,
                        ResManager.loadKDString("银行已接收", "IndividualPayImpl_5", "ebg-aqap-banks-hxb-dc"));
            } else if ("EL4114".equalsIgnoreCase(responseCode)) {
                // "EL4114" is the only code treated as a definite failure here.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "IndividualPayImpl_6", "ebg-aqap-banks-hxb-dc"),
                        responseCode,
                        ResManager.loadKDString("账号或卡号无效。", "IndividualPayImpl_7", "ebg-aqap-banks-hxb-dc"));
            } else {
                // Every other code leaves the payments UNKNOWN with the built message, so the
                // query can settle them later.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "IndividualPayImpl_8", "ebg-aqap-banks-hxb-dc"), responseCode, responseMsg);
            }
        } catch (Exception e) {
            // Any exception, such as reading field 0 of a reply with no fields, also leaves every
            // payment UNKNOWN, with the exception text in the message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("交易结果未知:%s。", "IndividualPayImpl_13", "ebg-aqap-banks-hxb-dc"), e.getMessage()), "", "");
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }


}
