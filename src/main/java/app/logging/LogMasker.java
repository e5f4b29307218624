/*
 * Masks parts of strings and writes them to Android's error and info logs under a tag built from
 * the caller name. maskEveryOther replaces every second maskable character with '*', and
 * maskIfNeeded applies it when asked. The log methods skip empty content and send their text
 * through maskIfNeeded.
 */
package app.logging;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * Masks sensitive content before writing to Android logs.
 */
public abstract class LogMasker {
    /**
     * Tested against one character at a time, so it matches a single digit, ASCII letter or CJK
     * ideograph in the given range; masking leaves characters it does not match unchanged.
     */
    public static final Pattern maskablePattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    public static String maskEveryOther(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int len = str.length();
        if (1 == len) {
            return String.valueOf('*');
        }
        StringBuilder buf = new StringBuilder(len);
        // Counts maskable characters from 1. Odd ones are kept and even ones become '*', while
        // other characters pass through without advancing the count; for example "ab-cd" becomes
        // "a*-c*".
        int cardinality = 1;
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (maskablePattern.matcher(String.valueOf(ch)).matches()) {
                if (cardinality % 2 != 0) {
                    cardinality++;
                } else {
                    ch = '*';
                    cardinality++;
                }
            }
            buf.append(ch);
        }
        return buf.toString();
    }

    public static String maskIfNeeded(String detail, boolean needMasked) {
        StringBuilder buf = new StringBuilder(512);
        if (!TextUtils.isEmpty(detail)) {
            if (needMasked) {
                buf.append(maskEveryOther(detail));
            } else {
                buf.append(detail);
            }
        }
        return buf.toString();
    }

    public static void logError(String caller, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Log.e(buildTag(caller), maskIfNeeded(content, false));
    }

    public static void logErrorWithMask(String caller, String content, boolean needMasked) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Log.e(buildTag(caller), maskIfNeeded(content, needMasked));
    }

    public static void logInfo(String caller, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Log.i(buildTag(caller), maskIfNeeded(content, false));
    }

    public static String buildTag(String caller) {
        return "SecurityComp10105306: " + caller;
    }
}
