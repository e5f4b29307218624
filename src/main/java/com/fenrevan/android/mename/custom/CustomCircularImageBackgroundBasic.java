/*
 * Circular image that draws the theme color AppUtils gives for true behind its current image by
 * wrapping both in a LayerDrawable, color first so it lies underneath.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util2.AppUtils;

public class CustomCircularImageBackgroundBasic extends CircleImageView {

    /**
     * Kept so applyBackground can look up the theme color.
     */
    public Context context;

    public CustomCircularImageBackgroundBasic(Context context) {
        super(context);
        this.context = context;
        applyBackground();
    }

    public CustomCircularImageBackgroundBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyBackground();
    }

    private void applyBackground(){

        try{
             ColorDrawable bkgColor = new ColorDrawable(AppUtils.getThemeColor(context,true));
             // In the XML constructor this is the image the superclass read from the layout; in
             // the code-only constructor no image has been set yet.
             Drawable iconDrawable = getDrawable();
            Drawable[] pbLayers = new Drawable[]{ bkgColor, iconDrawable };

            LayerDrawable layerDrawable = new LayerDrawable(pbLayers);

            this.setImageDrawable(layerDrawable);

        }catch (Exception e){
            // On any exception the error is printed and the view keeps its image unchanged.
            e.printStackTrace();
        }
    }
}
