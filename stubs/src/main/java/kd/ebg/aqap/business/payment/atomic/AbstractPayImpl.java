package kd.ebg.aqap.business.payment.atomic;

/**
 * Stand-in for the host platform: the base of the payment services. Nothing of it is used here.
 */
public abstract class AbstractPayImpl {
}
