/*
 * Blends two ARGB colors channel by channel and rescales a color's alpha, keeping its RGB bits.
 */
package style;

import android.graphics.Color;

/**
 * Utility methods for working with {@link android.graphics.Color} values.
 *
 */
public abstract class ColorUtils {

    /**
     * Identical colors and ratios of exactly 0 or 1 return an input unchanged; otherwise each
     * channel is interpolated on its own.
     */
    public static int blendColors(
            int color1, int color2, float ratio) {
        if (color1 == color2) {
            return color2;
        }
        if (ratio == 0f) {
            return color1;
        } else if (ratio == 1f) {
            return color2;
        }
        final int a = interpolateChannel(Color.alpha(color1), Color.alpha(color2), ratio);
        final int r = interpolateChannel(Color.red(color1), Color.red(color2), ratio);
        final int g = interpolateChannel(Color.green(color1), Color.green(color2), ratio);
        final int b = interpolateChannel(Color.blue(color1), Color.blue(color2), ratio);
        return Color.argb(a, r, g, b);
    }

    /**
     * Scales the existing alpha rather than replacing it: alpha 255 with 0.5 gives
     * Math.round(127.5) = 128.
     */
    public static int withAlpha(int color, float alpha) {
        final int a = Math.round(Color.alpha(color) * alpha);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    public static int interpolateChannel(int a, int b, float ratio) {
        // Linear step rounded to the nearest int: from 0 to 255 at ratio 0.5 gives 128.
        return Math.round(a + (b - a) * ratio);
    }
}
