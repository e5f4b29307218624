package com.huawei.hms.maps;

/** Stand-in for the Huawei maps kit's map-ready callback. */
public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
