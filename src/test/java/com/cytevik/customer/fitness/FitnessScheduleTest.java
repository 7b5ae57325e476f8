/*
 * Runs FitnessHomeActivity against the stub backend and checks the class and workshop schedule
 * rows it renders. The screen is chosen by the "is_from fitness" extra. open() starts the server,
 * signs in, launches the screen and waits for the expected number of rows; tests then read rows
 * through row() and the backend through guestStatus or registrationStatus. Clicks go through real
 * views, and each follow-up check waits on TestSupport.waitFor, because bookings, cancellations
 * and row refreshes land asynchronously.
 */
package com.cytevik.customer.fitness;

import static com.cytevik.customer.fitness.FitnessBookedClassesTest.registrationStatus;
import static com.cytevik.customer.fitness.FitnessBookedClassesTest.settled;
import static com.cytevik.customer.fitness.FitnessBookedClassesTest.shown;
import static com.cytevik.customer.fitness.FitnessBookedClassesTest.startOf;
import static com.cytevik.customer.fitness.FitnessBookedClassesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.jonnylevi.R;
import com.cytevik.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The class and workshop schedules: FitnessHomeActivity with extra "is_from fitness", against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class FitnessScheduleTest {

    /**
     * Created in open(), so it stays null in any test that fails before opening; tearDown passes
     * whatever is there to reset.
     */
    private StubServer server;
    private ActivityController<FitnessHomeActivity> controller;
    private RecyclerView list;

    /**
     * The activity is taken through pause, stop and destroy before the server is reset, so the
     * screen is gone before its backend is.
     */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.reset(server);
    }

    /** Classes: ses-1 (guest-1 registered), ses-2 (full, 2 waitlist places), ses-3 (8 places). Workshops: ses-4, ses-5. */
    private void open(String isFrom, int rows) throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        // The "is_from fitness" value picks which schedule the screen shows: "class_fragment"
        // lists three classes, "workshop_fragment" two workshops.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitnessHomeActivity.class).putExtra("is_from fitness", isFrom);
        controller = Robolectric.buildActivity(FitnessHomeActivity.class, intent).setup();
        list = controller.get().findViewById(R.id.fitness_schedule_list);
        // Rows arrive after the asynchronous load, so the wait is on the child count; with too few
        // rows, findViewHolderForAdapterPosition in row() would return null.
        TestSupport.waitFor(() -> list.getChildCount() == rows);
    }

    private View row(int position) {
        // Looks up by adapter position rather than by child index, so it returns the rebound view
        // after a refresh.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads guest-1's registration status for one session straight from the stub state, so a test
     * can confirm that a click changed the backend and not only the row.
     */
    private Integer guestStatus(String sessionId) {
        Integer status = null;
        for (JsonElement r : server.state().getAsJsonArray("registrations")) {
            JsonObject registration = r.getAsJsonObject();
            if (registration.get("guest_id").getAsString().equals("guest-1")
                    && registration.get("session_id").getAsString().equals(sessionId)) {
                // No break: if several registrations match, the last one in the array wins; null
                // means the guest has none.
                status = registration.get("status").getAsInt();
            }
        }
        return status;
    }

    @Test
    public void classRowsShowTimesInstructorAndBookingControls() throws Exception {
        open("class_fragment", 3);
        View yoga = row(0);
        // The expected start time is read from the stub with the same "h:mm a" pattern, so the
        // check does not depend on when the test runs.
        assertEquals(startOf(server, "ses-1", "h:mm a"), text(yoga, R.id.txt_class_start_time));
        assertEquals("60 min", text(yoga, R.id.txt_class_duration));
        assertEquals("Morning Yoga", text(yoga, R.id.txt_class_name));
        assertEquals("Ana P.", text(yoga, R.id.txt_instructor_name));
        assertEquals("AP", text(yoga, R.id.txtAvatar));
        assertTrue(shown(yoga, R.id.txtAvatar));
        assertFalse(shown(yoga, R.id.imgAvatar));
        assertFalse(shown(yoga, R.id.img_sub_instructor_indicator));
        // Booked by the guest: a status label instead of the button, and a cancel option.
        assertFalse(shown(yoga, R.id.layout_header_button));
        assertTrue(shown(yoga, R.id.txt_registration_status));
        assertEquals("Registered", text(yoga, R.id.txt_registration_status));
        assertTrue(shown(yoga, R.id.txt_cancel_button));

        View hiit = row(1);
        assertEquals("45 min", text(hiit, R.id.txt_class_duration));
        assertTrue(shown(hiit, R.id.layout_header_button));
        assertFalse(shown(hiit, R.id.txt_registration_status));
        // ses-2 is full, so the button turns into a waitlist offer and its counter shows the 2
        // people ahead rather than places left.
        assertEquals("Add to waitlist", text(hiit, R.id.txt_book_now_header));
        assertEquals("2", text(hiit, R.id.txt_book_now_counter));
        assertEquals("people ahead", text(hiit, R.id.txt_book_now_footer));
        assertFalse(shown(hiit, R.id.txt_cancel_button));

        View pilates = row(2);
        assertEquals("Book now", text(pilates, R.id.txt_book_now_header));
        // With 8 open places the counter shows the number itself; only a missing count gives
        // "10+".
        assertEquals("8", text(pilates, R.id.txt_book_now_counter));
        assertEquals("slots left", text(pilates, R.id.txt_book_now_footer));
    }

    @Test
    public void workshopRowsShowStatusAndCapacityLabels() throws Exception {
        open("workshop_fragment", 2);
        assertEquals("Breathwork Workshop", text(row(0), R.id.txt_class_name));
        assertEquals("Registered", text(row(0), R.id.txt_registration_status));
        View full = row(1);
        assertEquals("Nutrition Basics", text(full, R.id.txt_class_name));
        // A full workshop gets the capacity label "Full" in the status slot, with no button.
        assertFalse(shown(full, R.id.layout_header_button));
        assertTrue(shown(full, R.id.txt_registration_status));
        assertEquals("Full", text(full, R.id.txt_registration_status));
    }

    @Test
    public void headerExpandsWithDescriptionAndCloseCollapses() throws Exception {
        open("class_fragment", 3);
        assertFalse(shown(row(2), R.id.layout_expandable));
        // Tapping the header label toggles the expandable part, and the close button collapses it
        // again; a missing photo stays hidden.
        row(2).findViewById(R.id.layout_header_label).performClick();
        TestSupport.waitFor(settled(() -> shown(row(2), R.id.layout_expandable)));
        assertEquals("Core strength on the mat.", text(row(2), R.id.txt_class_description));
        assertFalse(shown(row(2), R.id.img_class_photo));
        row(2).findViewById(R.id.txt_ok_close).performClick();
        TestSupport.waitFor(settled(() -> !shown(row(2), R.id.layout_expandable)));
    }

    @Test
    public void bookingAndWaitlistingChangeTheBackendAndTheRows() throws Exception {
        open("class_fragment", 3);
        row(2).findViewById(R.id.layout_header_button).performClick();
        // A successful booking of ses-3 turns the row into a "Registered" label and stores status
        // 0 ("Registered") for the guest.
        TestSupport.waitFor(settled(() -> "Registered".equals(text(row(2), R.id.txt_registration_status))));
        assertEquals(Integer.valueOf(0), guestStatus("ses-3"));
        assertFalse(shown(row(2), R.id.layout_header_button));

        row(1).findViewById(R.id.layout_header_button).performClick();
        // Waitlisting ses-2 stores status 4 ("Waitlisted"), and the label carries the guest's
        // place, 1.
        TestSupport.waitFor(settled(() -> "Waitlisted: 1".equals(text(row(1), R.id.txt_registration_status))));
        assertEquals(Integer.valueOf(4), guestStatus("ses-2"));
    }

    @Test
    public void cancelCancelsTheBookingAndTheRowOffersBookingAgain() throws Exception {
        open("class_fragment", 3);
        // The cancel button sits inside the expandable part, so the header is expanded first and
        // the test waits for it to show.
        row(0).findViewById(R.id.layout_header_label).performClick();
        TestSupport.waitFor(settled(() -> shown(row(0), R.id.layout_expandable)));
        row(0).findViewById(R.id.txt_cancel_button).performClick();
        TestSupport.waitFor(settled(() -> shown(row(0), R.id.layout_header_button)));
        // Registration 5001 goes to status 1 ("Cancelled"). The row then offers booking again, and
        // the freed place raises the counter to 10.
        assertEquals(1, registrationStatus(server, 5001));
        assertEquals("Book now", text(row(0), R.id.txt_book_now_header));
        assertEquals("10", text(row(0), R.id.txt_book_now_counter));
        assertFalse(shown(row(0), R.id.txt_registration_status));
    }
}
