package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

/** Stand-in for the Huawei maps kit's camera move factory. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
