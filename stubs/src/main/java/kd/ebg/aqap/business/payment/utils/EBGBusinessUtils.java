package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Stand-in for the host platform: sets a payment's state, its message and the bank's code and message.
 */
public class EBGBusinessUtils {
    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String stateMsg,
            String bankCode, String bankMsg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, stateMsg, bankCode, bankMsg);
        }
    }

    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, String stateMsg,
            String bankCode, String bankMsg) {
        paymentInfo.setPaymentState(state);
        paymentInfo.setStateMsg(stateMsg);
        paymentInfo.setBankCode(bankCode);
        paymentInfo.setBankMsg(bankMsg);
    }
}
