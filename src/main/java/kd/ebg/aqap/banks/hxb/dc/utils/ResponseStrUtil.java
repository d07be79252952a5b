package kd.ebg.aqap.banks.hxb.dc.utils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Tidies the bank's replies and checks what a detail's receipt number is built from.
 */
public class ResponseStrUtil {
    private static final String[] RECEIPT_KEYS = {"transDate", "money", "cdFlag", "tranSerialNo"};

    /**
     * The reply without line breaks and surrounding blanks.
     */
    public static String process(String responseStr) {
        return responseStr.replace("\r", "").replace("\n", "").trim();
    }

    /**
     * Fails the detail record when the JSON lacks one of the values the receipt number rests on.
     */
    public static void check(JSONObject detailJson, String record) {
        for (String key : RECEIPT_KEYS) {
            if (StringUtils.isEmpty(detailJson.getString(key))) {
                throw EBExceiptionUtil.serviceException(String.format(
                        ResManager.loadKDString("明细缺少%1$s，无法生成回单编号：%2$s", "ResponseStrUtil_0", "ebg-aqap-banks-hxb-dc", new Object[0]),
                        key, record));
            }
        }
    }
}
