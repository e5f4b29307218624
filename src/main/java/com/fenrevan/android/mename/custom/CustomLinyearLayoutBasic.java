package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.util2.AppUtils;

/**
 * Linear layout filled with the main theme color.
 */
public class CustomLinyearLayoutBasic extends LinearLayout {

    public LayoutInflater inflater;
    public Context context;

    public CustomLinyearLayoutBasic(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        applyBackground();
    }

    /**
     * Draws a red one-pixel outline along the edges. Coordinates stop at size minus 1 so the right
     * and bottom lines fall inside the canvas, e.g. width 100 puts the right line at x 99.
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

    public CustomLinyearLayoutBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        this.context = context;
        applyBackground();
    }


    /**
     * The context field must be set before this call. Errors are printed and the default
     * background stays.
     */
    public final void applyBackground() {

        try {
            int color = AppUtils.getThemeColor(context, true);
            setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
