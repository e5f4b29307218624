/*
 * Round themed button. The XML constructors set a font chosen by language and white text, read a
 * translation key from the styled attributes, translate the label and paint an oval filled with
 * the theme color AppUtils gives for true. The code-only constructor applies none of this styling.
 * The text stays white whether the button is enabled or not.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import java.util.Locale;

import app.device.StyleableIds;
import app.dictionary.LanguageManager;
import app.util2.AppUtils;

public class CustomButtonViewCircle extends AppCompatButton {

    public String language="";
    /**
     * Stored only for callers; nothing in this class reads it.
     */
    public int buttonId;
    public String translationKey;

    public CustomButtonViewCircle(Context context) {
        super(context);
    }

    public CustomButtonViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontAndColor(context);
        readAttributes(context, attrs);
    }

    public CustomButtonViewCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFontAndColor(context);
        readAttributes(context, attrs);
    }

    private void setFontAndColor(Context context){

        if (isEnglish())
            setTypeface(Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf"));
        else
            setTypeface(Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf"));
        setTextColor(Color.WHITE);

    }

    public final void readAttributes(Context context, AttributeSet attrs){

        // Recycling in finally returns the TypedArray even if reading the key throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.language, 0, 0);
        try {
            translationKey = a.getString(12);

        } finally {
            a.recycle();
        }


        // The label written in the layout is passed as the second argument alongside the key.
        setText(LanguageManager.getInstance().translate(translationKey, ""+getText()));
        int themeColor = AppUtils.getThemeColor(context, true);
        setBackgroundColor(themeColor);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        // Corner radii apply only to RECTANGLE shapes, so these zeros do not change the oval.
        gradientDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
        gradientDrawable.setColor(themeColor);
        // The oval drawable replaces the plain background color set above.
        setBackgroundDrawable(gradientDrawable);

    }

    public final Boolean isEnglish(){
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();

        // A display language such as "English" lowercases to "english" and counts as English, as
        // does an empty name.
        if(language.startsWith("en") || language.equals("")){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Both branches set white, so the text color does not change with the enabled state.
        if(!enabled)
            setTextColor(Color.WHITE);
        else
            setTextColor(Color.WHITE);

    }

    public int getButtonId() {
        return buttonId;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

}
