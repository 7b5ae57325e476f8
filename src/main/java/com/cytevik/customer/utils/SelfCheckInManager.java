/*
 * appointmentGroupId marks the watched group, and context is the application context later used to
 * remove its geofence. start first ends any earlier watch through stop, then passes the center's
 * coordinates as string extras to GeofenceManager. When automatic check-in is on, it also asks the
 * fused provider once for the last known location. The radius test runs in the success callback,
 * so SelfCheckinEvent is posted asynchronously and at most once per start.
 */
package com.cytevik.customer.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.cytevik.customer.events.SelfCheckinEvent;
import com.cytevik.customer.geofence.GeofenceManager;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.Center;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the center of the appointment whose self check-in has opened: registers its geofence
 * and, with automatic check-in on, posts SelfCheckinEvent when the device is already within the
 * center's radius. One shared instance watches one appointment at a time.
 */
public class SelfCheckInManager {

    /**
     * Created lazily under the class lock; TestSupport.reset clears it by reflection between
     * tests.
     */
    private static SelfCheckInManager instance;

    private Context context;
    private String appointmentGroupId;

    public static synchronized SelfCheckInManager getInstance() {
        if (instance == null) {
            instance = new SelfCheckInManager();
        }
        return instance;
    }

    /**
     * Starting again for the group already watched does nothing, so a row bound twice checks in once.
     * Without location permission or services nothing is watched.
     */
    public void start(Context context, Appointment appointment) {
        final Center center = appointment.getCenter();
        if (center == null || appointment.getAppointmentGroupId() == null
                || appointment.getAppointmentGroupId().equals(appointmentGroupId)) {
            return;
        }
        // The earlier group's geofence is removed before the new one is added, so at most one
        // group is watched.
        stop();
        // The application context is kept so the shared instance never holds on to an activity.
        this.context = context.getApplicationContext();
        // Watched only when its geofence can be added, so a later bind with location back on adds it.
        if (!AppUtils.hasLocationPermission(this.context) || !AppUtils.isLocationServicesEnabled(this.context)) {
            return;
        }
        appointmentGroupId = appointment.getAppointmentGroupId();

        Intent intent = new Intent();
        intent.putExtra("appointment_group_id", appointmentGroupId);
        intent.putExtra("center_latitude", String.valueOf(center.getGeoLatitude()));
        intent.putExtra("center_longitude", String.valueOf(center.getGeoLongitude()));
        GeofenceManager.getInstance().createGeofence(this.context, intent);

        if (AppUtils.isAutoCheckinEnabled() && AppUtils.hasLocationPermission(this.context)) {
            LocationServices.getFusedLocationProviderClient(this.context).getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // getLastLocation can give null when no fix is cached, and then no
                            // event is posted from here.
                            if (location != null && isWithinRadius(location, center)) {
                                EventBus.getDefault().post(new SelfCheckinEvent());
                            }
                        }
                    });
        }
    }

    public void stop() {
        if (appointmentGroupId != null) {
            // Uses the context saved by start; appointmentGroupId is non-null only after start has
            // passed its checks, so context has been set by then.
            GeofenceManager.getInstance().removeGeofence(context, appointmentGroupId);
            appointmentGroupId = null;
        }
    }

    /** Stops only when the group given is the one watched. */
    public void stop(String appointmentGroupId) {
        if (appointmentGroupId != null && appointmentGroupId.equals(this.appointmentGroupId)) {
            stop();
        }
    }

    private static boolean isWithinRadius(Location location, Center center) {
        // The center's own radius wins, and AppFlags.DEFAULT_CHECKIN_RADIUS applies without one;
        // the comparison is strict, so a device exactly at the radius counts as outside.
        int radius = center.getAllowSelfCheckinWithinRadius() != null
                ? center.getAllowSelfCheckinWithinRadius() : AppFlags.DEFAULT_CHECKIN_RADIUS;
        Location centerLocation = new Location("location_provider");
        centerLocation.setLatitude(center.getGeoLatitude());
        centerLocation.setLongitude(center.getGeoLongitude());
        return AppUtils.getDistance(location, centerLocation) < radius;
    }
}
