package kd.ebg.aqap.common.framework.match;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.model.DetailFieldConf;

/**
 * Stand-in for the host platform: the detail-field rules set for a bank version's detail codes.
 */
public class DetailFieldUtil {
    private static final DetailFieldUtil INSTANCE = new DetailFieldUtil();

    private final Map<String, DetailFieldConf> rules = new HashMap<>();

    public static DetailFieldUtil getInstance() {
        return INSTANCE;
    }

    public DetailFieldConf getDetailField(String bankVersionID, String code) {
        return rules.get(bankVersionID + "/" + code);
    }

    public void setDetailField(String bankVersionID, String code, DetailFieldConf rule) {
        rules.put(bankVersionID + "/" + code, rule);
    }
}
