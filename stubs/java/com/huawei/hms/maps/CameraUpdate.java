package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

/** Stand-in for the Huawei maps kit's camera move: a target and a zoom level. */
public final class CameraUpdate {

    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
