package app.util2;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the per-request key for the Authorization / Mename headers, so that only the HR server
 * reads it back: AES/GCM under the header key that the app and the server share. The IV is the
 * start of an HMAC-SHA256 of the request key, so one key always gives the same header value.
 * Text form as in {@link AesCipher}.
 */
public class ParamEncoder {

    /** The header key; the HR server holds the same value. */
    public static final String HEADER_KEY = "mename-header-key:R4tK8pXw2Nc6Jd";

    public static byte[] headerKeyBytes;

    /**
     * Prepares the header key once, so that the first request does not pay for it.
     */
    public ParamEncoder(Context context) {
        keyBytes();
    }

    public static synchronized byte[] keyBytes() {
        if (headerKeyBytes == null) {
            try {
                headerKeyBytes = AesCipher.keyBytes(HEADER_KEY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return headerKeyBytes;
    }

    /**
     * The header value for key; "" when key is null.
     */
    public static String encode(String key) {
        if (key == null) {
            return "";
        }
        try {
            byte[] plain = key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes(), "HmacSHA256"));
            byte[] iv = new byte[AesCipher.IV_LENGTH];
            System.arraycopy(mac.doFinal(plain), 0, iv, 0, iv.length);
            return Base64.encodeToString(AesCipher.seal(keyBytes(), iv, plain), AesCipher.BASE64_FLAGS);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same as {@link #encode}.
     */
    public static String encodePostfix(String key) {
        return encode(key);
    }
}
