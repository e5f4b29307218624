package optiontext;

import androidx.core.text.HtmlCompat;

/**
 * The plain text of a vote option from the HR server: HTML entities become their characters,
 * tags are dropped and the text is trimmed ("&nbsp;Yes&amp;No " gives "Yes&No").
 */
public abstract class OptionTextCleaner {

    /** null gives "". */
    public static String clean(String option) {
        if (option == null) {
            return "";
        }
        return HtmlCompat.fromHtml(option, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                .replace('\u00A0', ' ').trim();
    }
}
