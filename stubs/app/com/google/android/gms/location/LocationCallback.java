package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location service (the on-device service is not on these
 * machines): receives the locations FusedLocationProviderClient posts.
 */
public class LocationCallback {

    /**
     * The library's callback also has onLocationAvailability, which this stub does not have.
     */
    public void onLocationResult(LocationResult result) {
    }
}
