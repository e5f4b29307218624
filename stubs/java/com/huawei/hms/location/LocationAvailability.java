package com.huawei.hms.location;

/** Stand-in for the Huawei location kit's availability report. */
public class LocationAvailability {

    public final boolean available;

    public LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
