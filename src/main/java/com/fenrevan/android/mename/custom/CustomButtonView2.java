/*
 * Configurable button whose text color, fill color, corner radius and stroke all come from XML
 * attributes, with the theme color and white as defaults. The XML constructors first set a font
 * chosen by language and white text. readAttributes then reads every value, translates the label
 * and builds the background. Last, it applies textColor, which replaces the white. setEnabled
 * restores textColor on enable, so it relies on readAttributes having run; the code-only
 * constructor only calls the empty init, so every attribute field keeps its Java default.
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

public class CustomButtonView2 extends AppCompatButton {

    public String language="";
    public String translationKey;

    public int  backgroundColor;
    public int  textColor;
    public int  strokeColor;
    public Boolean hasRoundCorners;
    public float strokeWidth;
    public Boolean hasStroke;
    public int cornerRadius;

    public CustomButtonView2(Context context) {
        super(context);
        init(context);
    }

    public CustomButtonView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontAndColor(context);
        readAttributes(context, attrs);
    }

    public CustomButtonView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFontAndColor(context);
        readAttributes(context, attrs);
    }

    public final void init(Context context){

    }

    private void setFontAndColor(Context context){

        if (isEnglish())
            setTypeface(Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf"));
        else
            setTypeface(Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf"));
        setTextColor(Color.WHITE);

    }

    public final void readAttributes(Context context, AttributeSet attrs){
        int themeColor = AppUtils.getThemeColor(context, true);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.language, 0, 0);
        translationKey = array.getString(12);
        hasRoundCorners = array.getBoolean(8, false);
        // The default radius of 10 is used only when hasRoundCorners is true.
        cornerRadius = array.getInt(3, 10);
        // With no text color given, the text takes the theme color rather than the white set
        // earlier.
        textColor = array.getColor(13, themeColor);
        //BackGround
        backgroundColor = array.getColor(0, Color.WHITE);
        //Stroke
        hasStroke = array.getBoolean(7, false);
        strokeColor = array.getColor(1, themeColor);
        // getDimension returns pixels as a float; the cast below truncates, so 2.75 becomes 2.
        strokeWidth = array.getDimension(2, 0);
        // All values are copied into fields first because the TypedArray must not be read after
        // recycle.
        array.recycle();

        setText(LanguageManager.getInstance().translate(translationKey, ""+getText()));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        //cornerRadius
        if(hasRoundCorners) {
            gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        }
        // With no stroke width given, the default of 0 gives a zero-width stroke even when a
        // stroke is requested.
        if(hasStroke)
            gradientDrawable.setStroke((int)strokeWidth,strokeColor);

        gradientDrawable.setColor(backgroundColor);
        setBackgroundDrawable(gradientDrawable);

        // Runs last so the attribute color replaces the white set in setFontAndColor.
        setTextColor(textColor);
    }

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

        // Disabled text is gray; enabling returns to the color read from the attributes.
        if(!enabled)
            setTextColor(Color.GRAY);
        else
            setTextColor(textColor);

    }


}
