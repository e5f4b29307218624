/*
 * Caches, per style resource id, the resource ids held in that style's typed-array resource, so
 * views can look up a theme attribute by index. A lazily created singleton holds the cache;
 * getAttrId reads an entry, loading and storing the array on a miss, and returns 0 when no array
 * is available. resolveStyleId reads the v_styleId attribute from a view's attributes to choose
 * which style to query. The listener methods and types have empty bodies.
 */
package app.theme;

import resources.ThemableAttrs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;

public class ThemeStyleCache {

    public volatile static ThemeStyleCache instance;
    public int defaultStyleId;
    public SparseArray styleCache = new SparseArray();
    public Context context;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static ThemeStyleCache getInstance() {
        if (instance == null) {
            synchronized (ThemeStyleCache.class) {
                if (instance == null) {
                    instance = new ThemeStyleCache();
                }
            }
        }
        return instance;
    }

    public static int resolveStyleId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, ThemableAttrs.ThemableView, defStyleAttr, defStyleRes);
        int styledId = array.getResourceId(ThemableAttrs.ThemableView_v_styleId, 0);
        array.recycle();
        return styledId;
    }

    public void addListener(ThemeListener listener) {

    }

    public void removeListener(ThemeListener listener) {

    }

    public int getDefaultAttrId(int index) {
        return getAttrId(defaultStyleId, index);
    }

    public int getAttrId(int viewStyleId, int index) {
        int[] attrs = getCachedAttrs(viewStyleId);
        // With no context, loadAttrs returns null and this yields 0 for any index.
        return attrs == null ? 0 : attrs[index];
    }

    public final int[] getCachedAttrs(int viewStyleId) {
        if (styleCache == null) {
            return null;
        }
        int[] reply = (int[]) styleCache.get(viewStyleId);
        if (reply == null) {
            reply = loadAttrs(context, viewStyleId);
            styleCache.put(viewStyleId, reply);
        }
        return reply;
    }

    /**
     * Each element of the typed array is read as a resource id, with 0 where an element has none.
     */
    public final int[] loadAttrs(Context context, int viewStyleId) {
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        TypedArray array = resources.obtainTypedArray(viewStyleId);
        int count = array.length();
        int[] reply = new int[count];
        for (int i = 0; i < count; i++) {
            reply[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return reply;
    }

    public abstract static class ThemeListenerAdapter {
    }

    public interface ThemeListener {
    }
}
