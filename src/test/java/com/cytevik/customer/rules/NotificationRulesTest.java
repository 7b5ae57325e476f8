/*
 * Checks AppointmentNotificationHandler against Robolectric's NotificationManager shadow and
 * against the reminders that TestSupport reads back. Appointments and expected clock texts come
 * from GeofenceJobsTest's appointment and clock helpers. Both work from the static
 * GeofenceJobsTest.base, which setUp sets afresh for each test, so setUp must run before any
 * appointment is built. The appointment_lable flag supplies the word Appointment in every text,
 * and tearDown clears the flags and prefs through TestSupport.reset.
 */
package com.cytevik.customer.rules;

import static com.cytevik.customer.geofence.GeofenceJobsTest.appointment;
import static com.cytevik.customer.geofence.GeofenceJobsTest.clock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.geofence.AppointmentNotificationHandler;
import com.cytevik.customer.geofence.GeofenceJobsTest;
import com.cytevik.customer.models.customjson.JsonDataModel;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.SharedPrefs;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/** AppointmentNotificationHandler: which message a geofence entry shows, and which reminders are still due. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppointmentNotificationHandler handler = new AppointmentNotificationHandler();

    @Before
    public void setUp() {
        // Cuts the current time down to whole seconds and moves it 30 s ahead: a clock of
        // 1000005678 ms gives 1000035000.
        GeofenceJobsTest.base = System.currentTimeMillis() / 1000 * 1000 + 30000;
        AppGlobals.getInstance().setFeatureFlags(new Gson().fromJson("{'appointment_lable':'Appointment'}", JsonDataModel.class));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset(null);
    }

    /**
     * Each appointment gets its own notification id, the hash of geofence_ plus its id, so one
     * lookup finds that appointment's text, or null when nothing was posted for it.
     */
    private String shown(String group) {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(("geofence_" + group).hashCode());
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void geofenceEntryMessageFollowsTheTimeWindow() {
        handler.handleAppointmentNotification(app, appointment("ended", -90, -30, 1, false));
        handler.handleAppointmentNotification(app, appointment("within", 10, 70, 1, true));
        handler.handleAppointmentNotification(app, appointment("late", -10, 50, 1, true));
        handler.handleAppointmentNotification(app, appointment("early", 60, 120, 1, true));
        handler.handleAppointmentNotification(app, appointment("far", 180, 240, 1, true));
        handler.handleAppointmentNotification(app, appointment("checkedin", 10, 70, 2, true));

        // The text is chosen from the offsets given to appointment. The ended one (-90 to -30)
        // names its start and asks for forms, and the ones at 10 and -10 are ready. The one at 60
        // is told check-in opens at clock(30), thirty before its start. The one at 180 and the one
        // with status 2 get nothing.
        assertEquals("Jonny, your Appointment at " + clock(-90) + " at Cytevik Downtown,Springfield has ended. Please speak"
                + " to your provider about this Appointment. Please fill in your forms before you check in.", shown("ended"));
        assertEquals("Jonny, your Appointment at " + clock(10) + " is ready. Check in at Cytevik Downtown,Springfield"
                + " (provider).", shown("within"));
        assertEquals("Jonny, your Appointment at " + clock(-10) + " is ready. Check in at Cytevik Downtown,Springfield"
                + " (provider).", shown("late"));
        assertEquals("Jonny, you are early for your Appointment. Check-in opens at " + clock(30) + ".", shown("early"));
        assertNull(shown("far"));
        assertNull(shown("checkedin"));
        // The ids of the appointments that got a message are stored in this SharedPrefs set; the
        // silent ones are left out.
        assertEquals(new HashSet<>(List.of("ended", "within", "late", "early")),
                SharedPrefs.getStringSet("geofence_center_id", null));
    }

    @Test
    public void remindersAlreadyDueAreNotScheduled() throws Exception {
        handler.scheduleCheckinNotifications(app, appointment("soon", 20, 80, 1, true));
        TreeMap<Long, UUID> soon = TestSupport.reminders("soon");
        assertEquals(1, soon.size());
        // For the appointment 20 ahead only one reminder is left, keyed 15 * 60000 = 900000.
        assertEquals(15 * 60000L, soon.firstKey().longValue());

        handler.scheduleCheckinNotifications(app, appointment("now", 3, 63, 1, true));
        handler.scheduleCheckinNotifications(app, appointment("checkedin", 90, 150, 2, true));
        // The appointment 3 ahead and the one with status 2 get no reminder at all.
        assertTrue(TestSupport.reminders("now").isEmpty());
        assertTrue(TestSupport.reminders("checkedin").isEmpty());
    }
}
