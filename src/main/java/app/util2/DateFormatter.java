package app.util2;

/**
 * Puts dates (and other digit text such as phone numbers) into the form the HR server reads and
 * the date fields are parsed with: Latin digits. A date built by AppUtils.formatDate is
 * "dd/MM/yyyy" in the current locale, so under Arabic it holds Arabic-Indic digits
 * ("٠٩/٠٣/٢٠٢٤"); every method here returns the same text with Latin digits ("09/03/2024").
 * Text that already has Latin digits is returned unchanged, so a value may pass through more
 * than once. The screens call the same conversion under different names.
 */
public abstract class DateFormatter {

    /** dd/MM/yyyy: the pattern of the date fields and of the dates sent to the server. */
    public static final String DATE_PATTERN = "dd/MM/yyyy";

    /**
     * Replaces Arabic-Indic (U+0660..U+0669) and Eastern Arabic-Indic (U+06F0..U+06F9) digits
     * with 0..9; all other characters are kept. null gives null.
     */
    public static String format(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            }
            out.append(c);
        }
        return out.toString();
    }

    public static String localize(String text) {
        return format(text);
    }

    public static String normalize(String text) {
        return format(text);
    }

    public static String formatForDisplay(String text) {
        return format(text);
    }

    public static String toApiFormat(String text) {
        return format(text);
    }

    public static String toDisplayDate(String text) {
        return format(text);
    }

    public static String convertDate(String text) {
        return format(text);
    }

    public static String toDisplay(String text) {
        return format(text);
    }

    public static String toRequestFormat(String text) {
        return format(text);
    }

    public static String toServerDate(String text) {
        return format(text);
    }
}
