/*
 * Carries a list of HwLocation objects across a Parcel, using HwLocation.CREATOR to rebuild each
 * element. Equality and hashing depend only on that list.
 */
package com.huawei.location.resp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class LocationResultInfo implements Parcelable {

    public static final Creator<LocationResultInfo> CREATOR = new Creator<LocationResultInfo>() {

        public LocationResultInfo createFromParcel(Parcel parcel) {
            return new LocationResultInfo(parcel);
        }

        @Override
        public LocationResultInfo[] newArray(int i) {
            return new LocationResultInfo[i];
        }
    };

    public List locations;

    public LocationResultInfo(Parcel parcel) {
        // Rebuilds the list with HwLocation.CREATOR. The list is null if a null list was written.
        this.locations = parcel.createTypedArrayList(HwLocation.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocationResultInfo)) {
            return false;
        }
        // Objects.equals accepts null lists, and the List.equals it calls compares elements with
        // HwLocation.equals. HwLocation does not override that, so elements match only when they
        // are the same instance.
        return Objects.equals(this.locations, ((LocationResultInfo) obj).locations);
    }

    public int hashCode() {
        return Objects.hash(this.locations);
    }

    public String toString() {
        return "LocationResult{locations=" + this.locations + "}";
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Writes the element count, then each element's writeToParcel output, which the
        // constructor reads back in that order.
        parcel.writeTypedList(this.locations);
    }

}
