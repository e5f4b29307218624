/*
 * Defines typed flags that each carry an index, a name and a default value, and that add
 * themselves to the shared registry held by FlagManager the moment they are constructed. Reading
 * goes two ways: getValue hands the flag to FlagManager's store, while retrieve asks a
 * FlagProvider for the value by name, default and index. Each subclass fixes the value type, casts
 * the stored default back to it, and returns that default whenever the provider call throws
 * RemoteException. The static factories are the typed entry points; since construction registers,
 * creating the same flag twice puts two entries in the registry.
 */
package app.flags;

import android.os.RemoteException;

public abstract class Flag {

    public final int index;
    public final String flagName;
    public final Object defaultValue;

    public Flag(int index, String flagName, Object defaultValue) {
        this.index = index;
        this.flagName = flagName;
        this.defaultValue = defaultValue;
        // Runs before any subclass constructor body; the subclasses do nothing after super, so the
        // registry never receives a half-built flag.
        FlagManager.getFlagRegistry().register(this);
    }

    /**
     * The boxed default must not be null: readFlag casts it to Boolean and unboxes it into the
     * provider's boolean parameter, which throws a NullPointerException that the RemoteException
     * handler does not catch.
     */
    public static BooleanFlag newBooleanFlag(int index, String name, Boolean defaultValue) {
        return new BooleanFlag(index, name, defaultValue);
    }

    public static IntFlag newIntFlag(int index, String name, int defaultValue) {
        return new IntFlag(index, name, defaultValue);
    }

    public static LongFlag newLongFlag(int index, String name, long defaultValue) {
        return new LongFlag(index, name, defaultValue);
    }

    public static StringFlag newStringFlag(int index, String name, String defaultValue) {
        return new StringFlag(index, name, defaultValue);
    }

    public Object getValue() {
        return FlagManager.getStore().readValue(this);
    }

    public abstract Object retrieve(FlagProvider provider);

    public final String getFlagName() {
        return flagName;
    }

    public final Object getDefaultValue() {
        return defaultValue;
    }

    public final int getIndex() {
        return index;
    }

    public static class StringFlag extends Flag {

        public StringFlag(int index, String name, String defaultValue) {
            super(index, name, defaultValue);
        }

        public final String readFlag(FlagProvider provider) {
            try {
                // A null default is passed through unchanged, so a String flag may default to
                // null; only RemoteException falls back to the default, and other exceptions
                // propagate to the caller.
                return provider.getStringFlagValue(getFlagName(), (String) getDefaultValue(), getIndex());
            } catch (RemoteException e) {
                return (String) getDefaultValue();
            }
        }

        @Override
        public final Object retrieve(FlagProvider provider) {
            return readFlag(provider);
        }
    }

    public static class LongFlag extends Flag {

        public LongFlag(int index, String name, Long defaultValue) {
            super(index, name, defaultValue);
        }

        public final Long readFlag(FlagProvider provider) {
            try {
                return provider.getLongFlagValue(getFlagName(), (Long) getDefaultValue(), getIndex());
            } catch (RemoteException e) {
                return (Long) getDefaultValue();
            }
        }

        @Override
        public final Object retrieve(FlagProvider provider) {
            return readFlag(provider);
        }
    }

    public static class IntFlag extends Flag {

        public IntFlag(int index, String name, Integer defaultValue) {
            super(index, name, defaultValue);
        }

        public final Integer readFlag(FlagProvider provider) {
            try {
                return provider.getIntFlagValue(getFlagName(), (Integer) getDefaultValue(), getIndex());
            } catch (RemoteException e) {
                return (Integer) getDefaultValue();
            }
        }

        @Override
        public final Object retrieve(FlagProvider provider) {
            return readFlag(provider);
        }
    }

    public static class BooleanFlag extends Flag {

        public BooleanFlag(int index, String name, Boolean defaultValue) {
            super(index, name, defaultValue);
        }

        public final Boolean readFlag(FlagProvider provider) {
            try {
                return provider.getBooleanFlagValue(getFlagName(), (Boolean) getDefaultValue(), getIndex());
            } catch (RemoteException e) {
                return (Boolean) getDefaultValue();
            }
        }

        @Override
        public final Object retrieve(FlagProvider provider) {
            return readFlag(provider);
        }
    }
}
