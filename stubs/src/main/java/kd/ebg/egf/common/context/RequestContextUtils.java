package kd.ebg.egf.common.context;

/**
 * Stand-in for the host platform: reads a bank parameter of the current context.
 */
public class RequestContextUtils {
    public static String getBankParameterValue(String name) {
        return EBContext.getContext().getParameter().getBankParameter(name);
    }
}
