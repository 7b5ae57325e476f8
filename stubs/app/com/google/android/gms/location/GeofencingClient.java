package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' location service (the on-device service is not on these
 * machines). It keeps the added geofences for the whole process, as the service does across
 * clients, and answers an INITIAL_TRIGGER_ENTER at once from the device location that Android's
 * LocationManager holds (a run sets it, e.g. with Robolectric's ShadowLocationManager). Later moves
 * are not watched. Like the service, it refuses to add geofences without the location permission
 * they need (the task fails with an ApiException).
 */
public class GeofencingClient {

    /** The service's status code of that refusal (GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION). */
    private static final int INSUFFICIENT_LOCATION_PERMISSION = 1004;

    /** Request id to the PendingIntent its transitions go to. */
    private static final Map<String, PendingIntent> GEOFENCES = new LinkedHashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps the geofences (an existing request id is replaced) and, with INITIAL_TRIGGER_ENTER,
     * sends ENTER with every geofence whose circle holds the device to the PendingIntent.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (!hasGeofencePermission()) {
            return Tasks.forException(new ApiException(new Status(INSUFFICIENT_LOCATION_PERMISSION)));
        }
        Location here = FusedLocationProviderClient.lastKnownLocation(context);
        ArrayList<String> entered = new ArrayList<>();
        synchronized (GEOFENCES) {
            for (Geofence geofence : request.getGeofences()) {
                // No count limit is kept here, whereas the service refuses more than 100 active
                // geofences per app and fails the task with status 1001
                // (GEOFENCE_TOO_MANY_GEOFENCES).
                GEOFENCES.put(geofence.getRequestId(), pendingIntent);
                // Only the ENTER bit of the initial trigger is acted on: an INITIAL_TRIGGER_DWELL
                // request sends nothing here, whereas the service sends DWELL once the device has
                // stayed inside for the geofence's loitering delay.
                if (here != null && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        && ((CircularGeofence) geofence).entersAt(here)) {
                    entered.add(geofence.getRequestId());
                }
            }
        }
        if (!entered.isEmpty()) {
            Intent event = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, entered);
            try {
                pendingIntent.send(context, 0, event);
            } catch (PendingIntent.CanceledException ignored) {
                // A cancelled PendingIntent receives nothing, as with the service.
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Fine location and, on Android 10 and later for an app targeting it, background location
     * ("Allow all the time"), as the service asks.
     */
    private boolean hasGeofencePermission() {
        boolean background = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                || granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) && background;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (GEOFENCES) {
            GEOFENCES.keySet().removeAll(requestIds);
        }
        return Tasks.forResult(null);
    }

    /** Request ids the stand-in holds, for a run to read. */
    public static List<String> getRegisteredRequestIds() {
        synchronized (GEOFENCES) {
            return new ArrayList<>(GEOFENCES.keySet());
        }
    }

    /** Drops every geofence, for a run to start clean. */
    public static void reset() {
        synchronized (GEOFENCES) {
            GEOFENCES.clear();
        }
    }
}
