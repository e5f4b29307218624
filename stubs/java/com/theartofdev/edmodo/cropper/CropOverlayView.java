package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the image-cropper library's overlay: it dims the image outside the crop window and
 * lets the user drag the window, or resize it by a corner, within the image's bounds.
 */
public class CropOverlayView extends View {

    /** The crop window, in view coordinates. */
    public final RectF cropWindowRect = new RectF();

    /** The image's area in the view, from the corner points given to setBounds. */
    public final RectF bounds = new RectF();

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float touchRadius;
    private final float minSize;

    /** -1 while nothing is dragged, 4 while the window moves, else the corner 0..3 being dragged. */
    private int dragged = -1;
    private float lastX, lastY;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 40 * density;
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public RectF getCropWindowRect() {
        return cropWindowRect;
    }

    public void setCropWindowRect(RectF rect) {
        cropWindowRect.set(rect);
    }

    /**
     * Sets the image's area from its corner points (x0,y0 … x3,y3) within a view of the given
     * size, and pulls the crop window inside it.
     */
    public void setBounds(float[] boundsPoints, int viewWidth, int viewHeight) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < boundsPoints.length; i += 2) {
            left = Math.min(left, boundsPoints[i]);
            right = Math.max(right, boundsPoints[i]);
            top = Math.min(top, boundsPoints[i + 1]);
            bottom = Math.max(bottom, boundsPoints[i + 1]);
        }
        bounds.set(Math.max(0, left), Math.max(0, top), Math.min(viewWidth, right), Math.min(viewHeight, bottom));
        if (!cropWindowRect.isEmpty() && !cropWindowRect.intersect(bounds)) {
            cropWindowRect.set(bounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = cropWindowRect;
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        canvas.drawRect(r, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = pick(x, y);
                lastX = x;
                lastY = y;
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) {
                    return false;
                }
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
            default:
                return false;
        }
    }

    /** The corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) near x,y, 4 inside, -1 outside. */
    private int pick(float x, float y) {
        RectF r = cropWindowRect;
        float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchRadius && Math.abs(y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return r.contains(x, y) ? 4 : -1;
    }

    private void drag(float dx, float dy) {
        RectF r = cropWindowRect;
        if (dragged == 4) {
            dx = Math.max(bounds.left - r.left, Math.min(bounds.right - r.right, dx));
            dy = Math.max(bounds.top - r.top, Math.min(bounds.bottom - r.bottom, dy));
            r.offset(dx, dy);
            return;
        }
        if (dragged == 0 || dragged == 3) {
            r.left = Math.max(bounds.left, Math.min(r.right - minSize, r.left + dx));
        } else {
            r.right = Math.min(bounds.right, Math.max(r.left + minSize, r.right + dx));
        }
        if (dragged == 0 || dragged == 1) {
            r.top = Math.max(bounds.top, Math.min(r.bottom - minSize, r.top + dy));
        } else {
            r.bottom = Math.min(bounds.bottom, Math.max(r.top + minSize, r.bottom + dy));
        }
    }
}
