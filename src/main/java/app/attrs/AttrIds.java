package app.attrs;

/**
 * Holds named int constants that are read statically; being abstract, the class is not
 * instantiated on its own.
 */
public abstract class AttrIds {
    /**
     * These static final ints with literal values are compile-time constants that get inlined into
     * callers, so changing a value requires recompiling those callers.
     */
    public static final int alpha = 2130968622;
    public static final int drawerLayoutStyle = 2130969189;
    public static final int elevation = 2130969200;
    public static final int font = 2130969373;
    public static final int fontProviderAuthority = 2130969375;
    public static final int fontProviderCerts = 2130969376;
    public static final int fontProviderFetchStrategy = 2130969377;
    public static final int fontProviderFetchTimeout = 2130969378;
    public static final int fontProviderPackage = 2130969379;
    public static final int fontProviderQuery = 2130969380;
    public static final int fontStyle = 2130969382;
    public static final int fontVariationSettings = 2130969383;
    public static final int fontWeight = 2130969384;
    public static final int ttcIndex = 2130970375;
}
