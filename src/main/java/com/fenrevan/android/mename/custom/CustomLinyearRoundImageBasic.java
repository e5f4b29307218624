/*
 * Linear layout drawn as a rectangle with one side rounded, the side chosen by device language:
 * the right corners for English, the left corners otherwise. applyBackground and setMainColor fill
 * it with the theme color fetched with true, and setSecondaryColor with false. Each call builds a
 * new GradientDrawable and installs it as the background. The attribute constructors apply the
 * main look at once.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Locale;

import app.util2.AppUtils;

public class CustomLinyearRoundImageBasic extends LinearLayout {

    /**
     * Overwritten with the lowercased display language on each isEnglish call.
     */
    public String language = "";
    public Context context;

    /**
     * This constructor sets the context field but no background.
     */
    public CustomLinyearRoundImageBasic(Context context) {
        super(context);
        this.context = context;
    }

    public final void applyBackground() {
        int color = AppUtils.getThemeColor(context,true);

        // setBackgroundDrawable below replaces this plain color with the shaped drawable.
        setBackgroundColor(color);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);


        if (isEnglish()) {
            // The eight values are x and y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, in pixels; 10 rounds the two right corners.
            gd.setCornerRadii(new float[]{/*topleft*/ 0, 0,
                    /*topright*/10, 10,
                    /*downright*/10, 10,
                    /*downleft*/0, 0});
        } else {
            // Mirror image: the two left corners get radius 10 and the right ones stay square.
            gd.setCornerRadii(new float[]{ /*topleft*/10, 10,
                    /*topright*/ 0, 0,
                    /*downright*/0, 0,
                    /*downleft*/10, 10});
        }
        gd.setColor(color);
        setBackgroundDrawable(gd);

    }

    public final Boolean isEnglish() {
        language = Locale.getDefault().getDisplayLanguage();
        language = language.toLowerCase();

        // e.g. "English" lowers to "english" and matches; an empty display language also counts as
        // English.
        if (language.startsWith("en") || language.equals("")) {
            return true;
        } else {
            return false;
        }
    }


    public void setMainColor() {
        int color = AppUtils.getThemeColor(context,true);

        setBackgroundColor(color);

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);

        if (isEnglish()) {
            gd.setCornerRadii(new float[]{/*topleft*/ 0, 0,
                    /*topright*/ 10, 10,
                    /*downright*/ 10, 10,
                    /*downleft*/ 0, 0});
        } else {
            gd.setCornerRadii(new float[]{ /*topleft*/ 10, 10,
                    /*topright*/ 0, 0,
                    /*downright*/ 0, 0,
                    /*downleft*/ 10, 10});
        }
        gd.setColor(color);
        setBackgroundDrawable(gd);
    }

    public void setSecondaryColor() {
        // Only this color lookup differs from setMainColor; the shape logic is the same.
        int color = AppUtils.getThemeColor(context,false);

        setBackgroundColor(color);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);

        if (isEnglish()) {
            gd.setCornerRadii(new float[]{/*topleft*/ 0, 0,
                    /*topright*/ 10, 10,
                    /*downright*/ 10, 10,
                    /*downleft*/ 0, 0});
        } else {
            gd.setCornerRadii(new float[]{ /*topleft*/ 10, 10,
                    /*topright*/ 0, 0,
                    /*downright*/ 0, 0,
                    /*downleft*/ 10, 10});
        }
        gd.setColor(color);
        setBackgroundDrawable(gd);
    }

    public CustomLinyearRoundImageBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before applyBackground, which reads this field.
        this.context = context;
        applyBackground();
    }

    public CustomLinyearRoundImageBasic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyBackground();
    }
}
