/*
 * Defines numeric API error codes and a read-only lookup from each code to its name, with a
 * fallback text for unlisted codes.
 */
package app.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ErrorCodes {

    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 10000;
    public static final int ARGUMENTS_EMPTY = 10100;
    public static final int NOT_YET_SUPPORTED = 10806;
    public static final int AGC_CHECK_FAIL = 10808;

    public static final Map messages;

    static {
        Map map = new HashMap();
        map.put(SUCCESS, "SUCCESS");
        map.put(INTERNAL_ERROR, "INTERNAL_ERROR");
        map.put(ARGUMENTS_EMPTY, "ARGUMENTS_EMPTY");
        map.put(NOT_YET_SUPPORTED, "NOT_YET_SUPPORTED");
        map.put(AGC_CHECK_FAIL, "AGC_CHECK_FAIL");
        messages = Collections.unmodifiableMap(map);
    }

    /**
     * The int is boxed to an Integer for the lookup, matching the boxed keys put above; code 42,
     * for instance, yields "unknown error code:42".
     */
    public static String messageOf(int code) {
        String str = (String) messages.get(code);
        if (str == null) {
            return "unknown error code:" + code;
        }
        return str;
    }

}
