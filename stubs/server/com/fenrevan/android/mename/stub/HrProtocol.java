package com.fenrevan.android.mename.stub;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the local stand-in of the HR server (not app code): the server's side of the app's
 * protocol, written with the JDK's crypto only.
 * <p>
 * A request carries {@code vars}, a query string encrypted with a random per-request key, and
 * that key in the Authorization / Mename header, itself encrypted with the header key that app
 * and server share. Requests sent without such a header (download links) have {@code vars}
 * encrypted with the app key. Replies the app decrypts are encrypted with the connection's shared
 * key; single values the app decrypts (pictures, attachments, passwords) with the app key.
 * <p>
 * Every encrypted text is URL-safe Base64 without padding of a 12-byte IV followed by the
 * AES/GCM ciphertext and 128-bit tag; the AES key is the SHA-256 of the key text.
 */
public final class HrProtocol {

    /** The app key (the app's TextCipher holds the same value). */
    public static final String APP_KEY = "mename-app-key:7Qm2Vx9LpT4sW8nZ";
    /** The header key (the app's ParamEncoder holds the same value). */
    public static final String HEADER_KEY = "mename-header-key:R4tK8pXw2Nc6Jd";

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private HrProtocol() {
    }

    /** The per-request key carried by an Authorization / Mename header. */
    public static String decodeKey(String header) throws GeneralSecurityException {
        return decrypt(header, HEADER_KEY);
    }

    /**
     * The fields of an encrypted {@code vars}: with the key of header, or with the app key when
     * header is null or empty. Fails when the text was encrypted with another key.
     */
    public static Map<String, String> readVars(String header, String vars) throws GeneralSecurityException {
        String key = header == null || header.trim().isEmpty() ? APP_KEY : decodeKey(header.trim());
        return parseQuery(decrypt(vars, key));
    }

    /**
     * The fields of a plain query string "a=1&b=2", in order. Values are taken as they stand (the
     * endpoints decode the fields that the app form-encodes); a value runs up to the next '&'.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return fields;
    }

    /** A reply body encrypted with the shared key, as the app's AesCipher.decrypt(body, context) reads it. */
    public static String encryptReply(String sharedKey, String reply) throws GeneralSecurityException {
        return encrypt(reply, sharedKey);
    }

    /** A value encrypted with the app key, as the app's TextCipher / ObfuscatedCodec read it. */
    public static String textEncrypt(String plain) throws GeneralSecurityException {
        return encrypt(plain, APP_KEY);
    }

    /** The plain text of a value encrypted with the app key; null when it is not one. */
    public static String textDecrypt(String text) {
        if (text == null) return null;
        try {
            return decrypt(text, APP_KEY);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** plain encrypted with key, random IV. */
    public static String encrypt(String plain, String key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
    }

    /** The plain text of text; fails when text was not encrypted with key. */
    public static String decrypt(String text, String key) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getUrlDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not an encrypted text", e);
        }
        if (data.length < IV_LENGTH + TAG_BITS / 8) {
            throw new GeneralSecurityException("not an encrypted text");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
