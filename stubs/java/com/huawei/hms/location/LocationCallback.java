package com.huawei.hms.location;

/** Stand-in for the Huawei location kit's callback; both reports do nothing unless overridden. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
