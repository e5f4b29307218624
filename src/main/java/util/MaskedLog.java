/*
 * Masks every second word character of a message with '*' and writes error or info lines to the
 * Android log. maskString does the masking, and concatMasked and maskIfNeeded wrap it. The log
 * methods call those wrappers; only logErrorPair masks anything, and only its masked part, since
 * logError and logInfo pass false.
 */
package util;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可以屏蔽日志输出
 */


public abstract class MaskedLog {

    /**
     * Tested on one character at a time, it matches when the character falls in the digit class,
     * the letter class or the ideograph range; other characters never match.
     */
    public static final Pattern wordPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    /**
     * 隐藏话语重点
     *
     * @param message 内容
     * @return 已经屏蔽重要内容的信息
     */
    public static String maskString(String message) {
        // Null or empty input comes back unchanged, and a one-character message always becomes a
        // single '*'.
        if (TextUtils.isEmpty(message)) {
            return message;
        }

        int len = message.length();
        if (1 == len) {
            return String.valueOf('*');
        }

        StringBuilder builder = new StringBuilder(len);
        // wordCount numbers the matching characters from 1, so every even-numbered one is masked
        // and all others pass through: "ab-cd" gives "a*-c*".
        int wordCount = 1;
        for (int index = 0; index < len; index++) {
            char temp = message.charAt(index);
            String str = String.valueOf(temp);
            Matcher matcher = wordPattern.matcher(str);
            boolean isWord = matcher.matches();
            if (isWord) {
                if (0 == wordCount % 2) {
                    temp = '*';
                }
                wordCount++;
            }
            builder.append(temp);
        }

        return builder.toString();
    }

    /**
     * 拼接已屏蔽的字符
     *
     * @param visibleMsg 可见字符串
     * @param maskedMsg  屏蔽字符串
     */
    public static String concatMasked(String visibleMsg, String maskedMsg) {
        // Null or empty parts are skipped, so the result is never null; only the second part is
        // masked.
        StringBuilder builder = new StringBuilder(512);
        if (!TextUtils.isEmpty(visibleMsg)) {
            builder.append(visibleMsg);
        }
        if (!TextUtils.isEmpty(maskedMsg)) {
            builder.append(maskString(maskedMsg));
        }
        return builder.toString();
    }

    /**
     * 隐藏话语重点(如果有必要的话)
     *
     * @param message 内容
     * @param isMask  是否屏蔽重点
     * @return 要屏蔽重要内容的信息
     */
    public static String maskIfNeeded(String message, boolean isMask) {
        // Returns an empty string for null or empty input.
        StringBuilder builder = new StringBuilder(512);
        if (!TextUtils.isEmpty(message)) {
            if (isMask) {
                builder.append(maskString(message));
            } else {
                builder.append(message);
            }
        }
        return builder.toString();
    }

    /**
     * 将不带有隐藏文字的错误日志打印在终端
     *
     * @param tag     签名
     * @param message 输出内容
     */
    public static void logError(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.e(tag, maskIfNeeded(message, false));
    }

    /**
     * 将带有隐藏文字错误日志打印在终端
     *
     * @param tag     签名
     * @param visible 可见的内容
     * @param masked  屏蔽输出的内容
     */
    public static void logErrorPair(String tag, String visible, String masked) {
        // Logs unless both parts are empty.
        if (TextUtils.isEmpty(visible) && TextUtils.isEmpty(masked)) {
            return;
        }
        Log.e(tag, concatMasked(visible, masked));
    }

    /**
     * 将不带有隐藏文字提示日志打印在终端
     *
     * @param tag     签名
     * @param message 输出内容
     */
    public static void logInfo(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.i(tag, maskIfNeeded(message, false));
    }

}
