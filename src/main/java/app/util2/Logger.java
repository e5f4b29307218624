/*
 * Gives the other utilities static logging calls that take a tag and a message. Callers still
 * build their message strings, but nothing is recorded.
 */
package app.util2;

// logging is switched off; every call is a no-op
public abstract class Logger {

    public static void info(String tag, String message) {}

    public static void warning(String tag, String message) {}

    public static void debug(String tag, String message) {}

    public static void error(String tag, String message) {}

    public static void verbose(String tag, String message) {}

    public static void d(String tag, Object message) {}

    public static void w(String tag, String message) {}
}
