package app.context;

/**
 * Whether usage tracking is on for this run of the app (Startup turns it off when it starts).
 */
public abstract class Tracker {

    public static volatile boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
