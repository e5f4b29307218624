package transform;

import com.squareup.picasso.Transformation;

/**
 * A change made to a loaded image before it is shown (CircleTransform cuts it to a circle):
 * transform(Bitmap) gives the new bitmap, key() names the change for the image cache. It is a
 * Picasso Transformation, so a request of ImageLoader or Picasso can apply it.
 */
public interface BitmapTransform extends Transformation {
}
