/*
 * Shows a translated, bold label ellipsized at the end, with its font asset chosen by device
 * language. The attribute constructors run loadAttributes before setTypeFace. The first reads a
 * text key and a single-line flag and replaces the text with LanguageManager's translation. The
 * second reads that flag, so the order matters.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

import app.device.StyleableIds;
import app.dictionary.LanguageManager;

public class CustomDisableTextView extends AppCompatTextView {

    public String language="";
    public boolean singleLine;
    public String textKey;

    public CustomDisableTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    private void setTypeFace(Context context) {

        if (isEnglish()) {
            Typeface myCustomFont=Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf");
            setTypeface(myCustomFont);
            // Bolds the face just loaded, so it must follow the setTypeface call above.
            setTypeface(getTypeface(),Typeface.BOLD);
        }else{
            Typeface myCustomFont=Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf");
            setTypeface(myCustomFont);
            setTypeface(getTypeface(),Typeface.BOLD);
        }
        setSingleLine(singleLine);
        setEllipsize(TextUtils.TruncateAt.END);

    }

    public final void loadAttributes(Context context, AttributeSet attrs ){
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,StyleableIds.language, 0, 0);
        try {
            textKey = typedArray.getString(12);
            singleLine = typedArray.getBoolean(10,false);

        } finally {
            // Recycling in finally returns the array even when a read throws.
            typedArray.recycle();
        }

        setText(LanguageManager.getInstance().translate(textKey,getText()+""));
    }

    public final Boolean isEnglish() {
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();

        // getDisplayLanguage names the language in the default display locale: an English locale
        // gives "english", which starts with "en". A locale with no language gives "", which also
        // counts as English.
        if(language.startsWith("en") || language.equals("")){
            return true;
        }else{
            return false;
        }
    }


    public CustomDisableTextView(Context context, AttributeSet attrs){
        super(context, attrs);

        loadAttributes(context,attrs);
        setTypeFace(context);
    }

    public CustomDisableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context,attrs);
        setTypeFace(context);
    }
}
