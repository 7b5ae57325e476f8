/*
 * Serves both calls from LocationManager's last known fix; requestLocationUpdates ignores its
 * LocationRequest, unlike Play services, which paces repeated updates by its interval and
 * priority.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Stand-in for Google Play services' location service (the on-device service is not on these
 * machines): answers from the last known location of Android's LocationManager (GPS first, then
 * network), which a run sets, e.g. with Robolectric's ShadowLocationManager.
 */
public class FusedLocationProviderClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The device's last known location, or null when there is none (or no permission). */
    static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnownLocation(context));
    }

    /**
     * Posts one LocationResult with the current location to the callback on the looper (the
     * caller's when null). Nothing is posted while no location is known.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final Location location = lastKnownLocation(context);
        if (location != null) {
            Handler handler = looper != null ? new Handler(looper)
                    : Looper.myLooper() != null ? new Handler(Looper.myLooper()) : mainHandler;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            });
        }
        return Tasks.forResult(null);
    }
}
