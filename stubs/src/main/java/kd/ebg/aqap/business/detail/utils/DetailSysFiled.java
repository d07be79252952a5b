package kd.ebg.aqap.business.detail.utils;

import kd.ebg.aqap.common.model.DetailInfo;

/**
 * Stand-in for the host platform: sets a named extra field of a detail.
 */
public class DetailSysFiled {
    public static void set(DetailInfo detail, String name, String value) {
        detail.getSysFields().put(name, value);
    }
}
