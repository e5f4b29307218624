/*
 * Each chained setter fills one field Marker copies.
 */
package com.huawei.hms.maps.model;

/** Stand-in for the Huawei maps kit's marker description. */
public final class MarkerOptions {

    public LatLng position;
    public BitmapDescriptor icon;
    public String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
