/*
 * Editable field with a translated hint, a font asset chosen by device language, and gravity fixed
 * at vertical centre and the start edge. setTypeFace reads no attributes, so each constructor can
 * run it before loadAttributes. getTextValue returns the text with each "&" replaced by "and".
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

import app.device.StyleableIds;
import app.dictionary.LanguageManager;

public class CustomEditTextView2 extends AppCompatEditText {

    public CustomEditTextView2(Context context) {
        super(context);
        setTypeFace(context);
    }

    private void setTypeFace(Context context) {
        setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
        if (isEnglish()) {
            Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf");
            setTypeface(myCustomFont);

        } else {
            Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf");
            setTypeface(myCustomFont);
        }
    }

    public final void loadAttributes(Context context, AttributeSet attrs ){
        // Failures while reading attributes or translating are printed and swallowed, so inflation
        // continues with the original hint.
        try {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,StyleableIds.language, 0, 0);
            String hintKey;
            try {
                // Index 12 is the only attribute read; a missing key yields null.
                hintKey = typedArray.getString(12);

            } finally {
                typedArray.recycle();
            }

            // A null hint becomes "" rather than the string "null".
            setHint(LanguageManager.getInstance().translate(hintKey,getHint()==null?"":getHint()+""));
        }catch (Exception e){e.printStackTrace();}
    }

    public final Boolean isEnglish() {
        String lang=Locale.getDefault().getDisplayLanguage() .toLowerCase();

        if(lang.startsWith("en") || lang.equals("")){
            return true;
        }else{
            return false;
        }
    }


    public CustomEditTextView2(Context context, AttributeSet attrs){
        super(context, attrs);
        setTypeFace(context);
        loadAttributes(context,attrs);
    }

    public CustomEditTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
        loadAttributes(context,attrs);
    }

    public String getTextValue(){
        String str = getText().toString();
        // No spaces are added, e.g. "R&D" becomes "RandD".
        str = str.replace("&", "and");
        return str;
    }
}
