/*
 * Fits the bitmap into the view, centred, with a matrix. The overlay's bounds and crop window are
 * laid over the fitted image. Cropping maps the window back through the inverted matrix to cut
 * full-size pixels.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the image-cropper library's view: the image, fitted to the view, under a
 * CropOverlayView whose window picks the part to keep. getCroppedImage() cuts that part out of
 * the full-size bitmap.
 */
public class CropImageView extends FrameLayout {

    public final ImageView imageView;

    public final CropOverlayView overlayView;

    public Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        overlayView = new CropOverlayView(context, null);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            Matrix matrix = getImageMatrix();
            imageView.setImageMatrix(matrix);
            RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
            float[] corners = {image.left, image.top, image.right, image.top,
                    image.right, image.bottom, image.left, image.bottom};
            overlayView.setBounds(corners, getWidth(), getHeight());
            // The window resets to the whole image whenever the layout changes.
            if (changed || overlayView.getCropWindowRect().isEmpty()) {
                overlayView.setCropWindowRect(image);
            }
        }
    }

    /** The matrix that fits the whole bitmap in the view, centred. */
    public Matrix getImageMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    /** The part of the bitmap under the crop window, at the bitmap's own resolution. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        RectF rect = new RectF(overlayView.getCropWindowRect());
        Matrix inverse = new Matrix();
        // An empty window or a matrix that can't be inverted returns the whole uncropped bitmap
        // instead of an error.
        if (rect.isEmpty() || !getImageMatrix().invert(inverse)) {
            return bitmap;
        }
        inverse.mapRect(rect);
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(rect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(rect.bottom));
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** The outcome of a crop: the cropped image's Uri, or the error that stopped it. */
    public static class CropResult {

        private final Uri uri;

        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
