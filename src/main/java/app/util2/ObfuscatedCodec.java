package app.util2;

/**
 * Reads the attachment lists that the HR server sends encrypted with the app key (see
 * {@link TextCipher}).
 */
public abstract class ObfuscatedCodec {

    /**
     * The plain attachment list; "" when the value is empty or not encrypted with the app key.
     */
    public static String decrypt(String cipherText) {
        return TextCipher.decrypt(cipherText);
    }
}
