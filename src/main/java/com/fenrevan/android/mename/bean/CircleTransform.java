/*
 * Crops a bitmap to its centred square and paints that square as an anti-aliased circle onto a new
 * bitmap of the same side length. The result is tagged with the key "circle".
 */
package com.fenrevan.android.mename.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import transform.BitmapTransform;

/**
 * Transforms loaded images into circles.
 *
 * @see BitmapTransform
 */
public class CircleTransform implements BitmapTransform {
    @Override
    public String key() {
        // A fixed key means every output of this transform is identified the same way, whatever
        // the input size.
        return "circle";
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {

        // For a 300x200 input, size is 200, x is (300-200)/2 = 50 and y is 0, so the crop takes
        // the middle 200x200 region.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);

        // The source is only recycled when cropping produced a new bitmap.
        if (squaredBitmap != bitmap) {
            bitmap.recycle();
        }

        // Uses the cropped bitmap's config; only the circle is drawn, so pixels outside it keep
        // the new bitmap's initial contents.
        Bitmap roundedBitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();

        // The shader bitmap is exactly size by size, and the circle of radius size/2 fits inside
        // it, so each drawn point maps onto a real source pixel.
        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // After this, the caller holds only the returned bitmap; the input must not be reused,
        // because it may already be recycled.
        squaredBitmap.recycle();

        return roundedBitmap;
    }
}
