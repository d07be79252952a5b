package kd.ebg.egf.common.log;

/**
 * Stand-in for the host platform: its logger. The services only create one; nothing is logged.
 */
public class EBGLogger {
    private static final EBGLogger INSTANCE = new EBGLogger();

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> owner) {
        return this;
    }
}
