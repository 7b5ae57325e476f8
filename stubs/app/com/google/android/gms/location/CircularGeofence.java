/*
 * Holds a built geofence; entersAt decides ENTER by straight-line distance to the centre, and only
 * the request id can be read back.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location service (the on-device service is not on these
 * machines): the geofence Geofence.Builder builds; a bare one (request id only) is what a
 * GeofencingEvent hands back.
 */
final class CircularGeofence implements Geofence {

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    /** True when the geofence watches ENTER and its circle holds the location. */
    boolean entersAt(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return (transitionTypes & GEOFENCE_TRANSITION_ENTER) != 0 && distance[0] <= radius;
    }
}
