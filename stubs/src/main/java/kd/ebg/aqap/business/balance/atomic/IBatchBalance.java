package kd.ebg.aqap.business.balance.atomic;

/**
 * Stand-in for the host platform: a balance service for several accounts in one request.
 */
public interface IBatchBalance extends IBalance {
    /**
     * The most accounts one request may carry.
     */
    int limit();
}
