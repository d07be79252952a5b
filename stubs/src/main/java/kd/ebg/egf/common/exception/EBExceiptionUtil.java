package kd.ebg.egf.common.exception;

/**
 * Stand-in for the host platform: the exceptions a service throws to end a request with a message.
 */
public class EBExceiptionUtil {
    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }

    public static RuntimeException payUnknownException(String message) {
        return new RuntimeException(message);
    }
}
