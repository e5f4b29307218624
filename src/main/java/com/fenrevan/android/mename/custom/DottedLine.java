/*
 * Draws a dashed vertical line down the middle of the view over its full height, in the divider
 * color from resources.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenrevan.android.mename.R;

public class DottedLine extends View {

    public Paint paint;
    public DottedLine(Context context) {
        super(context);
        init();
    }

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DottedLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {

        Resources res = getResources();
        paint = new Paint();
        paint.setColor( res.getColor(R.color.divider_color) );

        int dividerVertSize = res.getDimensionPixelSize(R.dimen.divider_size_vert);
        int dividerVertGap = res.getDimensionPixelSize(R.dimen.divider_gap_vert);

        paint.setStyle( Paint.Style.STROKE );
        // Sets dashes of 10 pixels followed by gaps of 20, with no offset. The default stroke
        // width of 0 draws a one-pixel hairline.
        paint.setPathEffect(new DashPathEffect(new float[]{10,20}, 0));

        Path path = new Path();

        // The view is drawn through a software layer, where the dash effect is applied to the
        // line.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division picks the center column, so a width of 5 gives x = 2.
        canvas.drawLine(this.getWidth()/2, 0, this.getWidth()/2, this.getHeight(), paint);

    }


}
