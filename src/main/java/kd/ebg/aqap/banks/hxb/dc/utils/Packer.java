package kd.ebg.aqap.banks.hxb.dc.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Puts the _KD_ flag into a payment's remark and reads it back out of a detail's remark.
 */
public class Packer {
    private static final String KD_FLAG = "_KD_";

    /**
     * The payment's explanation followed by the flag.
     */
    public static String getKDExp(PaymentInfo info) {
        return getKDExp(info, info.getExplanation());
    }

    /**
     * exp, then _KD_, then the payment's bank detail seq id.
     */
    public static String getKDExp(PaymentInfo info, String exp) {
        return exp + KD_FLAG + info.getBankDetailSeqID();
    }

    /**
     * The bank detail seq id: the text after _KD_.
     */
    public static String parseKDDetailNo(String remark) {
        return remark.substring(remark.indexOf(KD_FLAG) + KD_FLAG.length());
    }

    /**
     * The explanation: the text before _KD_.
     */
    public static String parseKDExp(String remark) {
        return remark.substring(0, remark.indexOf(KD_FLAG));
    }
}
