package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Google Play services' location service (the on-device service is not on these
 * machines): hands out the stand-in clients. An Activity is a Context, so one overload serves both.
 */
public class LocationServices {

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
