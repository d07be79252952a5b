package kd.ebg.aqap.banks.hxb.dc;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * The business switches of this bank, each a bank parameter that "true" turns on; unset means off.
 */
public class BankBusinessConfig {
    /**
     * Whether payment remarks carry the _KD_ flag with the payment's bank detail seq id.
     */
    public static boolean isAddKDFlagToPay() {
        return isOn("ADD_KD_FLAG_TO_PAY");
    }

    /**
     * Whether receipts come as files, which keeps the counterparty account out of the receipt number.
     */
    public static boolean isFileReceipt() {
        return isOn("FILE_RECEIPT");
    }

    /**
     * Whether receipt numbers come from the match rule instead of the record's own fields.
     */
    public static boolean isUseNewMatchRule(String bankLoginId, String tenantId) {
        return isOn("USE_NEW_MATCH_RULE");
    }

    /**
     * Whether details are fetched through the 8012 interface, which takes both detail services out.
     */
    public static boolean is8012Ifaze() {
        return isOn("USE_8012");
    }

    private static boolean isOn(String name) {
        return "true".equalsIgnoreCase(RequestContextUtils.getBankParameterValue(name));
    }
}
