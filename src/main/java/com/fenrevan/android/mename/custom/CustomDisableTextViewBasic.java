/*
 * Shows a translated label with an optional bold face and trailing colon, its text colored with
 * AppUtils' theme color. loadAttributes reads a text key and the single-line, bold and colon
 * flags, then sets the translated text and the color. setTypeFace picks the font by language and
 * applies the single-line and bold flags. The two attribute constructors call these in opposite
 * orders, which changes what setTypeFace sees.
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
import app.util2.AppUtils;

public class CustomDisableTextViewBasic extends AppCompatTextView {

    public String language="";
    public boolean singleLine,bold,appendColon;
    /**
     * Set only by the attribute constructors; stays null after the one-argument constructor.
     */
    public Context context;

    public CustomDisableTextViewBasic(Context context) {
        super(context);
        setTypeFace(context);
    }

    private void setTypeFace(Context context) {

        if (isEnglish()) {
            Typeface myCustomFont=Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf");
            setTypeface(myCustomFont);
        }else{
            Typeface myCustomFont=Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf");
            setTypeface(myCustomFont);
        }
        // When singleLine is true, nothing about line count or ellipsizing is changed here.
        if (!singleLine){
            setSingleLine(false);
            setEllipsize(TextUtils.TruncateAt.END);
        }
        if (bold) {
            setTypeface(getTypeface(),Typeface.BOLD);
        }

    }

    public final void loadAttributes(Context context, AttributeSet attrs ){
        int color = AppUtils.getThemeColor(context,true);
        String textKey;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,StyleableIds.language, 0, 0);
        try {
            textKey = typedArray.getString(12);
            singleLine = typedArray.getBoolean(10,false);
            bold = typedArray.getBoolean(4, false);
            appendColon = typedArray.getBoolean(6, false);
        } finally {
            typedArray.recycle();
        }
        if (appendColon){
            // With appendColon, a translated "Name" is shown as "Name:".
            setText(LanguageManager.getInstance().translate(textKey,getText()+"")+":");
        }else{
            setText(LanguageManager.getInstance().translate(textKey,getText()+""));
        }
        setTextColor(color);

    }

    public final Boolean isEnglish() {
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();

        if(language.startsWith("en") || language.equals("")){
            return true;
        }else{
            return false;
        }
    }


    public CustomDisableTextViewBasic(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        loadAttributes(context,attrs);
        setTypeFace(context);
    }

    public CustomDisableTextViewBasic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before loadAttributes, so singleLine and bold are still false here: this
        // constructor always applies setSingleLine(false) and never bolds.
        setTypeFace(context);
        this.context=context;

        loadAttributes(context,attrs);

    }
}
