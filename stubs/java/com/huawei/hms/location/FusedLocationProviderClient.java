package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Huawei location kit's fused client, built on Android's LocationManager: the
 * GPS provider for high accuracy and the network provider otherwise (whichever of them is on).
 * Each fix is reported to the callback as a one-location LocationResult, on the given looper; a
 * provider turned on or off is reported as a LocationAvailability. Without the location
 * permission, requestLocationUpdates throws SecurityException.
 */
public class FusedLocationProviderClient {

    public final Context context;

    public final LocationManager locationManager;

    public final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The providers that the device has, in the order the request's priority prefers them. */
    public List<String> providersFor(LocationRequest request) {
        List<String> providers = new ArrayList<>();
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        List<String> on = new ArrayList<>();
        for (String provider : providers) {
            if (locationManager.getAllProviders().contains(provider)) {
                on.add(provider);
            }
        }
        return on;
    }

    /**
     * Here this returns nothing, while the Huawei client returns a Task<Void> that reports the
     * request's outcome. It also ignores fastestInterval and asks each provider for updates with a
     * minimum distance of zero.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(isAnyProviderOn()));
            }
        };
        listeners.put(callback, listener);
        Looper target = looper != null ? looper : Looper.getMainLooper();
        boolean anyOn = false;
        for (String provider : providersFor(request)) {
            locationManager.requestLocationUpdates(provider, Math.max(0, request.interval), 0f, listener, target);
            anyOn |= locationManager.isProviderEnabled(provider);
        }
        final LocationAvailability availability = new LocationAvailability(anyOn);
        new Handler(target).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationAvailability(availability);
            }
        });
    }

    /**
     * This returns nothing, unlike the Huawei client, which returns a Task<Void>.
     */
    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private boolean isAnyProviderOn() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
