/*
 * Tests the guest's booked-classes list in FitnessHomeActivity against a stub server that each
 * test starts and signs in to. tearDown destroys the activity, restores the default zone and
 * resets the server. open() waits until both rows are bound, class ses-1 and workshop ses-4;
 * open(true) reaches the activity through the home screen's show-all link after moving ses-4
 * forward. Static helpers read texts and visibility, and read sessions and registrations from the
 * backend state, so expected values come from the same data the app loaded; settled() wraps
 * conditions that may touch a row while it is being rebound.
 */
package com.cytevik.customer.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.customer.screen.home.HomeActivity;
import com.cytevik.jonnylevi.R;
import com.cytevik.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The guest's booked classes: FitnessHomeActivity without extra (FitnessClassFragment) against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class FitnessBookedClassesTest {

    /**
     * Captured once when the class loads, so that tests which change the default zone can have it
     * put back after each run.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private StubServer server;
    private ActivityController<FitnessHomeActivity> controller;
    private RecyclerView list;

    @After
    public void tearDown() throws Exception {
        // controller stays null if open() failed before the activity was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Restored after every test because two tests set the default zone, and the change would
        // otherwise carry into later tests.
        TimeZone.setDefault(ZONE);
        TestSupport.reset(server);
    }

    /** Signed in as guest-1, who has booked ses-1 (class, +15 min) and ses-4 (workshop). */
    private void open() throws Exception {
        open(false);
    }

    private void open(boolean fromHome) throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        // A null intent builds the activity without extras, the booked-classes mode.
        Intent intent = null;
        if (fromHome) {
            // The workshop (ses-4) moved into its check-in window too: home's class card offers "show all".
            server.change(s -> s.getAsJsonArray("sessions").forEach(e -> {
                if (e.getAsJsonObject().get("id").getAsString().equals("ses-4")) {
                    // 20 * 60000 ms puts ses-4's start 20 minutes from now.
                    e.getAsJsonObject().addProperty("start_ms", System.currentTimeMillis() + 20 * 60000);
                }
            }));
            // The app's start loads the org config (classes on) and center-1's settings (self check-in on).
            Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Wrapped in settled because the show-all view may not be found while home is still
            // loading, and reading it would then throw.
            TestSupport.waitFor(settled(() -> home.findViewById(R.id.homescreen_upcoming_classes_show_all).isShown()));
            home.findViewById(R.id.homescreen_upcoming_classes_show_all).performClick();
            // The intent that home started is used to build FitnessHomeActivity, so any extras
            // home put on it reach the class list.
            intent = shadowOf(home).getNextStartedActivity();
            assertEquals(FitnessHomeActivity.class.getName(), intent.getComponent().getClassName());
        }
        controller = Robolectric.buildActivity(FitnessHomeActivity.class, intent).setup();
        list = controller.get().findViewById(R.id.fitness_class_list);
        // Both conditions are needed: the adapter is set before rows are laid out, and two
        // children means both bookings are bound.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
    }

    private View row(int position) {
        // Throws a NullPointerException when the position has no holder yet; settled() turns that
        // into false.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A condition for waitFor that is false while a row is being rebound (no holder yet). */
    static BooleanSupplier settled(BooleanSupplier condition) {
        return () -> {
            try {
                return condition.getAsBoolean();
            } catch (NullPointerException rebinding) {
                return false;
            }
        };
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Formats the session's start_ms in the current default locale and zone, so expected values
     * follow a zone set by the test.
     */
    static String startOf(StubServer server, String sessionId, String pattern) {
        for (JsonElement s : server.state().getAsJsonArray("sessions")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(sessionId)) {
                return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(s.getAsJsonObject().get("start_ms").getAsLong()));
            }
        }
        // An unknown session id fails the test, with the id as the message.
        throw new AssertionError(sessionId);
    }

    /**
     * Reads a registration's status straight from the backend state; an unknown id fails the test
     * the same way.
     */
    static int registrationStatus(StubServer server, int registrationId) {
        for (JsonElement r : server.state().getAsJsonArray("registrations")) {
            JsonObject registration = r.getAsJsonObject();
            if (registration.get("registration_id").getAsInt() == registrationId) {
                return registration.get("status").getAsInt();
            }
        }
        throw new AssertionError(registrationId);
    }

    @Test
    public void bookedRowsShowClassAndWorkshop() throws Exception {
        open();
        View yoga = row(0);
        assertEquals(startOf(server, "ses-1", "d-MMM"), text(yoga, R.id.txt_class_start_time));
        // The class row joins its start time with 60 minutes; the workshop row below shows 120.
        assertEquals(startOf(server, "ses-1", "h:mm a") + " (60 min)", text(yoga, R.id.txt_class_duration));
        assertEquals("Morning Yoga", text(yoga, R.id.txt_class_name));
        assertFalse(shown(yoga, R.id.txt_workshop_name));
        assertEquals("Cytevik Downtown", text(yoga, R.id.txt_center_name));
        assertTrue(shown(yoga, R.id.txt_instructor_name));
        // The class row uses txt_instructor_name and the workshop row uses txtInstructorName; each
        // row hides the other field.
        assertFalse(shown(yoga, R.id.txtInstructorName));
        assertEquals("Ana P.", text(yoga, R.id.txt_instructor_name));
        // With no avatar image shown, the initials take its place: Ana P. gives AP.
        assertFalse(shown(yoga, R.id.imgAvatar));
        assertEquals("AP", text(yoga, R.id.txtAvatar));
        assertTrue(shown(yoga, R.id.txt_utc_label));
        assertEquals("EST", text(yoga, R.id.txt_utc_label));
        // No self check-in without the module and center settings: the registration status shows.
        assertFalse(shown(yoga, R.id.layoutSelfCheckInButton));
        assertEquals("Registered", text(yoga, R.id.txt_registration_status));
        assertFalse(shown(yoga, R.id.layout_expandable));

        View workshop = row(1);
        assertTrue(shown(workshop, R.id.txt_workshop_name));
        assertEquals("Breathwork Workshop", text(workshop, R.id.txt_workshop_name));
        // A workshop shows its name twice, in the workshop label and in the class-name field.
        assertEquals("Breathwork Workshop", text(workshop, R.id.txt_class_name));
        assertEquals(startOf(server, "ses-4", "h:mm a") + " (120 min)", text(workshop, R.id.txt_class_duration));
        assertTrue(shown(workshop, R.id.txtInstructorName));
        assertFalse(shown(workshop, R.id.txt_instructor_name));
        assertEquals("Mira S.", text(workshop, R.id.txtInstructorName));
        assertEquals("MS", text(workshop, R.id.txtAvatar));
    }

    @Test
    public void durationTapToastsTheStartInLocalTime() throws Exception {
        // Set before open, so both the toast's local time and startOf format in Asia/Kolkata.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        open();
        row(0).findViewById(R.id.txt_class_duration).performClick();
        assertEquals("Local time : " + startOf(server, "ses-1", "EEEE, d MMM, yyyy h:mm a"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerExpandsWithDescriptionAndCloseCollapses() throws Exception {
        open();
        row(0).findViewById(R.id.layout_header_label).performClick();
        // Expanding rebinds the row, so row(0) is looked up again inside settled on every poll.
        TestSupport.waitFor(settled(() -> shown(row(0), R.id.layout_expandable)));
        assertEquals("Gentle flow for all levels.", text(row(0), R.id.txt_class_description));
        assertTrue(shown(row(0), R.id.txt_class_description));
        // With no class photo the image stays hidden while the description shows.
        assertFalse(shown(row(0), R.id.img_class_photo));
        assertTrue(shown(row(0), R.id.txt_cancel_button));
        row(0).findViewById(R.id.txt_ok_close).performClick();
        TestSupport.waitFor(settled(() -> !shown(row(0), R.id.layout_expandable)));
    }

    @Test
    public void cancelCancelsTheRegistrationAndRefreshes() throws Exception {
        open();
        row(0).findViewById(R.id.layout_header_label).performClick();
        TestSupport.waitFor(settled(() -> shown(row(0), R.id.txt_cancel_button)));
        View cancel = row(0).findViewById(R.id.txt_cancel_button);
        cancel.performClick();
        // A second tap before the answer: the backend refuses it and its message is shown.
        cancel.performClick();
        // Waits for two things: the refresh that leaves one row, and the refusal toast.
        // Registration 5001, which row 0's check-in sets to 3 in the last test, ends at 1.
        TestSupport.waitFor(() -> list.getChildCount() == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, registrationStatus(server, 5001));
        assertEquals("This registration cannot be cancelled", ShadowToast.getTextOfLatestToast());
        // With the class gone, the workshop moves up to position 0.
        assertEquals("Breathwork Workshop", text(row(0), R.id.txt_class_name));
    }

    @Test
    public void selfCheckInButtonChecksInAndShowsSignedIn() throws Exception {
        // A device outside UTC reads the class times in its own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        // open(true) is used because the settings that home loads are what make this button
        // appear; plain open() never shows it.
        open(true);
        assertTrue(shown(row(0), R.id.layoutSelfCheckInButton));
        assertFalse(shown(row(0), R.id.txt_registration_status));
        assertEquals("Sign in", text(row(0), R.id.txt_check_in_status));
        // A workshop has no self check-in button.
        assertFalse(shown(row(1), R.id.layoutSelfCheckInButton));
        assertEquals("Registered", text(row(1), R.id.txt_registration_status));

        row(0).findViewById(R.id.layoutSelfCheckInButton).performClick();
        TestSupport.waitFor(settled(() -> "Signed in".equals(text(row(0), R.id.txt_check_in_status))));
        // Status 3 in the backend matches the Signed in label now shown on the row.
        assertEquals(3, registrationStatus(server, 5001));
    }
}
