/*
 * Gives a LinearLayout a theme-colored background shaped as a rectangle with only one side
 * rounded. English devices get the rounded corners on the right and other languages on the left,
 * so the shape mirrors for right-to-left text. Each constructor applies the secondary theme color.
 * setItAsMandatory and setItAsSecondary rebuild the same shape later with the chosen color.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.util2.AppUtils;

import java.util.Locale;

public class CustomLinyearRoundImageSecondary extends LinearLayout {
    public Context context;
    public String language = "";

    public CustomLinyearRoundImageSecondary(Context context) {
        super(context);
        this.context = context;
        applyBackground();
    }

    /**
     * Reads the context stored by the constructor, so each constructor must assign the field
     * before calling this.
     */
    public final void applyBackground() {

        int color = AppUtils.getThemeColor(context, false);
        setBackgroundColor(color);

        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (isEnglish()) {
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // this rounds only the two right corners, by 10 pixels.
            shape.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0});
        } else {
            shape.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10});
        }
        shape.setColor(color);
        setBackgroundDrawable(shape);
    }

    /**
     * Reads the default locale on every call, so a rebuild picks up a locale change. An English
     * locale gives "English", lowercased to "english", and an empty display language also counts
     * as English.
     */
    public final Boolean isEnglish() {
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();
        return language.startsWith("en") || language.equals("");
    }

    /**
     * Builds the same shape as applyBackground, but with the mandatory (true) theme color and the
     * given context instead of the stored one.
     */
    public void setItAsMandatory(Context context) {

        int color = AppUtils.getThemeColor(context, true);
        setBackgroundColor(color);

        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (isEnglish()) {
            shape.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0});
        } else {
            shape.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10});
        }
        shape.setColor(color);
        setBackgroundDrawable(shape);

    }
    public void setItAsSecondary(Context context) {

        int color = AppUtils.getThemeColor(context, false);
        setBackgroundColor(color);

        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (isEnglish()) {
            shape.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0});
        } else {
            shape.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10});
        }
        shape.setColor(color);
        setBackgroundDrawable(shape);

    }

    public CustomLinyearRoundImageSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyBackground();
    }

    public CustomLinyearRoundImageSecondary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyBackground();
    }

}
