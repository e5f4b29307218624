/*
 * Wraps an android.location.Location so it can cross a Parcel. The constructor must read fields in
 * exactly the order writeToParcel writes them: provider, time, elapsed nanos, one byte, latitude,
 * longitude, altitude, speed, bearing, accuracy, three accuracy floats on API 26+ only, then the
 * extras bundle. Any field added to one side must be added to the other at the same position.
 */
package com.huawei.location.resp;

import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class HwLocation implements Parcelable {

    public static final Creator<HwLocation> CREATOR = new Creator<HwLocation>() {

        public HwLocation createFromParcel(Parcel parcel) {
            return new HwLocation(parcel);
        }

        @Override
        public HwLocation[] newArray(int i) {
            return new HwLocation[i];
        }
    };

    public Location location;

    public HwLocation(Parcel parcel) {
        // The field is always null at this point, so a fresh Location is built from the provider
        // string read first.
        if (this.location == null) {
            this.location = new Location(parcel.readString());
        }

        this.location.setTime(parcel.readLong());
        this.location.setElapsedRealtimeNanos(parcel.readLong());
        // flag byte is read but not applied
        parcel.readByte();
        this.location.setLatitude(parcel.readDouble());
        this.location.setLongitude(parcel.readDouble());
        this.location.setAltitude(parcel.readDouble());
        this.location.setSpeed(parcel.readFloat());
        this.location.setBearing(parcel.readFloat());
        this.location.setAccuracy(parcel.readFloat());
        // These three floats are read only on API 26+, matching the same check in writeToParcel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.location.setVerticalAccuracyMeters(parcel.readFloat());
            this.location.setSpeedAccuracyMetersPerSecond(parcel.readFloat());
            this.location.setBearingAccuracyDegrees(parcel.readFloat());
        }
        // Bundle values are unparcelled with this class's loader.
        this.location.setExtras(parcel.readBundle(HwLocation.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // When location is null, nothing at all is written.
        if (this.location != null) {
            String provider = this.location.getProvider();
            String str = "";
            // A null provider is written as an empty string, so a reader gets "" rather than null.
            if (provider == null) {
                provider = str;
            }
            parcel.writeString(provider);
            parcel.writeLong(this.location.getTime());
            parcel.writeLong(this.location.getElapsedRealtimeNanos());
            // Placeholder byte that the constructor reads and skips.
            parcel.writeByte((byte) 0);
            parcel.writeDouble(this.location.getLatitude());
            parcel.writeDouble(this.location.getLongitude());
            parcel.writeDouble(this.location.getAltitude());
            parcel.writeFloat(this.location.getSpeed());
            parcel.writeFloat(this.location.getBearing());
            parcel.writeFloat(this.location.getAccuracy());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                parcel.writeFloat(this.location.getVerticalAccuracyMeters());
                parcel.writeFloat(this.location.getSpeedAccuracyMetersPerSecond());
                parcel.writeFloat(this.location.getBearingAccuracyDegrees());
            }

            parcel.writeBundle(this.location.getExtras());

        }

    }

}
