package com.huawei.hms.maps;

/** Stand-in for the Huawei maps kit's map controls settings. */
public final class UiSettings {

    public boolean myLocationButtonEnabled;
    public boolean zoomControlsEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
