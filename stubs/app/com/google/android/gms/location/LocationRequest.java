package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location service (the on-device service is not on these
 * machines): the update settings. FusedLocationProviderClient answers once whatever they are, so
 * the setters keep nothing.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    /**
     * Any count is taken here, whereas the library rejects a count below 1 with an
     * IllegalArgumentException.
     */
    public LocationRequest setNumUpdates(int numUpdates) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
