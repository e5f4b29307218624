package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.util2.AppUtils;

/**
 * Linear layout with an oval background in a theme color. basic true picks the main color, false
 * the secondary.
 */
public class CustomLinyearLayoutBasicCircle extends LinearLayout {

    public Context context;
    /**
     * Defaults to the main color.
     */
    public boolean basic= true;

    public LayoutInflater inflater;

    public CustomLinyearLayoutBasicCircle(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        applyBackground();
    }

    /**
     * Draws a red one-pixel outline inside the edges, ending at size minus 1.
     */
    public class getBorder extends LinearLayout {

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setColor(Color.RED);    // <--- Color for your border

            // draw 4 lines (for rect)
            // the size of the canvas will be the size of this layout including the child views

            // top line of rect
            canvas.drawLine(0, 0, getWidth() - 1, 0, paint);  // (startX, startY, stopX, stopY)

            // left line of rect
            canvas.drawLine(0, 0, 0, getHeight() - 1, paint);  // (startX, startY, stopX, stopY)

            // right line of rect
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);  // (startX, startY, stopX, stopY)

            // lower line
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);  // (startX, startY, stopX, stopY)

        }

        protected getBorder() {
            super(null);
        }
    }

    public CustomLinyearLayoutBasicCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        this.context = context;

        applyBackground();
    }


    /**
     * Builds a new drawable on each call. The corner radii are zero and do not affect an oval.
     * Errors are printed and the background is left unchanged.
     */
    public void applyBackground() {

        try {
            int color = AppUtils.getThemeColor(context,basic);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
            gd.setColor(color);
            setBackgroundDrawable(gd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the flag. The background changes when applyBackground runs again.
     */
    public void setISBasic(boolean basic){
        this.basic = basic;
    }

}
