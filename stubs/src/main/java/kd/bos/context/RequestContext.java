package kd.bos.context;

/**
 * Stand-in for the host platform: the request context of the current thread, here only its tenant.
 */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private String tenantId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
