/*
 * Holds one process-wide FlagManager, created in the static initializer, which owns the single
 * flag registry and store; the static getters reach them through getInstance, which reads under
 * the class lock.
 */
package app.flags;

public final class FlagManager {
    public static FlagManager instance;
    public final FlagRegistry flagRegistry = new FlagRegistry();
    public final FlagStore store = new FlagStore();

    static {
        FlagManager flagManager = new FlagManager();
        synchronized(FlagManager.class) {
            instance = flagManager;
        }
    }

    public static FlagManager getInstance() {
        synchronized(FlagManager.class) {
            return instance;
        }
    }

    public static FlagRegistry getFlagRegistry() {
        return getInstance().flagRegistry;
    }

    public static FlagStore getStore() {
        return getInstance().store;
    }
}
