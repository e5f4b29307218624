package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenrevan.android.mename.bean.CircleTransform;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.context.AppContext;

/**
 * The app's one image loader, for employee photos from the HR server. Two ways in:
 * <ul>
 * <li>Volley style: get / load / display / loadImage(url, listener) fetch a bitmap into a memory
 * cache and hand it to a listener, usually getImageListener(view, defaultImage, errorImage),
 * which shows the default image while loading and the error image on failure.</li>
 * <li>Request style: load(url) gives a {@link Request} that sizes and crops the image to its
 * view, shows a placeholder and an error image and tells an {@link ImageLoadCallback} (backed by
 * Picasso).</li>
 * </ul>
 * One instance serves the whole app; it is made with the application context.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    public static ImageLoader instance;

    public final Context context;
    public Picasso picasso;

    public ImageLoader(Context context, RequestQueue queue, ImageCache cache) {
        super(queue, cache);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            Context context = AppContext.getContext();
            instance = new ImageLoader(context, Volley.newRequestQueue(context), new BitmapCache());
        }
        return instance;
    }

    public static ImageLoader getLoader() {
        return getInstance();
    }

    public static ImageLoader instance() {
        return getInstance();
    }

    public void display(String url, ImageListener listener) {
        get(url, listener);
    }

    public void load(String url, ImageListener listener) {
        get(url, listener);
    }

    public void loadImage(String url, ImageListener listener) {
        get(url, listener);
    }

    public synchronized Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(context).build();
        }
        return picasso;
    }

    /** Starts a request for the image at url (null or "" loads nothing and shows the placeholder). */
    public Request load(String url) {
        return new Request(getPicasso().load(url == null || url.trim().isEmpty() ? null : url));
    }

    /** Memory cache of the Volley-style loads, an eighth of the memory the app may use. */
    public static class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {

        public BitmapCache() {
            super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        public int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    /** One image request; each option returns the request, into(...) starts it. */
    public static class Request {

        public final RequestCreator creator;
        public boolean fitted;
        public boolean cropped;

        public Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** Resizes the image to the size of its view (once the view is laid out). */
        public Request fit() {
            if (!fitted) {
                creator.fit();
                fitted = true;
            }
            return this;
        }

        /** Scales the image to fill its view and crops what is outside (fits it first). */
        public Request centerCrop() {
            fit();
            if (!cropped) {
                creator.centerCrop();
                cropped = true;
            }
            return this;
        }

        public Request crop() {
            return centerCrop();
        }

        /** The usual settings of a photo: it fills its view, cropped at the centre. */
        public Request configure() {
            return centerCrop();
        }

        /** Always fetches the image again: no memory cache, no HTTP cache. */
        public Request noCache() {
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
            return this;
        }

        /** Shows the image cut to a circle. */
        public Request circle() {
            creator.transform(new CircleTransform());
            return this;
        }

        public Request placeholder(int drawableId) {
            creator.placeholder(drawableId);
            return this;
        }

        public Request error(int drawableId) {
            creator.error(drawableId);
            return this;
        }

        public void into(ImageView view) {
            creator.into(view);
        }

        public void into(ImageView view, ImageLoadCallback callback) {
            creator.into(view, callback);
        }
    }
}
