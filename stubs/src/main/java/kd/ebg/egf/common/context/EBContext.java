package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: the per-thread context of a bank request, with the bank version,
 * the bank parameters and a result slot that a service fills for a later step.
 */
public class EBContext {
    private static final ThreadLocal<EBContext> CURRENT = ThreadLocal.withInitial(EBContext::new);

    private final Parameter parameter = new Parameter();
    private String bankVersionID;
    private Object result;

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * The bank parameters set for this bank login.
     */
    public static class Parameter {
        private final Map<String, String> bankParameters = new HashMap<>();

        public String getBankParameter(String name) {
            return bankParameters.get(name);
        }

        public void setBankParameter(String name, String value) {
            bankParameters.put(name, value);
        }
    }
}
