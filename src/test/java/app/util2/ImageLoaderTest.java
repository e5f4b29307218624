package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.fenrevan.android.mename.bean.CircleTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The circle that ImageLoader's circle() cuts a photo to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ImageLoaderTest {

    @Test
    public void aWidePhotoIsCutToACircleFromItsCentreInItsOwnConfig() {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565);
        Bitmap circle = new CircleTransform().transform(photo);
        assertEquals(200, circle.getWidth());
        assertEquals(200, circle.getHeight());
        assertEquals(Bitmap.Config.RGB_565, circle.getConfig());
        // the photo is recycled once cropped; its config is read from the live crop, not from it
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bitmap")) {
            assertTrue(item.msg, !item.msg.contains("recycle()'d"));
        }
    }
}
