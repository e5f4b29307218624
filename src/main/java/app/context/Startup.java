/*
 * Initialises the app context from a Config, building one from a Context when only that is given;
 * apply sets the Tracker flag before calling AppContext.init.
 */
package app.context;

import android.content.Context;

public abstract class Startup {
    public static void start(Context context) {
        start(new Config.Builder(context).build());
    }

    public static void start(Config config) {
        // This path always starts with tracking disabled.
        apply(config, false);
    }

    public static void setEnabled(boolean isEnabled) {
        Tracker.setEnabled(isEnabled);
    }

    public static void reset() {
        AppContext.reset();
    }

    public static void apply(Config config, boolean isEnabled) {
        setEnabled(isEnabled);
        AppContext.init(config);
    }
}
