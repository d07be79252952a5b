/*
 * Builds and parses the batch payment message for transfers to individuals at the same bank, sent
 * as one request with up to 50 items, the count that getBatchSize reports. match accepts only
 * "pay" items that go to an individual at the same bank. pack takes the header from the first
 * item, adds one '|'-separated detail per item, and ends with "@@@@". parse reads only the reply
 * code and sets the same state on every item. IndividualQueryPayImpl, named as the default query
 * class, later sets each item's final outcome.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.individual;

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

/**
 * 批量对私付款（交易码 xhj1001）
 * 报文字段以 # 分隔，收款明细字段以 | 分隔，以 @@@@ 结束。
 */

public class IndividualPayImpl extends AbstractPayImpl implements IPay, HXB_DC_Constants {
    @Override
    public int getBatchSize() {
        return 50;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // A successful submission only moves items to SUBMITED, so each item's final state comes
        // from this query class.
        return IndividualQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "xhj1001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量对私付款", "IndividualPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both checks must pass: a different subtype, a payee that is not an individual, or a
        // payee at another bank returns false.
        if ("pay".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            if (paymentInfo.is2Individual() && paymentInfo.is2SameBank()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 收款明细（按笔循环）：
     * 序号|01#
     * 收款账号|32#
     * 户名|64#
     * 金额|18#
     * 代理标识|01#
     */
    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The batch id, payer account and remark are read only from the first item, so every item
        // in the request shares them; an empty list throws here.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // The total sums the raw amounts and is rounded once at the end, not per detail.
        BigDecimal totalAmt = new BigDecimal("0.00");
        StringBuilder cyc_str = new StringBuilder();
        int totalNum = paymentInfos.size();
        //是否向交易附言加标记
        boolean addKDFlagToPay = BankBusinessConfig.isAddKDFlagToPay();
        for (int i = 0; i < totalNum; i++) {
            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());
            /***********付款的循环体****************/
            cyc_str.append(i + 1);
            cyc_str.append('|');
            //收款账号|32#
            cyc_str.append(paymentInfos.get(i).getIncomeAccNo());
            cyc_str.append('|');
            cyc_str.append(paymentInfos.get(i).getIncomeAccName());//户名|64#
            cyc_str.append('|');
            // The amount always has two decimals: 12.3 is written as 12.30. HALF_DOWN matters only
            // beyond two decimals, so 1.005 becomes 1.00 and 1.006 becomes 1.01. The query side
            // rebuilds its match key with the same scaling.
            cyc_str.append(paymentInfos.get(i).getAmount().setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
            cyc_str.append('|');
            cyc_str.append(" ");//代理标识|01#
            cyc_str.append('|');
            // '#' closes each detail record, so the message's last detail ends "|#" just
            // before the terminator.
            cyc_str.append('#');
        }
        StringBuilder sb = new StringBuilder();
        sb.append("xhj1001");//交易码|7#
        sb.append('#');
        // The serial number field is left empty, so the header starts "xhj1001##" followed by the
        // batch id.
        sb.append("");//交易流水号|32#
        sb.append('#');
        sb.append(paymentInfo.getPackageId());//交易批次号|32#
        sb.append('#');
        sb.append(paymentInfo.getAccNo());//代扣账号|32#
        sb.append('#');

        // The raw sum is rounded once: amounts 10.004 and 5.001 sum to 15.005 and are written as
        // 15.00.
        sb.append(totalAmt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());//总金额|18#
        sb.append('#');
        sb.append(totalNum);//总笔数|8#
        sb.append('#');
        // With the flag on, Packer.getKDExp builds the remark, and an empty explanation goes to
        // the overload with an empty string. With the flag off, the explanation is appended as it
        // is, and a null one becomes the text "null".
        if (addKDFlagToPay) {
            if (!StringUtils.isEmpty(paymentInfo.getExplanation())) {
                sb.append(Packer.getKDExp(paymentInfo));
            } else {
                sb.append(Packer.getKDExp(paymentInfo, ""));
            }
        } else {
            sb.append(paymentInfo.getExplanation());
        }//备注|140#
        sb.append('#');
        // The details follow the header directly because each one already ends in '#'.
        sb.append(cyc_str);//收款信息
        sb.append("@@@@");//结束符
        return sb.toString();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        responseStr = ResponseStrUtil.process(responseStr);
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String[] elements = StringUtils.split(responseStr, "#");
        try {
            // If the split yields no element, this index throws and the catch marks the whole
            // batch UNKNOWN.
            String responseCode = elements[0];
            String responseMsg = "";
            // responseMsg is used only in the UNKNOWN branch. With three or more fields it shows
            // fields 1 and 2; otherwise it repeats the code.
            if (elements.length > 2) {
                responseMsg = String.format(ResManager.loadKDString("批次号:%1$s;备用域1:%2$s。", "IndividualPayImpl_11", "ebg-aqap-banks-hxb-dc", new Object[0]), elements[1], elements[2]);
            } else {
                responseMsg = String.format(ResManager.loadKDString("报文标识:%s。", "IndividualPayImpl_12", "ebg-aqap-banks-hxb-dc", new Object[0]), elements[0]);
            }

            // 000000 means the bank accepted the batch, EL4114 is a definite failure, and any
            // other code leaves the items UNKNOWN with the code and message recorded for later
            // checks.
            if ("000000".equalsIgnoreCase(responseCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行已接收", "IndividualPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]), "", "");
            } else if ("EL4114".equalsIgnoreCase(responseCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "IndividualPayImpl_6", "ebg-aqap-banks-hxb-dc", new Object[0]), responseCode, ResManager.loadKDString("账号或卡号无效。", "IndividualPayImpl_7", "ebg-aqap-banks-hxb-dc", new Object[0]));
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "IndividualPayImpl_8", "ebg-aqap-banks-hxb-dc", new Object[0]), responseCode, responseMsg);
            }
        } catch (Exception e) {
            // Any exception while reading the reply sets every item to UNKNOWN, with the exception
            // message in the description.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(
                    ResManager.loadKDString("交易结果未知:%s。", "IndividualPayImpl_13", "ebg-aqap-banks-hxb-dc", new Object[0]),
                    e.getMessage()), "", "");
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
