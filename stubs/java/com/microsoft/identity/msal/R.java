package com.microsoft.identity.msal;

/**
 * Stand-in for the R class of the Microsoft authentication library. In a merged build a library's
 * R ids are the app's own ids, so each id here is the app's id of the same name.
 */
public final class R {

    public static final class id {
        public static final int parent = com.fenrevan.android.mename.R.id.parent;
    }
}
