/*
 * Converts between byte arrays and hexadecimal text: decode turns each pair of characters into one
 * byte and throws ArabicDigits on bad input, while encode maps each byte to two characters from a
 * chosen 16-character alphabet.
 */
package codec;

import decoding.ArabicDigits;

public abstract class Hex {

    public static final char[] lowerHexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final char[] upperHexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
    public static byte[] decode(char[] hexChars) throws ArabicDigits {
        int length = hexChars.length;

        // Two characters make one byte, so an odd count is rejected; an empty array gives an empty
        // result.
        if ((length & 0x01) != 0) {
            throw new ArabicDigits("Odd number of characters.");
        }

        final byte[] out = new byte[length >> 1];

        // i indexes output bytes and j input characters, two per byte; Character.digit accepts
        // either case, e.g. "3F" gives (3 << 4) | 15 = 63.
        for (int i = 0, j = 0; j < length; i++) {
            int highBits = Character.digit(hexChars[j], 16);
            if (highBits == -1) {
                throw new ArabicDigits("Illegal hexadecimal character at index " + j);
            }
            j++;

            int lowBits = Character.digit(hexChars[j], 16);

            if (lowBits == -1) {
                throw new ArabicDigits("Illegal hexadecimal character at index " + j);
            }

            j++;

            out[i] = (byte) (((highBits << 4) | lowBits) & 0xFF);
        }

        return out;
    }

    public static byte[] decodeString(String source) throws ArabicDigits {

        char[] chars = source.toCharArray();
        return decode(chars);
    }

    public static char[] encode(byte[] bytes, boolean upperCase) {

        char[] hexChars = upperCase ? upperHexDigits : lowerHexDigits;
        return encodeWithDigits(bytes, hexChars);
    }

    public static char[] encodeWithDigits(byte[] bytes, char[] hexChars) {
        final int length = bytes.length;
        final char[] out = new char[length << 1];

        for (int i = 0, j = 0; i < length; i++) {

            // Masking with 0xF0 before the unsigned shift keeps negative bytes in range: byte 0xA7
            // (-89) gives indexes 10 and 7, so "a7" in lower case; hexChars needs at least 16
            // entries.
            out[j++] = hexChars[(0xF0 & bytes[i]) >>> 4];
            out[j++] = hexChars[0x0F & bytes[i]];
        }
        return out;
    }

    public static String encodeToString(byte[] bytes, boolean upperCase) {
        return new String(encode(bytes, upperCase));
    }
}
