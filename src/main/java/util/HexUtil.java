/*
 * Turns a hex string without a 0x prefix into bytes, two characters per byte, and logs instead of
 * throwing on bad input.
 */
package util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Byte 与 十六进制字符串转换工具类
 */
public abstract class HexUtil {

    /**
     * 十六进制字符串 --> 字节数组
     *
     * @param hexString 十六进制字符串，不带0x，如：6145
     */
    public static byte[] hexStringToBytes(String hexString) {

        // Null or empty input gives an empty array.
        if (TextUtils.isEmpty(hexString)) {
            return new byte[0];
        }

        // Locale.ENGLISH keeps the case mapping the same under every device locale.
        hexString = hexString.toUpperCase(Locale.ENGLISH);

        byte firstHexAsByte = 0;
        byte secondHexAsByte = 0;
        byte resultByte = 0;

        // An odd length drops the last character, so five characters give two bytes.
        byte[] bytes = new byte[hexString.length() / 2];

        try {
            byte[] hexStringAsBytes = hexString.getBytes("UTF-8");

            for (int i = 0; i < bytes.length; i++) {
                firstHexAsByte = Byte.decode("0x" + new String(new byte[]{hexStringAsBytes[2 * i]}, "UTF-8"));
                firstHexAsByte = (byte) (firstHexAsByte << 4); //将最后四位移到前四位

                secondHexAsByte = Byte.decode("0x" + new String(new byte[]{hexStringAsBytes[2 * i + 1]}, "UTF-8"));

                // The shifted high digit has zero low bits, so XOR acts as OR: "6145" gives 0x60 ^
                // 0x01 = 0x61, then 0x45.
                resultByte = (byte) (firstHexAsByte ^ secondHexAsByte);

                bytes[i] = resultByte;


            }
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            // On a non-hex character the loop stops, and the array is returned with the bytes done
            // so far and zeros after them.
            Log.e(HexUtil.class.getSimpleName(), "hex string 2 byte UnsupportedEncodingException or NumberFormatException : " + e.getMessage());
        } catch (Exception e) {
            Log.e(HexUtil.class.getSimpleName(), "byte array 2 hex string exception : " + e.getMessage());
        }

        return bytes;
    }


}
