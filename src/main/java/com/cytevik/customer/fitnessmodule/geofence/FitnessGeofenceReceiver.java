/*
 * Reads the geofence broadcast as a GeofencingEvent and hands each triggering geofence to
 * Navigator.showNotification with the check-in message. An entry that covers several registrations
 * therefore posts several notifications.
 */
package com.cytevik.customer.fitnessmodule.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.customer.utils.Navigator;
import com.cytevik.jonnylevi.R;

/**
 * Receives transitions of class geofences. On ENTER it shows a check-in notification for each
 * triggering class registration (the request id) that opens the fitness screen.
 */
public class FitnessGeofenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Null, failed, exit or dwell events and events without a triggering list end here, so
        // only entries notify.
        if (event == null || event.hasError()
                || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER
                || event.getTriggeringGeofences() == null) {
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // The request id is passed on unchanged, together with the fixed tag "class_geofence".
            Navigator.showNotification(context, FitnessHomeActivity.class,
                    context.getString(R.string.checkin_message_for_class), geofence.getRequestId(), "class_geofence");
        }
    }
}
