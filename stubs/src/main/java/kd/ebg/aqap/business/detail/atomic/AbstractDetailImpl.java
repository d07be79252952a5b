package kd.ebg.aqap.business.detail.atomic;

/**
 * Stand-in for the host platform: the base of the detail services. Nothing of it is used here.
 */
public abstract class AbstractDetailImpl {
}
