/*
 * Shows text in one of two bundled font assets chosen by device language, allowing several lines
 * with an ellipsis at the end. When built from layout attributes, the hint is also replaced by a
 * translation looked up by a key from those attributes.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.device.StyleableIds;
import app.dictionary.LanguageManager;

import java.util.Locale;

public class MenaTextView extends AppCompatTextView {
    public String language = "";

    public MenaTextView(Context context) {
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
        // The key at index 12 must be read before the array is recycled in finally.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.language, 0, 0);
        try {
            languageKey = typedArray.getString(12);
        } finally {
            typedArray.recycle();
        }

        // The current hint is the fallback; a null hint falls back to an empty string.
        setHint(LanguageManager.getInstance().translate(languageKey, getHint() == null ? "" : getHint().toString()));

    }

    /**
     * Reads the default locale on every call and keeps the lowercased display language in the
     * public field.
     */
    public final Boolean isEnglish() {
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();
        return language.startsWith("en") || language.equals("");
    }

    /**
     * Only the constructors that take attributes translate the hint; the single-argument one
     * leaves the hint untouched.
     */
    public MenaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
        readAttributes(context, attrs);
    }

    public MenaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
        readAttributes(context, attrs);
    }
}
