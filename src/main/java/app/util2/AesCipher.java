package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.fenrevan.android.mename.bean.ConnectionString;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the data exchanged with the HR server.
 * <p>
 * Requests: the query string sent as {@code vars} is encrypted with a fresh random alphanumeric
 * key; that key travels in the Authorization / Mename headers as {@link ParamEncoder#encode}.
 * Replies that come back encrypted are encrypted with the connection's shared key.
 * <p>
 * The key string is hashed with SHA-256 into a 256-bit AES key; AES/GCM with a random 12-byte IV
 * and a 128-bit tag. The text form is URL-safe Base64 without padding of the IV followed by the
 * ciphertext and tag, so it only holds [A-Za-z0-9_-] and fits a form field, a URL and a query
 * string as it is.
 */
public class AesCipher {

    public static final String TRANSFORMATION = "AES/GCM/NoPadding";
    public static final int IV_LENGTH = 12;
    public static final int TAG_BITS = 128;
    public static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static final SecureRandom random = new SecureRandom();

    public AesCipher() {
    }

    /**
     * Encrypts plain with key; the result is the text form described above.
     */
    public String encrypt(String plain, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        return Base64.encodeToString(seal(keyBytes(key), iv, plain.getBytes(StandardCharsets.UTF_8)), BASE64_FLAGS);
    }

    /**
     * Decrypts a text made by {@link #encrypt}; null when the text is not such a message or was
     * made with another key.
     */
    public String decrypt(String cipherText, String key) {
        if (TextUtils.isEmpty(cipherText) || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            byte[] data = Base64.decode(cipherText.trim(), BASE64_FLAGS);
            byte[] plain = open(keyBytes(key), data);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypts a reply of the HR server with the shared key of the stored connection; null when
     * the reply is not encrypted (plain JSON or text) or no shared key is stored.
     */
    public String decrypt(String cipherText, Context context) {
        String sharedKey = new ConnectionString(context).getSharedKey();
        return decrypt(cipherText, sharedKey);
    }

    public static byte[] keyBytes(String key) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * iv followed by the AES/GCM ciphertext and tag of plain.
     */
    public static byte[] seal(byte[] keyBytes, byte[] iv, byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }

    /**
     * The plain bytes of data made by {@link #seal}; null when data is too short. A wrong key or
     * altered data fails the tag check and throws.
     */
    public static byte[] open(byte[] keyBytes, byte[] data) throws Exception {
        if (data == null || data.length < IV_LENGTH + TAG_BITS / 8) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
