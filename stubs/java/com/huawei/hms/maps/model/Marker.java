/*
 * Copies position, icon and snippet from MarkerOptions.
 */
package com.huawei.hms.maps.model;

/** Stand-in for a marker on a Huawei map. */
public final class Marker {

    public LatLng position;
    public final BitmapDescriptor icon;
    public final String snippet;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        snippet = options.snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
