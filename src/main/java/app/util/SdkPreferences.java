/*
 * Gives one lazily created, process-wide SharedPreferences file named "ucs.sdk", with typed get
 * and put helpers that take the key first and the Context last. On Android 7.0 and later the file
 * is placed in device-protected storage, which can be read before the user unlocks the device.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public abstract class SdkPreferences {
    public static SharedPreferences prefs;

    /**
     * Synchronized so that concurrent first calls create only one instance. Once it is cached, the
     * context passed in later is ignored.
     */
    public static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context = context.createDeviceProtectedStorageContext();
                prefs = context.getSharedPreferences("ucs.sdk", Context.MODE_PRIVATE);
            } else {
                // The application context is used so the cached preferences do not keep a
                // reference to an activity.
                context = context.getApplicationContext();
                prefs = context.getSharedPreferences("ucs.sdk", Context.MODE_PRIVATE);
            }
        }

        return prefs;
    }

    public static int getInt2(String key, int defaultValue, Context context) {
        return SdkPreferences.getPrefs(context).getInt(key, defaultValue);
    }

    public static long getLong2(String key, long defaultValue, Context context) {
        return SdkPreferences.getPrefs(context).getLong(key, defaultValue);
    }

    public static String getString2(String key, String defaultValue, Context context) {
        return SdkPreferences.getPrefs(context).getString(key, defaultValue);
    }

    public static void putInt2(String key, int value, Context context) {
        // apply() updates memory at once and writes to disk in the background without reporting
        // whether the write worked.
        SdkPreferences.getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong2(String key, long value, Context context) {
        SdkPreferences.getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void putString2(String key, String value, Context context) {
        SdkPreferences.getPrefs(context).edit().putString(key, value).apply();
    }
}
