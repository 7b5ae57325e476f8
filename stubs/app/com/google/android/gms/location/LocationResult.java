package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Stand-in for Google Play services' location service (the on-device service is not on these
 * machines): the locations of one update, oldest first.
 */
public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    /**
     * The library also offers getLastLocation, the newest location or null, which this stub does
     * not have.
     */
    public List<Location> getLocations() {
        return locations;
    }
}
