package com.fenrevan.android.mename;

/**
 * The build's constants, as an Android build generates them; the Maven build writes none, so
 * this file holds the one the code reads.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fenrevan.android.mename";
}
