package app.imagecrop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropOverlayView;

/**
 * Animation to change cropping window from initial position/size to final position/size.
 */
public final class CropAnimation extends Animation implements Animation.AnimationListener {

  /** The image to set current cropping rect value on change. */
  public final ImageView imageView;

  /** The cropping window to animate changes in its position/size. */
  public final CropOverlayView cropOverlayView;

  /** Initial x0,y0,x1,y1,x2,y2,x3,y3 corners of cropping window */
  public final float[] startPoints = new float[8];

  /** Final x0,y0,x1,y1,x2,y2,x3,y3 corners of cropping window */
  public final float[] endPoints = new float[8];

  /** Initial cropping window rectangle */
  public final RectF startRect = new RectF();

  /** Final cropping window rectangle */
  public final RectF endRect = new RectF();

  /** Initial image matrix to animate changes in its position/size */
  public final float[] startMatrix = new float[9];

  /** Final image matrix to animate changes in its position/size */
  public final float[] endMatrix = new float[9];

  /** The current cropping window rectangle value while animation is running */
  public final RectF currentRect = new RectF();

  /** The current cropping window point values while animation is running */
  public final float[] currentPoints = new float[8];

  /** The current image matrix values while animation is running */
  public final float[] currentMatrix = new float[9];

  /**
   * @param imageView The image to set current cropping rect value on change.
   * @param cropOverlayView The cropping window to animate changes in its position/size
   */
  public CropAnimation(final ImageView imageView, final CropOverlayView cropOverlayView) {
    this.imageView = imageView;
    this.cropOverlayView = cropOverlayView;
    setDuration(300);
    // Keeps the last frame's transformation applied after the animation ends.
    setFillAfter(true);
    setInterpolator(new AccelerateDecelerateInterpolator());
    setAnimationListener(this);
  }

  /**
   * Set final cropping window points and image matrix values.
   *
   * @param points final cropping window points values
   * @param matrix final image matrix values
   */
  public void setEndState(final float[] points, final Matrix matrix) {

    // Copies exactly 8 floats, so points needs at least that many. The caller may reuse its array
    // afterwards.
    System.arraycopy(points, 0, endPoints, 0, 8);
    // Reads the overlay's rect at call time, so the overlay must already hold the final rect when
    // this runs.
    endRect.set(cropOverlayView.getCropWindowRect());
    matrix.getValues(endMatrix);
  }

  /**
   * Set initial cropping window points and image matrix values to the values at time of current
   * call.
   *
   * @param points current cropping window points values
   * @param matrix current image matrix values
   */
  public void setStartState(final float[] points, final Matrix matrix) {

    // Rewinds this Animation so the same instance can be started again.
    reset();
    System.arraycopy(points, 0, startPoints, 0, 8);
    startRect.set(cropOverlayView.getCropWindowRect());
    matrix.getValues(startMatrix);
  }

  @Override
  public void applyTransformation(final float interpolatedTime, final Transformation t) {

    // Reuses one RectF so no object is allocated on each frame.
    final RectF r = currentRect;

    // value = start + (end - start) * t. For example, a left edge of 100 moving to 200 at t = 0.25
    // gives 125.
    r.left = startRect.left + (endRect.left - startRect.left) * interpolatedTime;
    r.top = startRect.top + (endRect.top - startRect.top) * interpolatedTime;
    r.right = startRect.right + (endRect.right - startRect.right) * interpolatedTime;
    r.bottom = startRect.bottom + (endRect.bottom - startRect.bottom) * interpolatedTime;
    cropOverlayView.setCropWindowRect(r);

    for (int i = 0; i < currentPoints.length; i++) {
      currentPoints[i] = startPoints[i] + (endPoints[i] - startPoints[i]) * interpolatedTime;
    }
    cropOverlayView.setBounds(currentPoints, imageView.getWidth(), imageView.getHeight());

    // Matrix entries are blended one by one, rotation and skew terms included.
    for (int i = 0; i < currentMatrix.length; i++) {
      currentMatrix[i] = startMatrix[i] + (endMatrix[i] - startMatrix[i]) * interpolatedTime;
    }
    Matrix m = imageView.getImageMatrix();
    m.setValues(currentMatrix);
    imageView.setImageMatrix(m);

    // Both views are invalidated so each frame is redrawn.
    imageView.invalidate();
    cropOverlayView.invalidate();
  }

  @Override
  public void onAnimationStart(Animation animation) {}

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationEnd(Animation animation) {
    // Detaches the finished animation from the image view.
    imageView.clearAnimation();
  }
}
