package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The HR server URL that last answered a request, kept so the connection settings screen can
 * store it as the company's server URL. Only the server base is kept: the part before "/DB/"
 * (for "http://h/application/hrms/DB/Include/API-V2/x.php" that is "http://h/application/hrms").
 */
public abstract class UrlPrefs {

    public static final String PREFS_NAME = "UrlPrefs";
    public static final String KEY_URL = "url";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUrl(String urlLink, Context context) {
        if (urlLink == null || context == null) {
            return;
        }
        String base = urlLink.trim();
        int dbPart = base.toLowerCase().indexOf("/db/");
        if (dbPart >= 0) {
            base = base.substring(0, dbPart);
        }
        prefs(context).edit().putString(KEY_URL, base).apply();
    }

    public static boolean hasUrl(Context context) {
        return prefs(context).contains(KEY_URL);
    }

    /** The stored server base, or null when none. */
    public static String getUrl(Context context) {
        return prefs(context).getString(KEY_URL, null);
    }

    public static void clear(Context context) {
        prefs(context).edit().remove(KEY_URL).apply();
    }
}
