/*
 * Editable field whose hint is translated from an XML key and whose font and gravity depend on
 * device language and a centered attribute. The attribute constructors run loadAttributes first,
 * so setTypeFace sees the centered flag. The one-argument constructor reads no attributes, so
 * centered stays false there. getTextValue returns the entered text with every "&" spelled out.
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

public class CustomEditTextView extends AppCompatEditText {

    public String hintKey;
    public boolean centered;
    public Context context;

    public CustomEditTextView(Context context) {
        super(context);
        this.context = context;
        setTypeFace(context);
    }

    private void setTypeFace(Context context) {
        // Centered fields get CENTER gravity in every language; otherwise English gets START and
        // other languages get START combined with END.
        if (centered){
            setGravity(Gravity.CENTER);
            if (isEnglish()) {
                Typeface myCustomFont=Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf");
                setTypeface(myCustomFont);
            }else {
                Typeface myCustomFont=Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf");
                setTypeface(myCustomFont);
            }
        }else {
            if (isEnglish()) {
                setGravity(Gravity.START);
                Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf");
                setTypeface(myCustomFont);

            } else {
                setGravity(Gravity.START | Gravity.END);
                Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf");
                setTypeface(myCustomFont);
            }
        }
    }

    public final void loadAttributes(Context context, AttributeSet attrs ){
        // Any exception while reading attributes or translating is printed and swallowed, so
        // construction goes on with the hint unchanged.
        try {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,StyleableIds.language, 0, 0);
        try {
            hintKey = typedArray.getString(12);
            centered = typedArray.getBoolean(5,false);

        } finally {
            typedArray.recycle();
        }

        // A null hint is passed as "", so the string "null" never reaches translate.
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


    public CustomEditTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        loadAttributes(context,attrs);
        setTypeFace(context);
    }

    public CustomEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context,attrs);
        setTypeFace(context);
        // context is assigned after setTypeFace here, but loadAttributes and setTypeFace use their
        // parameter, not this field.
        this.context = context;
    }

    public String getTextValue(){
        String str = getText().toString();
        // Every ampersand is replaced, e.g. "Salt & Pepper" becomes "Salt and Pepper".
        str = str.replace("&", "and");
        return str;
    }
}
