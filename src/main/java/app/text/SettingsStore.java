/*
 * Saves AppSettings in the default SharedPreferences under a caller-chosen key, as Gson JSON
 * passed through TextCipher.encrypt, and loads it back. load also accepts a stored value that is
 * plain JSON.
 */
package app.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import app.util2.TextCipher;

public abstract class SettingsStore {

    /**
     * A key with no stored value gives a fresh all-default AppSettings. If decryption throws or
     * returns empty text, the raw stored string is parsed as JSON instead; if that fails too, the
     * Gson exception reaches the caller.
     */
    public static AppSettings load(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String appSettingsJson = preferences.getString(key, null);
        AppSettings appSettings = new AppSettings();
        if (appSettingsJson != null) {
            String decrypted = "";
            try {
                decrypted = TextCipher.decrypt(appSettingsJson);
            } catch (Exception e) {
                // Not encrypted; the stored value is parsed as plain JSON below
            }
            if (decrypted.isEmpty()) {
                appSettings = new Gson().fromJson(appSettingsJson, AppSettings.class);
            } else {
                appSettings = new Gson().fromJson(decrypted, AppSettings.class);
            }
        }

        return appSettings;
    }

    public static void save(Context context, String key, AppSettings appSettings) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        String normalJson = new Gson().toJson(appSettings);
        String encrypted = TextCipher.encrypt(normalJson);
        editor.putString(key, encrypted);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after sees the new value.
        editor.apply();
    }
}
