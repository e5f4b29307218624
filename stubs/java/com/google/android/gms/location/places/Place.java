package com.google.android.gms.location.places;

/** Stand-in for Google Places' place: a name and an address. */
public interface Place {

    CharSequence getName();

    CharSequence getAddress();
}
