/*
 * Replaces the text, when built from layout attributes, with a translation looked up by key, using
 * the current text as fallback. Flags from the attributes then decorate it: required adds a
 * colored asterisk, otherwise showColon adds a colon, and singleLine sets the line mode. The font
 * asset is chosen by device language after the attributes are read, so the bold flag is already
 * known when the font is set.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.device.StyleableIds;
import app.dictionary.LanguageManager;
import app.util2.AppUtils;

import java.util.Locale;

public class DisabledTextView extends AppCompatTextView {
    public String language = "";

    public String translationKey;
    public boolean required;
    public boolean bold;
    public boolean showColon;
    public boolean singleLine;

    public DisabledTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    private void setTypeFace(Context context) {
        if (isEnglish()) {
            this.setTypeface(
                Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf"));
        } else {
            this.setTypeface(
                Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf"));
        }

        // Derives the bold style from the asset font set just above. In the constructor without
        // attributes, bold stays false.
        if (bold) {
            this.setTypeface(getTypeface(), Typeface.BOLD);
        }
    }

    public final void readAttributes(Context context, AttributeSet attrs) {

        // Every value is read by index before the array is recycled in finally, and missing
        // booleans default to false.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.language, 0, 0);
        try {
            translationKey = typedArray.getString(12);
            required = typedArray.getBoolean(9, false);
            bold = typedArray.getBoolean(4, false);
            showColon = typedArray.getBoolean(6, false);
            singleLine = typedArray.getBoolean(11, false);
        } finally {
            typedArray.recycle();
        }

        // Required takes precedence over showColon when both are set.
        if (required) {
            setText(LanguageManager.getInstance().translate(translationKey, "" + getText()));
            // Dropping the alpha byte leaves six hex digits for the HTML color, so 0xFF123456
            // becomes 0x123456 and formats as "#123456".
            int intColor = AppUtils.getThemeColor(context, true) & 0x00ffffff; // mask the alpha bits
            String hexColor = String.format("#%06X", intColor);
            // The text set two lines up is now the fallback, so the translation is looked up a
            // second time.
            setText(Html.fromHtml(LanguageManager.getInstance().translate(translationKey, "" + getText()) + "<font color=" + hexColor + "> * </font>"));
        }else if (showColon) {
            setText(LanguageManager.getInstance().translate(translationKey, "" + getText()) + ":");
        }else{
            setText(LanguageManager.getInstance().translate(translationKey, "" + getText()));
        }
        // The flag is passed as is, so false explicitly allows several lines.
        this.setSingleLine(singleLine);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public final Boolean isEnglish() {
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();
        return language.startsWith("en") || language.equals("");
    }

    public DisabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        setTypeFace(context);
    }

    public DisabledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        setTypeFace(context);
    }
}
