/*
 * Shows text in one of two bundled font assets chosen by device language, allowing several lines
 * with an ellipsis at the end. When built from layout attributes, it first replaces its hint with
 * a translation looked up by a key from those attributes and centers the text vertically, and only
 * then sets the font.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.dictionary.LanguageManager;
import app.device.StyleableIds;

import java.util.Locale;

public class CustomTextView extends AppCompatTextView {
    public String language = "";

    public CustomTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    /**
     * English, or an empty display language, selects the first asset and any other language the
     * second. Each call creates a new Typeface from the asset.
     */
    private void setTypeFace(Context context) {
        if (isEnglish()) {
            this.setTypeface(
                    Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf"));
        } else {
            this.setTypeface(
                    Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf"));
        }

        this.setSingleLine(false);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {

        String languageKey;
        // The typed array is recycled in finally, so the key at index 12 has to be read before
        // that.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.language, 0, 0);
        try {
            languageKey = typedArray.getString(12);
        } finally {
            typedArray.recycle();
        }

        // The current hint is the fallback; a null hint becomes the empty text.
        setHint(LanguageManager.getInstance().translate(languageKey,
                getHint() == null ? "" : getHint().toString()));
        setGravity(Gravity.CENTER_VERTICAL);

    }

    /**
     * As a side effect, stores the lowercased display language in the public field on each call.
     */
    public final Boolean isEnglish() {
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();
        return language.startsWith("en") || language.equals("");
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        setTypeFace(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        setTypeFace(context);
    }
}
