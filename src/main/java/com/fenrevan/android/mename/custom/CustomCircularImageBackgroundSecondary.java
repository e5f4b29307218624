/*
 * Circular image that draws the theme color AppUtils gives for false behind its current image,
 * wrapping both in a LayerDrawable with the color first so it lies underneath.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util2.AppUtils;

public class CustomCircularImageBackgroundSecondary extends CircleImageView {

    /**
     * Kept so applyBackground can look up the theme color.
     */
    public Context context;

    public CustomCircularImageBackgroundSecondary(Context context) {
        super(context);
        this.context = context;
        applyBackground();
    }

    public CustomCircularImageBackgroundSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyBackground();
    }

    private void applyBackground(){

        try{
            ColorDrawable bkgColor = new ColorDrawable(AppUtils.getThemeColor(context,false));
            // Only the image present at construction is layered; an image set later replaces the
            // whole layered drawable.
            Drawable iconDrawable = getDrawable();

            Drawable[] pbLayers = new Drawable[]{ bkgColor, iconDrawable };

            LayerDrawable layerDrawable = new LayerDrawable(pbLayers);

            this.setImageDrawable(layerDrawable);

        }catch (Exception e){
            // On any exception the error is printed and the image stays as it was.
            e.printStackTrace();
        }



    }
}
