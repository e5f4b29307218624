package com.huawei.hms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Huawei location kit's result: the locations of one report, oldest first. */
public class LocationResult {

    public final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations == null ? new ArrayList<Location>() : locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
