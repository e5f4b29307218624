/*
 * Fills a RelativeLayout with the secondary (false) theme color once at construction. It keeps the
 * applied color in a field and keeps a LayoutInflater for later use.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.util2.AppUtils;

public class CustomRelativeLayoutSecondary extends RelativeLayout {
    public Context context;
    public LayoutInflater inflater;
    public int color;

    public CustomRelativeLayoutSecondary(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        applyBackground();
    }


    public final void applyBackground() {
        try {
            color = AppUtils.getThemeColor(context, false);
            // One specific theme color is swapped for a fixed replacement, and every other color
            // is applied unchanged. If anything throws, the error is printed and the default
            // background stays.
            if (color == Color.parseColor("#A0A9B7")) {
                color = Color.parseColor("#E8EAEE");
            }
            setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomRelativeLayoutSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        this.context = context;
        applyBackground();
    }

}
