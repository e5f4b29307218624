package app.context;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has none at hand (network set-up, widgets,
 * device ids). Startup.start(context) sets it; until then, and after reset(), it is taken from
 * the running application.
 */
public abstract class AppContext {

    public static Context context;

    public static synchronized void init(Config config) {
        context = config.getContext();
    }

    public static synchronized void reset() {
        context = null;
    }

    /** The application context, or null when no application is running. */
    public static synchronized Context getContext() {
        if (context == null) {
            Application application = ActivityThread.currentApplication();
            if (application != null) {
                context = application;
            }
        }
        return context;
    }

    public static Context getAppContext() {
        return getContext();
    }
}
