package flags;

/**
 * App-wide state flags. active: the app's home is up and running; the splash screen clears it
 * when the app starts again.
 */
public abstract class AppFlags {

    public static boolean active;
}
