package decoding;

/**
 * Thrown when text can't be decoded (codec.Hex: an odd number of characters or a character that
 * is not a hex digit).
 */
public class ArabicDigits extends Exception {

    public ArabicDigits(String message) {
        super(message);
    }
}
