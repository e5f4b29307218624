package com.huawei.hms.maps;

/**
 * Stand-in for the R class of the Huawei maps library. In a merged build a library's R ids are the
 * app's own ids, so each id here is the app's id of the same name.
 */
public final class R {

    public static final class id {
        public static final int divider = com.fenrevan.android.mename.R.id.divider;
    }
}
