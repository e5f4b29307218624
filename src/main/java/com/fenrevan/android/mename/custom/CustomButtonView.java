/*
 * Themed button that sets a font chosen by device language, white text, a translated label and a
 * rounded rectangle filled with the theme color AppUtils gives for true. The XML constructors set
 * the font and text color first, then readAttributes reads a translation key from the styled
 * attributes and passes it, with the current text, to LanguageManager. The code-only constructor
 * skips the font and the attribute read and calls applyStyle, which repeats the label and
 * background steps with whatever translationKey holds at that moment. setEnabled makes the text
 * white when enabled and gray when disabled.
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

public class CustomButtonView extends AppCompatButton {

    /**
     * Overwritten with the lowercased display language each time isEnglish runs.
     */
    public String language="";
    public int buttonId;
    public String translationKey;

    public CustomButtonView(Context context) {
        super(context);
        applyStyle(context);
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontAndColor(context);
        readAttributes(context, attrs);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFontAndColor(context);
        readAttributes(context, attrs);
    }

    private void setFontAndColor(Context context){

        // English display languages get the first asset font; every other language gets the
        // second.
        if (isEnglish())
            setTypeface(Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf"));
        else
            setTypeface(Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf"));
        setTextColor(Color.WHITE);

    }

    public final void applyStyle(Context context){
        setText(LanguageManager.getInstance().translate(translationKey, ""+getText()));
        int themeColor = AppUtils.getThemeColor(context, true);
        setBackgroundColor(themeColor);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the four corners, so each corner is rounded by 10
        // pixels.
        gradientDrawable.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable.setColor(themeColor);
        // This drawable replaces the plain color set just above, so the rounded fill is what is
        // drawn.
        setBackgroundDrawable(gradientDrawable);
    }

    public final void readAttributes(Context context, AttributeSet attrs){

        // recycle sits in finally, so the TypedArray is returned even if reading the key throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.language, 0, 0);
        try {
            translationKey = a.getString(12);

        } finally {
            a.recycle();
        }


        // The current text is passed as the second argument, so LanguageManager gets the label as
        // written alongside the key.
        setText(LanguageManager.getInstance().translate(translationKey, ""+getText()));
        int themeColor = AppUtils.getThemeColor(context, true);
        setBackgroundColor(themeColor);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable.setColor(themeColor);
        setBackgroundDrawable(gradientDrawable);

    }

    /**
     * getDisplayLanguage names the language of the default locale, for example "English", which
     * lowercases to "english" and starts with "en"; an empty name is also treated as English.
     */
    public final Boolean isEnglish(){
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();

        if(language.startsWith("en") || language.equals("")){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Gray text marks the disabled state; enabling restores the white set at construction.
        if(!enabled)
            setTextColor(Color.GRAY);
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
