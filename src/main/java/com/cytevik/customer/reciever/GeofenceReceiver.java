/*
 * Broadcast entry point for geofence events. Filtering happens before any work, so only error-free
 * entry events start an appointment load.
 */
package com.cytevik.customer.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.cytevik.customer.geofence.GeofenceAppointmentPresenter;

/**
 * Receives transitions of appointment geofences. On ENTER each triggering geofence's request id
 * (the appointment group id) goes to GeofenceAppointmentPresenter, which loads the appointment and
 * shows the check-in notification.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Any of these ends the broadcast with no action: a null event, an error, a transition
        // other than ENTER, or a missing trigger list. Exits and dwells therefore never reach the
        // presenter.
        if (event == null || event.hasError()
                || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER
                || event.getTriggeringGeofences() == null) {
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // Each geofence gets a new presenter and the application context, because the
            // receiver's own context is only valid during onReceive. Two geofences entered
            // together start two independent loads.
            new GeofenceAppointmentPresenter().addGeofenceCenter(geofence.getRequestId(), context.getApplicationContext());
        }
    }
}
