/*
 * Covers the geofence path end to end: GeofenceManager registers a fence per class registration or
 * appointment group, and a matching entry shows the check-in notification.
 * AppointmentNotificationHandler schedules the two timed check-in reminders. Tests control
 * location permission and location services through locationOn and place the device at the centre
 * with atCenter, then read results from registered request ids, PendingIntents, logged analytics
 * and error messages, posted notifications and the stub backend's state. base and clock are public
 * and static so other tests can share the same time reference and appointment builder.
 */
package com.cytevik.customer.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.fitnessmodule.geofence.FitnessGeofenceReceiver;
import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.customjson.JsonDataModel;
import com.cytevik.customer.reciever.GeofenceReceiver;
import com.cytevik.customer.screen.home.HomeActivity;
import com.cytevik.customer.screen.selfcheckin.SelfCheckinActivity;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.stub.StubServer;
import com.google.android.gms.location.GeofencingClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

/** Geofence jobs: geofences to the right receiver, the check-in notification on entry, the reminders. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {

    private StubServer server;
    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        // Rounding down to a whole second first makes formatted times carry no stray milliseconds.
        base = System.currentTimeMillis() / 1000 * 1000 + 30000;
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The label "Appointment" set here is the word the notification texts use for the booking.
        AppGlobals.getInstance().setFeatureFlags(new Gson().fromJson("{\"appointment_lable\":\"Appointment\"}", JsonDataModel.class));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset(server);
    }

    /** The test's "now": set in @Before, 30 s ahead so whole minutes to a start stay put while the test runs. */
    public static long base;

    /** An appointment at center-1 for guest Jonny whose one service starts and ends the given minutes from base. */
    public static Appointment appointment(String groupId, int startMinutes, int endMinutes, int status, boolean formsFilled) {
        // Uses the device locale and zone, so the times in the JSON mean local wall-clock times
        // from base.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // Single-quoted JSON is accepted by Gson's lenient parser. The one service's status and
        // the single form's is_submitted decide which reminder wording is chosen.
        return new Gson().fromJson("{'appointment_group_id':'" + groupId + "','invoice_status':0,"
                + "'center':{'name':'Cytevik Downtown','city':'Springfield'},'guest':{'first_name':'Jonny'},"
                + "'appointment_services':[{'status':" + status + ",'start_time_in_center':'"
                + format.format(new Date(base + startMinutes * 60000L)) + "','end_time_in_center':'"
                + format.format(new Date(base + endMinutes * 60000L)) + "'}],'forms':[{'is_submitted':" + formsFilled + "}]}",
                Appointment.class);
    }

    /** The "h:mm a" time the given minutes from base. */
    public static String clock(int minutes) {
        return new SimpleDateFormat("h:mm a", Locale.getDefault())
                .format(new Date(base + minutes * 60000L));
    }

    private static Intent extras(String groupId, Integer registrationId) {
        // The coordinates match those used by atCenter, so a simulated location there lies inside
        // the fence.
        Intent intent = new Intent().putExtra("center_latitude", "40.7128").putExtra("center_longitude", "-74.006");
        // A registration id makes a class fence; otherwise the group id makes an appointment
        // fence. The two go to different receivers.
        return registrationId != null ? intent.putExtra("class_registration_id", registrationId.intValue())
                : intent.putExtra("appointment_group_id", groupId);
    }

    private PendingIntent existing(Class<?> receiver) {
        // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result proves
        // that GeofenceManager already built one for that receiver.
        return PendingIntent.getBroadcast(app, 0, new Intent(app, receiver), PendingIntent.FLAG_NO_CREATE);
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void locationOn(boolean permission, boolean services) {
        if (permission) {
            // Background location is granted along with fine location, because without it the
            // geofencing service refuses, as the second test shows.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        TestSupport.locationServices(services);
    }

    @Test
    public void createGeofenceAddsToTheRightReceiverAndReportsSuccessAndRemoveDropsIt() {
        locationOn(true, true);
        // Registration 5001 is a class, so only the fitness receiver's PendingIntent exists
        // afterwards.
        GeofenceManager.getInstance().createGeofence(app, extras(null, 5001));
        // Idling the main looper lets the asynchronous add callbacks run before the receivers and
        // logs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(existing(FitnessGeofenceReceiver.class));
        assertNull(existing(GeofenceReceiver.class));

        GeofenceManager.getInstance().createGeofence(app, extras("grp-101", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(existing(GeofenceReceiver.class));
        // Request ids are the registration id as text and the group id, kept in the order they
        // were added.
        assertEquals(List.of("5001", "grp-101"), GeofencingClient.getRegisteredRequestIds());
        assertEquals(2, logs("AnalyticsTracker").stream()
                .filter(m -> m.equals("newcma_app_geofence_added_status {status=success}")).count());
        assertTrue(logs("ErrorReporter").contains("[Geo Fence] Geofence added"));

        // Removal is by request id alone, so the class fence 5001 survives.
        GeofenceManager.getInstance().removeGeofence(app, "grp-101");
        assertEquals(List.of("5001"), GeofencingClient.getRegisteredRequestIds());
    }

    @Test
    public void createGeofenceIsSilentWithoutPermissionOrLocationServicesAndReportsARefusal() {
        locationOn(false, true);
        // Denied permission and location services off each make createGeofence return without even
        // trying, so no analytics event is logged either way.
        GeofenceManager.getInstance().createGeofence(app, extras("grp-101", null));
        locationOn(true, false);
        GeofenceManager.getInstance().createGeofence(app, extras("grp-102", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeofencingClient.getRegisteredRequestIds().isEmpty());
        assertTrue(logs("AnalyticsTracker").isEmpty());
        assertFalse(String.join("\n", logs("ErrorReporter")).contains("Geofence added"));

        // Location allowed only while the app is in use: the service refuses, the failure is reported.
        locationOn(true, true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Here the add is attempted and refused, so exactly one failure event and the "could not
        // be added" message are recorded.
        GeofenceManager.getInstance().createGeofence(app, extras("grp-103", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeofencingClient.getRegisteredRequestIds().isEmpty());
        assertEquals(List.of("newcma_app_geofence_added_status {status=failure}"), logs("AnalyticsTracker"));
        assertTrue(logs("ErrorReporter").contains("[Geo Fence] Geofence could not be added"));
    }

    private long startOf(String groupId) {
        for (JsonElement a : server.state().getAsJsonArray("appointments")) {
            JsonObject group = a.getAsJsonObject();
            if (group.get("appointment_group_id").getAsString().equals(groupId)) {
                // start_ms of the first service is the backend's own start time, so expected clock
                // texts match what the app formats.
                return group.getAsJsonArray("services").get(0).getAsJsonObject().get("start_ms").getAsLong();
            }
        }
        // Fails with the missing group id as the message.
        throw new AssertionError(groupId);
    }

    private void atCenter() {
        locationOn(true, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        here.setTime(System.currentTimeMillis());
        // The simulated fix uses the current time, so the location counts as fresh.
        shadowOf(locationManager).simulateLocation(here);
    }

    @Test
    public void enteringTheCenterOfAnUpcomingNewAppointmentShowsTheCheckInNotification() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        atCenter();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        GeofenceManager.getInstance().createGeofence(app, extras("grp-101", null));
        TestSupport.waitFor(() -> shadowOf(notifications).size() == 1);

        // grp-101 is early: the text names the time 30 minutes before its start as when check-in
        // opens.
        String opens = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(startOf("grp-101") - 30 * 60000));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Jonny, you are early for your Appointment. Check-in opens at " + opens + ".",
                shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens SelfCheckinActivity for that group.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SelfCheckinActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("grp-101", opened.getStringExtra("appointment_group_id"));
        // Group ids for which a notification was shown are kept in the "geofence_center_id" set;
        // grp-103 is not added below.
        assertEquals(new HashSet<>(List.of("grp-101")), SharedPrefs.getStringSet("geofence_center_id", null));

        // An appointment that the center has started (grp-103, same center) shows nothing.
        GeofenceManager.getInstance().createGeofence(app, extras("grp-103", null));
        TestSupport.waitFor(() -> String.join("\n", logs("ErrorReporter")).contains("Not showing checkin Notification"));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(new HashSet<>(List.of("grp-101")), SharedPrefs.getStringSet("geofence_center_id", null));

        // grp-202 (Ava): not started, 5 minutes late, a form not submitted.
        GeofenceManager.getInstance().createGeofence(app, extras("grp-202", null));
        TestSupport.waitFor(() -> shadowOf(notifications).size() == 2);
        String at = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(startOf("grp-202")));
        // grp-202's text names the start time and the centre with the provider, and adds a form
        // reminder, because its form is unsubmitted. The notification id is the hash of
        // "geofence_" plus the group id.
        assertEquals("Ava, your Appointment at " + at + " is ready. Check in at Cytevik Downtown,Springfield (provider)."
                + " Please fill in your forms before you check in.", shadowOf(notifications)
                .getNotification("geofence_grp-202".hashCode()).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void theHomeClassCardWatchesItsCenterAndEnteringShowsTheClassNotification() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        atCenter();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The home class card shows Morning Yoga (registration 5001, in 15 minutes).
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Opening the home screen alone registers the fence for the class on its card and, since
        // the device is at the centre, posts the class notification with id hash of
        // "class_geofence_5001".
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification("class_geofence_5001".hashCode()) != null);
        assertTrue(GeofencingClient.getRegisteredRequestIds().contains("5001"));
        Notification shown = shadowOf(notifications).getNotification("class_geofence_5001".hashCode());
        assertEquals("You have arrived for your class. Tap to check in.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The class notification opens the fitness home screen rather than the appointment self
        // check-in screen.
        assertEquals(FitnessHomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        home.pause().stop().destroy();
    }

    @Test
    public void scheduleCheckinNotificationsSchedulesTwoRemindersAndCancelRemovesThem() throws Exception {
        AppointmentNotificationHandler handler = new AppointmentNotificationHandler();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both appointments start in 90 minutes and have service status 1; they differ only in
        // whether the form is submitted, which changes the wording.
        handler.scheduleCheckinNotifications(app, appointment("grp-a", 90, 150, 1, false));
        handler.scheduleCheckinNotifications(app, appointment("grp-b", 90, 150, 1, true));

        List<String> texts = new ArrayList<>();
        for (String group : List.of("grp-a", "grp-b")) {
            TreeMap<Long, UUID> reminders = TestSupport.reminders(group);
            // Each appointment gets exactly two reminders. The TreeMap keeps their keys sorted, so
            // the "coming up" one runs before "starts in a few minutes".
            assertEquals(List.of(60 * 60000L, 85 * 60000L), new ArrayList<>(reminders.keySet()));
            for (UUID reminder : reminders.values()) {
                TestSupport.run(reminder);
                // Both reminders of a group post under the same id, so the text is read right
                // after each run, before the next replaces it.
                Notification shown = shadowOf(notifications).getNotification(("geofence_" + group).hashCode());
                texts.add(shown.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        // clock(90) is the start time that the first reminder of each group names.
        String at = clock(90);
        assertEquals(List.of("Jonny, your Appointment at " + at + " at Cytevik Downtown, Springfield is coming up. Please fill"
                        + " in your forms, then use Self Check-in when you arrive for your Appointment.",
                "Jonny, your Appointment at Cytevik Downtown, Springfield starts in a few minutes. Fill in your forms and"
                        + " use Self Check-in to check in for your Appointment.",
                "Jonny, your Appointment at " + at + " at Cytevik Downtown, Springfield is coming up. Use Self"
                        + " Check-in when you arrive; your forms are done and your provider will know you are here.",
                "Jonny, your Appointment at Cytevik Downtown, Springfield starts in a few minutes. Tap Self Check-in when"
                        + " you arrive (Self Check-in is open now)."), texts);

        // Scheduling again for the same groups does not add reminders (grp-b still has two), and
        // cancelling one group leaves the other's reminders in place.
        handler.scheduleCheckinNotifications(app, appointment("grp-a", 90, 150, 1, false));
        handler.scheduleCheckinNotifications(app, appointment("grp-b", 90, 150, 1, true));
        handler.cancelCheckinNotifications("grp-a");
        assertTrue(TestSupport.reminders("grp-a").isEmpty());
        assertEquals(2, TestSupport.reminders("grp-b").size());
    }
}
