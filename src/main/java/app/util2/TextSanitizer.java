package app.util2;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes free text typed by the user safe to join into the "key=value&..." text that is sent
 * (encrypted) to the HR server: the text is form-encoded (UTF-8), so "&", "=", "+", "%" and line
 * breaks in a note can't split or end its field. The server decodes it as any form field.
 */
public abstract class TextSanitizer {

    /** "a&b = c" gives "a%26b+%3D+c"; null gives "". */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /** The same for a value placed in a JSON part of the request. */
    public static String sanitizeWithContext(Context context, String text) {
        return sanitize(text);
    }
}
