package app.flags;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;

import config.FlagConfig;

/**
 * Where Flag values are read. Until initialize(context) has run every flag reads as its default;
 * after it, a flag reads the value stored under its name in the "app_flags" preferences, or its
 * default when none is stored.
 */
public class FlagStore {

    public static final String PREFS_NAME = "app_flags";

    public boolean initialized;
    public FlagProvider provider;

    public synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        FlagProvider preferencesProvider = new PreferencesFlagProvider();
        preferencesProvider.init(new FlagConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context));
        provider = preferencesProvider;
        initialized = true;
    }

    public Object readValue(Flag flag) {
        FlagProvider current;
        synchronized (this) {
            if (!initialized) {
                return flag.getDefaultValue();
            }
            current = provider;
        }
        return flag.retrieve(current);
    }

    /** Reads the flags from the app's own preferences, in this process. */
    public static class PreferencesFlagProvider implements FlagProvider {

        public SharedPreferences preferences;

        @Override
        public void init(FlagConfig flagConfig) {
            preferences = flagConfig.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        // A value stored under the name with another type reads as the default.
        @Override
        public boolean getBooleanFlagValue(String name, boolean defaultValue, int index) {
            try {
                return preferences.getBoolean(name, defaultValue);
            } catch (ClassCastException e) {
                return defaultValue;
            }
        }

        @Override
        public long getLongFlagValue(String name, long defaultValue, int index) {
            try {
                return preferences.getLong(name, defaultValue);
            } catch (ClassCastException e) {
                return defaultValue;
            }
        }

        @Override
        public int getIntFlagValue(String name, int defaultValue, int index) {
            try {
                return preferences.getInt(name, defaultValue);
            } catch (ClassCastException e) {
                return defaultValue;
            }
        }

        @Override
        public String getStringFlagValue(String name, String defaultValue, int index) {
            try {
                return preferences.getString(name, defaultValue);
            } catch (ClassCastException e) {
                return defaultValue;
            }
        }

        /** Not a remote service: it has no binder. */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
