/*
 * Loads typefaces, caching those read from assets.
 */
package style;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Utilities for loading and caching {@link Typeface} objects.
 *
 */
public abstract class TypefaceCache {

    public static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * A name with the "asset:" prefix is loaded from the asset path after its six prefix
     * characters and cached under the full name inside a lock; style is ignored there. A failed
     * load returns Typeface.DEFAULT without caching, so it is retried next time. Other names go to
     * Typeface.create with the style.
     */
    public static Typeface loadTypeface(Context context, String typeface, int style) {
        if (typeface != null && typeface.startsWith("asset:")) {
            synchronized (cache) {
                try {
                    if (!cache.containsKey(typeface)) {
                        Typeface t = Typeface.createFromAsset(context.getAssets(), typeface.substring(6));
                        cache.put(typeface, t);
                        return t;
                    } else {
                        return cache.get(typeface);
                    }
                } catch (Exception e) {
                    return Typeface.DEFAULT;
                }
            }
        }
        return Typeface.create(typeface, style);
    }
}
