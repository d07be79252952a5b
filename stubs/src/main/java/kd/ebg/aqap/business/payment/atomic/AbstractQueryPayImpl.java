package kd.ebg.aqap.business.payment.atomic;

/**
 * Stand-in for the host platform: the base of the payment query services.
 */
public abstract class AbstractQueryPayImpl {
    /**
     * Gathers the bank's rows that the same-item check in the context asks for.
     */
    public abstract void processingBankItemDataHandler(String[] details);
}
