package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

/**
 * Stand-in for Google Places' place picker result reader. There is no picker screen here: the
 * result intent's extras "place_name", "place_address" and "attributions" are read back.
 */
public final class PlacePicker {

    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_ADDRESS = "place_address";
    public static final String EXTRA_ATTRIBUTIONS = "attributions";

    private PlacePicker() {
    }

    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra(EXTRA_NAME);
        final String address = intent.getStringExtra(EXTRA_ADDRESS);
        return new Place() {
            @Override
            public CharSequence getName() {
                return name == null ? "" : name;
            }

            @Override
            public CharSequence getAddress() {
                return address == null ? "" : address;
            }
        };
    }

    /** The attributions to show with the place, or null. */
    public static String getAttributions(Intent intent) {
        return intent.getStringExtra(EXTRA_ATTRIBUTIONS);
    }
}
