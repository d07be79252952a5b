package kd.ebg.aqap.banks.hxb.dc.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Turns a payment's use into the bank's business-kind code.
 */
public class HXBUseConvertor {
    /**
     * 009001 for a salary (工资) use, 009999 for any other.
     */
    public static String convert2HXBUseCn(PaymentInfo info) {
        String use = info.getUseCN();
        if (use != null && use.contains("工资")) {
            return "009001";
        }
        return "009999";
    }
}
