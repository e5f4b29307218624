/*
 * Resolves theme color attributes to color ints, falling back to a caller-supplied color, and
 * converts dp to whole pixels. Every getColor... method delegates to resolveColor with one
 * framework attribute.
 */
package style;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Theme utilities, such as resolving colors and dp-to-px conversions.
 *
 */
public abstract class ThemeUtils {

    /**
     * One TypedValue shared by all resolveColor calls and overwritten on each one.
     */
    public static TypedValue tempValue;

    public static int resolveColor(Context context, int attrResId,
                                   int fallbackColor) {
        if (tempValue == null) {
            tempValue = new TypedValue();
        }
        try {
            Resources.Theme theme = context.getTheme();
            if (theme == null) return fallbackColor;
            // With references resolved, inline values of any int type, including the color types,
            // are returned from data. A string value is looked up as a color resource by its
            // resourceId. Any other type or any exception yields fallbackColor.
            if (theme.resolveAttribute(attrResId, tempValue, true)) {
                if (tempValue.type >= TypedValue.TYPE_FIRST_INT &&
                        tempValue.type <= TypedValue.TYPE_LAST_INT) {
                    return tempValue.data;
                } else if (tempValue.type == TypedValue.TYPE_STRING) {
                    return context.getResources().getColor(tempValue.resourceId);
                }
            }
        } catch (Exception ignored) {
        }
        return fallbackColor;
    }

    public static int getColorAccent(Context context, int fallbackColor) {
        return resolveColor(context, android.R.attr.colorAccent, fallbackColor);
    }

    public static int getColorControlActivated(Context context, int fallbackColor) {
        return resolveColor(context, android.R.attr.colorControlActivated, fallbackColor);
    }


    public static int getColorControlHighlight(Context context, int fallbackColor) {
        return resolveColor(context, android.R.attr.colorControlHighlight, fallbackColor);
    }

    public static int getColorControlNormal(Context context, int fallbackColor) {
        return resolveColor(context, android.R.attr.colorControlNormal, fallbackColor);
    }

    public static int getColorPrimary(Context context, int fallbackColor) {
        return resolveColor(context, android.R.attr.colorPrimary, fallbackColor);
    }

    /**
     * The argument is a dp value despite its name; adding 0.5 before the cast rounds, so 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, int pixels) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pixels, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getTypeAt(TypedArray sa, int i) {
        return sa.getType(i);
    }
}
