/*
 * Plain holder with Google-style defaults; each setter stores its value and returns this for
 * chaining.
 */
package com.huawei.hms.location;

/** Stand-in for the Huawei location kit's request: how often, and how precisely, to report. */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    public long interval = 3600000L;
    public long fastestInterval = 600000L;
    public int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
