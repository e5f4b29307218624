/*
 * Keeps registered flags in insertion order with no duplicate check; init passes the Context to
 * the store's initialize, independent of any registry instance.
 */
package app.flags;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class FlagRegistry {
    public final Collection flags = new ArrayList();
    public final Collection observers = new ArrayList();
    public final Collection pendingFlags = new ArrayList();

    public static void init(Context context) {
        FlagManager.getStore().initialize(context);
    }

    public final void register(Flag flag) {
        this.flags.add(flag);
    }

}
