package app.util2;

import com.squareup.picasso.Callback;

/**
 * Told when an image request of ImageLoader (or Picasso) ends: onSuccess() once the image is
 * shown, onError(Exception) when it couldn't be loaded and the error image (if any) is shown.
 */
public interface ImageLoadCallback extends Callback {
}
