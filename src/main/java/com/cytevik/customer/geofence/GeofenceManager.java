/*
 * Registers one circular geofence around a center taken from intent extras, and removes geofences
 * by request ID. A single shared instance holds the last center's ID, coordinates and a fitness
 * flag. Each createGeofence call overwrites them, then builds the fence and submits it to the Play
 * Services geofencing client. The flag chooses which broadcast receiver gets transitions. The
 * fence is added only if location permission is granted and location services are on, and the
 * outcome is reported to logs and analytics.
 */
package com.cytevik.customer.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.cytevik.customer.fitnessmodule.geofence.FitnessGeofenceReceiver;
import com.cytevik.customer.fitnessmodule.utils.DebugLogger;
import com.cytevik.customer.reciever.GeofenceReceiver;
import com.cytevik.customer.utils.AnalyticsEvents;
import com.cytevik.customer.utils.AnalyticsTracker;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.CrashLogs;
import com.cytevik.jonnylevi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class contains logic for creating and removing Geofences
 */
@Deprecated
public class GeofenceManager {
    private static final String TAG = GeofenceManager.class.getSimpleName();

    /**
     * This is a lazily created singleton. The double-checked lock in getInstance ensures at most
     * one instance is built.
     */
    private static GeofenceManager instance;
    private static final Object instanceLock = new Object();
    private Boolean isFitnessGeofence = false;
    private PendingIntent geofencePendingIntent;
    private GeofencingClient geofencingClient;

    /**
     * The list is recreated by each createGeofence call and holds at most one geofence.
     */
    private ArrayList<Geofence> geofences;


    private String appointmentGroupId;
    private String centerLatitude;
    private String centerLongitude;

    public static GeofenceManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new GeofenceManager();
            }
        }
        return instance;
    }

    public void createGeofence(Context context, Intent intent) {

        DebugLogger.INSTANCE.log(GeofenceManager.class.getSimpleName(), "Geofence created");

        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // A class_registration_id extra marks a fitness fence, and its int value becomes
                // the request ID as a string. Otherwise appointment_group_id is used as the
                // request ID.
                if (bundle.getInt("class_registration_id", -1) != -1) {
                    isFitnessGeofence = true;
                    appointmentGroupId = String.valueOf(bundle.getInt("class_registration_id"));
                } else {
                    isFitnessGeofence = false;
                    appointmentGroupId = bundle.getString("appointment_group_id");
                }
                // Without an intent or extras, the previous call's ID, coordinates and flag stay
                // in place and are reused.
                centerLatitude = bundle.getString("center_latitude");
                centerLongitude = bundle.getString("center_longitude");
            }
        }

        CrashLogs.ErrorReporter.getInstance().logWithExtras(String.format("Creating Geofence, Lat: %1$s, Long: %2$s", centerLatitude, centerLongitude), "Geo Fence", null, null);

        // The list is reset before building so the request holds only this call's fence.
        geofencePendingIntent = null;
        geofences = new ArrayList<>();
        geofencingClient = getGeofencingClient(context);
        // The build must come before the add, since addGeofences does nothing when the list is
        // empty.
        buildGeofence();
        addGeofences(context);
    }

    private GeofencingClient getGeofencingClient(Context context) {

        // The client is created once from the first context and is shared by both creating and
        // removing fences.
        if (geofencingClient == null) {
            synchronized (instanceLock) {
                if (geofencingClient == null) {
                    geofencingClient = LocationServices.getGeofencingClient(context);
                }
            }
        }

        return geofencingClient;
    }

    private void addGeofences(final Context context) {

        if (geofences != null && geofences.size() > 0) {
                // When permission is missing or location is off, the fence is dropped without any
                // log or analytics event.
                if (AppUtils.hasLocationPermission(context) && AppUtils.isLocationServicesEnabled(context)) {
                    try {
                        // The success and failure listeners run asynchronously, while the catch
                        // handles only exceptions thrown when the call is made.
                        geofencingClient.addGeofences(buildGeofencingRequest(), createPendingIntent(context))
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        onGeofenceAdded(context, aVoid);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                onGeofenceFailed(context, e);
                            }
                        });
                    } catch (Exception ex) {
                        // Only exceptions that carry a message are logged.
                        if(ex.getLocalizedMessage() != null) {
                            CrashLogs.ErrorReporter.getInstance().log(ex.getLocalizedMessage(), "Geo Fence");
                        }
                    }
                }
        }
    }

    private static void onGeofenceAdded(Context context, Void aVoid) {

        String logMsg = context.getString(R.string.log_geofence_added);
        Log.d(TAG, logMsg);
        //Report logs
        CrashLogs.ErrorReporter.getInstance().logWithExtras(logMsg, "Geo Fence", null, null);
        //Analytics
        HashMap<String, String> map = new HashMap<>();
        map.put("status", "success");
        // Success and failure share one analytics event and differ only in the status value.
        AnalyticsTracker.track(AnalyticsEvents.Checkin.GEOFENCE_ADDED_STATUS, map);
    }

    private static void onGeofenceFailed(Context context, Exception e) {

        String logMsg = context.getString(R.string.log_geofence_failed);
        Log.d(TAG, logMsg);
        //Report logs
        CrashLogs.ErrorReporter.getInstance().log(logMsg, "Geo Fence");
        //Analytics
        HashMap<String, String> map = new HashMap<>();
        map.put("status", "failure");
        AnalyticsTracker.track(AnalyticsEvents.Checkin.GEOFENCE_ADDED_STATUS, map);
    }

    /**
     * Removes the geofence whose request ID equals the given value; createGeofence uses the group
     * or registration ID as request ID.
     */
    public void removeGeofence(Context context,  String appointmentId) {
        List<String> geoFencesToRemove = new ArrayList<>();
        geoFencesToRemove.add(appointmentId);
        getGeofencingClient(context).removeGeofences(geoFencesToRemove);
    }

    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside the circle when the fence is added
        // gets an ENTER event right away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }

    private PendingIntent createPendingIntent(Context context) {

        // Transitions go to FitnessGeofenceReceiver for fitness fences and to GeofenceReceiver
        // otherwise.
        Intent intent = new Intent(context,
                ((isFitnessGeofence)? FitnessGeofenceReceiver.class:GeofenceReceiver.class));

        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        } else {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the existing broadcast PendingIntent
            // for the same receiver and updates its extras.
            return PendingIntent.getBroadcast(context , 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private void buildGeofence() {

        // Empty or missing coordinates build no fence. Non-numeric ones make Double.valueOf throw
        // NumberFormatException out of createGeofence.
        if (!TextUtils.isEmpty(centerLatitude) && !TextUtils.isEmpty(centerLongitude)) {

            // The Geofence API takes this radius in meters.
            float geofenceRadius = 100;
            CrashLogs.ErrorReporter.getInstance().logWithExtras(String.format("Creating Geofence with Lat: %1$s, Long: %2$s, Radius: %3$s"
                    , centerLatitude, centerLongitude, geofenceRadius), "Geo Fence", null, null);

            // Adding a geofence with an existing request id replaces the earlier one. It never
            // expires, and DWELL fires after 1000 ms inside the circle.
            geofences.add(new Geofence.Builder()
                    .setRequestId(appointmentGroupId)
                    .setCircularRegion(Double.valueOf(centerLatitude),
                            Double.valueOf(centerLongitude),
                            geofenceRadius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setLoiteringDelay(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT |
                            Geofence.GEOFENCE_TRANSITION_DWELL)
                    .build());

        }
    }
}
