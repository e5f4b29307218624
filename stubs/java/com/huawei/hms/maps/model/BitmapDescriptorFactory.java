package com.huawei.hms.maps.model;

/** Stand-in for the Huawei maps kit's marker image factory. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
