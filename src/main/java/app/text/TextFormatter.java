package app.text;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * Turns text from the HR server (announcement titles and dates, vote questions and options) into
 * the text shown: the server sends it HTML-escaped ("&amp;", "&#1575;", "&nbsp;", "<br>", links),
 * and this converts the entities into their characters and keeps links and line breaks as spans.
 */
public abstract class TextFormatter {

    /** null gives an empty text. */
    public static Spanned format(String text) {
        return HtmlCompat.fromHtml(text == null ? "" : text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
