/*
 * Declares the geofence and its builder, whose build throws only for a missing request id; Play
 * services' builder also rejects an unset region or unset transition types.
 */
package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location service (the on-device service is not on these
 * machines): a geofence, a circle watched for the given transitions.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Expiry is not modelled: the stand-in keeps a geofence until it is removed. */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /** Dwell is not modelled: only the initial ENTER is fired. */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            return new CircularGeofence(requestId, latitude, longitude, radius, transitionTypes);
        }
    }
}
