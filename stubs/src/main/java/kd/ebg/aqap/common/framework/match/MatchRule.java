package kd.ebg.aqap.common.framework.match;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Stand-in for the host platform: the match rule that names a detail record's pieces and computes a
 * detail's receipt number.
 */
public class MatchRule {
    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    /**
     * JSON naming each piece of data cut on split with the name at its position; an empty name, or a
     * piece past the last name, is left out.
     */
    public String getDetailJsonWithNonStructuredData(String detailFields, String data, String split) {
        String[] names = detailFields.split(",");
        String[] pieces = StringUtils.split(data, split);
        JSONObject json = new JSONObject();
        for (int i = 0; i < names.length && i < pieces.length; i++) {
            if (!names[i].isEmpty()) {
                json.put(names[i], pieces[i]);
            }
        }
        return json.toJSONString();
    }

    /**
     * The same account, day and JSON always give the same receipt number.
     */
    public String getReceiptNo(String accNo, String date, String json) {
        return UUID.nameUUIDFromBytes((accNo + "#" + date + "#" + json).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
