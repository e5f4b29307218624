/*
 * Holds two static int constants that other code can read as resource identifiers.
 */
package app.res;

public abstract class ResourceIds {
    public static final int hwpush_trans_activity = 2131493107;
    public static final int activity_endisable_service = 2131492898;
}
