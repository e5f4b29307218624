package com.huawei.hms.location;

import android.app.Activity;

/** Stand-in for the Huawei location kit's entry point. */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
