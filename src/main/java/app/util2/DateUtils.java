package app.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text helpers for the request screens. Dates are "dd/MM/yyyy" with Latin digits,
 * the form that AppUtils.parseDate and the date checks of the screens read back.
 */
public abstract class DateUtils {

    /**
     * Pads text on the left with pad up to width characters, e.g. padLeft("5", 2, '0') is "05".
     * Text already as long as width or longer is returned as it is.
     */
    public static String padLeft(String text, int width, char pad) {
        if (text == null) {
            text = "";
        }
        StringBuilder out = new StringBuilder(width > text.length() ? width : text.length());
        for (int i = text.length(); i < width; i++) {
            out.append(pad);
        }
        return out.append(text).toString();
    }

    /**
     * The date a date picker reports (month counted from 0, as in Calendar) as "dd/MM/yyyy":
     * formatDate(2024, 2, 9) is "09/03/2024".
     */
    public static String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return new SimpleDateFormat(DateFormatter.DATE_PATTERN, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Reads "dd/MM/yyyy" text (Arabic-Indic digits are accepted). Returns null when the text is
     * null or not such a date.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DateFormatter.DATE_PATTERN, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(DateFormatter.format(text.trim()));
        } catch (ParseException e) {
            return null;
        }
    }
}
