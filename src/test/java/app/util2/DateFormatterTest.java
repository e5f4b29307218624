/*
 * Tests two helpers. DateFormatter turns Arabic-Indic and Eastern Arabic-Indic digits in a string
 * into ASCII digits and keeps the other characters shown. DateUtils writes and reads dd/MM/yyyy
 * text for date-picker values. The first test feeds format() the exact text an Arabic-locale
 * SimpleDateFormat writes and checks that the result parses to the same date. The second checks
 * that every alias returns the same text, and the third covers picker dates, parse failures and
 * zero padding.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** The date text the screens show, compare and send. */
public class DateFormatterTest {

    /**
     * clear() drops the time of day, so these Dates equal what a dd/MM/yyyy parse gives, which is
     * local midnight; the month counts from 0.
     */
    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    @Test
    public void arabicDigitDatesBecomeTheDatesTheScreensParse() throws Exception {
        // What a dd/MM/yyyy format writes under an Arabic locale with Arabic-Indic digits.
        String shown = new SimpleDateFormat(DateFormatter.DATE_PATTERN,
                Locale.forLanguageTag("ar-EG-u-nu-arab")).format(date(2024, 2, 9));
        // The formatter's output is pinned first, so the conversion below is tested on exactly
        // what this JVM writes for that locale and not on an assumed string.
        assertEquals("\u0660\u0669/\u0660\u0663/\u0662\u0660\u0662\u0664", shown);

        String sent = DateFormatter.format(shown);
        assertEquals("09/03/2024", sent);
        // Parsing with the plain pattern shows the converted text is one the screens can read
        // back, here to 9 March 2024 (month 2 counted from 0).
        assertEquals(date(2024, 2, 9), new SimpleDateFormat("dd/MM/yyyy").parse(sent));
        // Eastern Arabic-Indic digits too; Latin text and other characters stay as they are.
        assertEquals("12/03/2024", DateFormatter.format("\u06F1\u06F2/\u06F0\u06F3/\u06F2\u06F0\u06F2\u06F4"));
        assertEquals("09/03/2024", DateFormatter.format("09/03/2024"));
        // Text that is not a date still has only its digits changed; the plus sign and the space
        // are kept.
        assertEquals("+962 79", DateFormatter.format("+\u0669\u0666\u0662 \u0667\u0669"));
        // null passes through as null instead of throwing.
        assertNull(DateFormatter.format(null));
    }

    @Test
    public void everyNameGivesTheSameText() {
        String shown = "\u0663\u0661/\u0661\u0662/\u0662\u0660\u0662\u0663";
        String expected = "31/12/2023";
        // Each name below must return the same converted text, so screens calling any of them show
        // and send the same date.
        assertEquals(expected, DateFormatter.localize(shown));
        assertEquals(expected, DateFormatter.normalize(shown));
        assertEquals(expected, DateFormatter.formatForDisplay(shown));
        assertEquals(expected, DateFormatter.toApiFormat(shown));
        assertEquals(expected, DateFormatter.toDisplayDate(shown));
        assertEquals(expected, DateFormatter.convertDate(shown));
        assertEquals(expected, DateFormatter.toDisplay(shown));
        assertEquals(expected, DateFormatter.toRequestFormat(shown));
        assertEquals(expected, DateFormatter.toServerDate(shown));
    }

    @Test
    public void pickerDatesAndTimesAreWrittenAndReadBack() {
        // A date picker's month counts from 0.
        assertEquals("09/03/2024", DateUtils.formatDate(2024, 2, 9));
        // parseDate gives midnight of that day, which equals the Date built by date().
        assertEquals(date(2024, 2, 9), DateUtils.parseDate("09/03/2024"));
        assertEquals(date(2024, 2, 9), DateUtils.parseDate("\u0660\u0669/\u0660\u0663/\u0662\u0660\u0662\u0664"));
        // Text in another pattern gives null rather than an exception, so callers must check for
        // null.
        assertNull(DateUtils.parseDate("2024-03-09"));
        // Parsed dates compare in calendar order: the 1st comes before the 2nd.
        assertTrue(DateUtils.parseDate("01/05/2020").before(DateUtils.parseDate("02/05/2020")));
        // padLeft fills on the left with the pad character up to the width, so "9" becomes "09"; a
        // value already that wide, such as "14", is unchanged.
        assertEquals("09:05", DateUtils.padLeft("9", 2, '0') + ":" + DateUtils.padLeft("5", 2, '0'));
        assertEquals("14", DateUtils.padLeft("14", 2, '0'));
    }
}
