package app.util2;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts single values with the app key, which the app and the HR server share: passwords and
 * whole query strings sent to the server without a per-request key, values the server sends back
 * encrypted (pictures, attachments) and values the app keeps in its local store.
 * <p>
 * Same form as {@link AesCipher} (AES/GCM, URL-safe Base64 of IV, ciphertext and tag).
 */
public class TextCipher {

    /** The app key; the HR server holds the same value. */
    public static final String APP_KEY = "mename-app-key:7Qm2Vx9LpT4sW8nZ";

    public TextCipher() {
    }

    /**
     * The encrypted text of plain; "" when plain is null.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] iv = new byte[AesCipher.IV_LENGTH];
            AesCipher.random.nextBytes(iv);
            return Base64.encodeToString(AesCipher.seal(AesCipher.keyBytes(APP_KEY), iv, plain.getBytes(StandardCharsets.UTF_8)), AesCipher.BASE64_FLAGS);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Encrypts plain like {@link #encrypt}.
     */
    public static String encryptAlt(String plain) {
        return encrypt(plain);
    }

    /**
     * The plain text of a value made by {@link #encrypt}; "" (never null) when the value is empty,
     * not encrypted or made with another key.
     */
    public static String decrypt(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) {
            return "";
        }
        try {
            byte[] plain = AesCipher.open(AesCipher.keyBytes(APP_KEY), Base64.decode(cipherText.trim(), AesCipher.BASE64_FLAGS));
            return plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decrypts like {@link #decrypt}.
     */
    public static String decode(String cipherText) {
        return decrypt(cipherText);
    }
}
