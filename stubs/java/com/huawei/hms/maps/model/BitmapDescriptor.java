package com.huawei.hms.maps.model;

/** Stand-in for the Huawei maps kit's marker image: the default marker in a hue (0..360). */
public final class BitmapDescriptor {

    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
