package kd.ebg.aqap.banks.hxb.dc.utils;

/**
 * Marks the services of this bank.
 */
public interface HXB_DC_Constants {
}
