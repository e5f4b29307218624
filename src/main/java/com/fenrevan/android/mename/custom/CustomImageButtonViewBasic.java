/*
 * Image button with an integer id field. Built from XML, its image is tinted with the theme color;
 * the one-argument constructor applies no theme tint.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import app.util2.AppUtils;

public class CustomImageButtonViewBasic extends AppCompatImageButton {

    public int buttonId;
    public Context context;

    public CustomImageButtonViewBasic(Context context) {
        super(context);
        this.context=context;
        // The background filter is applied only if the view already reports selected during
        // construction.
        if (isSelected()){
            Drawable d = getBackground();
            d.setColorFilter(Color.parseColor("#ff0000"), PorterDuff.Mode.DST_IN);
        }
    }

    public CustomImageButtonViewBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // SRC_ATOP tints only the image's opaque pixels and leaves the background alone.
        setColorFilter(AppUtils.getThemeColor(context, true), PorterDuff.Mode.SRC_ATOP);
    }

    public int getButtonId() {
        return buttonId;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }
}
