/*
 * Image view that tints its background frame animation with the theme color and starts it as soon
 * as it is constructed.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util2.AppUtils;

public class CustomImageAnimatedView extends AppCompatImageView {

    public CustomImageAnimatedView(Context context) {
        super(context);
        int color = AppUtils.getThemeColor(context, true);
        // A background of another type throws ClassCastException here. A null background is
        // skipped.
        AnimationDrawable drawable = (AnimationDrawable) getBackground();
        if (drawable != null) {
            // SRC_ATOP paints the color only over the drawable's opaque pixels, so each frame
            // keeps its shape.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawable.start();
        }
    }


    public CustomImageAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = AppUtils.getThemeColor(context, true);
        // Needs an AnimationDrawable background from XML; there is no null check here, so a
        // missing background throws NullPointerException below.
        AnimationDrawable drawable = (AnimationDrawable) getBackground();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        drawable.start();
    }


    public CustomImageAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = AppUtils.getThemeColor(context, true);
        AnimationDrawable drawable = (AnimationDrawable) getBackground();
        // Same requirement as the two-argument constructor: the background must be a non-null
        // AnimationDrawable.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        drawable.start();
    }
}
