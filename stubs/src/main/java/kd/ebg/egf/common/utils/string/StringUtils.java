package kd.ebg.egf.common.utils.string;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: string helpers. split cuts on the whole separator and keeps every
 * piece, empty ones included: "a||b" on "|" gives a, "", b, and "" gives no piece at all.
 */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String[] split(String str, char separator) {
        return split(str, String.valueOf(separator));
    }

    public static String[] split(String str, String separator) {
        if (str == null) {
            return null;
        }
        if (str.isEmpty()) {
            return new String[0];
        }
        List<String> pieces = new ArrayList<>();
        int start = 0;
        int at;
        while ((at = str.indexOf(separator, start)) >= 0) {
            pieces.add(str.substring(start, at));
            start = at + separator.length();
        }
        pieces.add(str.substring(start));
        return pieces.toArray(new String[0]);
    }
}
