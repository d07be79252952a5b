package kd.ebg.aqap.business.util;

/**
 * Stand-in for the host platform: the tip shown for a bank's error code.
 */
public class ShowTipUtil {
    public static String getResponseErrorTips(String code, String msg) {
        return "The bank answered code " + code + (msg == null || msg.isEmpty() ? "." : ": " + msg);
    }
}
