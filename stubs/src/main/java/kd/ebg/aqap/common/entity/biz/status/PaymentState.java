package kd.ebg.aqap.common.entity.biz.status;

/**
 * Stand-in for the host platform: the states of a payment.
 */
public enum PaymentState {
    SUBMITED, SUCCESS, FAIL, UNKNOWN
}
