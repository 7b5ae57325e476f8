/*
 * Drives the Past tab under Robolectric against the stub backend that the shared base sets up.
 * Each test calls start() and then launch() before touching the list, because list() reads the
 * recycler view from the PastAppointmentFragment's view that exists only after launch. The first
 * test checks a row's formatted date, center, services and feedback link, then checks paging and
 * pull-to-refresh by counting adapter items. The other tests follow the rebook and feedback
 * buttons into the screens they start, then check the selection left in AppGlobals and the group
 * record held by the backend.
 */
package com.cytevik.customer.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.screen.addon.AddonSelectionActivity;
import com.cytevik.customer.screen.appointmentbooked.PastAppointmentFragment;
import com.cytevik.customer.screen.feedback.FeedbackActivity;
import com.cytevik.customer.screen.therapist.TherapistPickerActivity;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.jonnylevi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The Past tab: rows, paging, pull-to-refresh, rebook and feedback. Rows run latest first: grp-103, grp-090 ... grp-081. */
@RunWith(RobolectricTestRunner.class)
public class PastAppointmentsTest extends AppointmentsTestBase {

    /**
     * Looked up on every call rather than kept in a field, so each check reads whatever adapter
     * the list holds at that moment, including one replaced by a refresh.
     */
    private RecyclerView list() {
        return fragmentView(PastAppointmentFragment.class).findViewById(R.id.past_aapointment_recyclerview);
    }

    /**
     * Counts adapter items, not laid-out children, so rows scrolled off screen are included; the
     * paging checks below depend on that.
     */
    private int rows() {
        return list().getAdapter().getItemCount();
    }

    @Test
    public void rowsPageOnScrollAndRefreshOnPull() throws Exception {
        start();
        launch();
        View first = row(list(), 10, 0);
        long start = startMs("grp-103");
        // The expected text is built from grp-103's start in the backend state with the same
        // 12-hour pattern the row uses, so it holds in any default zone.
        assertEquals(new SimpleDateFormat("EEEE, d MMM, yyyy h:mm a").format(new Date(start)), text(first, R.id.past_appt_date));
        assertEquals("Cytevik Downtown", text(first, R.id.past_appt_center));
        assertEquals("Signature Facial", text(first, R.id.past_appt_services));
        assertEquals(View.VISIBLE, first.findViewById(R.id.past_appt_feedback).getVisibility());
        // No feedback asked once given (grp-089) or expired (grp-088).
        assertEquals(View.GONE, row(list(), 10, 2).findViewById(R.id.past_appt_feedback).getVisibility());
        assertEquals(View.GONE, row(list(), 10, 3).findViewById(R.id.past_appt_feedback).getVisibility());
        // Ten is the first page; the eleventh past appointment is not in the adapter until the
        // scroll below.
        assertEquals(10, rows());

        // Scrolling to the end of the first page (10 rows) loads the second (the 11th past appointment).
        list().scrollToPosition(9);
        // Position 9 is the last row of the first page; waitFor polls until the second page has
        // added its one row.
        TestSupport.waitFor(() -> rows() == 11);

        pull(fragmentView(PastAppointmentFragment.class));
        // The pull reloads from the first page, so the count falls back from 11 to 10 instead of
        // staying at 11.
        TestSupport.waitFor(() -> rows() == 10);
    }

    @Test
    public void rebookOpensAddOnsForAMandatoryAddOnElseTheTherapistPicker() throws Exception {
        start();
        launch();
        // grp-103's facial offers the mandatory Hydrating Mask.
        row(list(), 10, 0).findViewById(R.id.past_appt_rebook).performClick();
        // The add-on screen is taken as a live activity so its own views can be read and its
        // continue button tapped.
        Activity addOns = openStarted();
        assertEquals(AddonSelectionActivity.class, addOns.getClass());
        assertEquals("Hydrating Mask", text(addOns.getWindow().getDecorView(), R.id.addon_names));
        // Continuing past the add-ons reaches the same therapist picker that the second rebook
        // reaches directly.
        finishWith(addOns, R.id.addon_continue);
        assertEquals(TherapistPickerActivity.class.getName(), waitForStart().getComponent().getClassName());

        // grp-090's massage variant offers only optional add-ons.
        row(list(), 10, 1).findViewById(R.id.past_appt_rebook).performClick();
        assertEquals(TherapistPickerActivity.class.getName(), waitForStart().getComponent().getClassName());
        // The second rebook leaves its selection in the AppGlobals singleton: one service and
        // grp-090's center, center-1.
        assertEquals(1, AppGlobals.getInstance().getSelectedServices().size());
        assertEquals("center-1", AppGlobals.getInstance().getSelectedCenter().getId());
    }

    @Test
    public void feedbackThenTheRebookAlertRebooks() throws Exception {
        start();
        launch();
        row(list(), 10, 1).findViewById(R.id.past_appt_feedback).performClick();
        Activity feedback = openStarted();
        assertEquals(FeedbackActivity.class, feedback.getClass());
        // Feedback opened from a row hides skip, so submit is the only way out that this test
        // uses.
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_skip).getVisibility());
        ((RatingBar) feedback.findViewById(R.id.feedback_ratingbar)).setRating(5f);
        finishWith(feedback, R.id.feedback_submit);
        // The group record is read back from the backend state, which shows the submit reached the
        // server and did not only change the UI.
        assertTrue(group("grp-090").get("feedback_submitted").getAsBoolean());
        AlertDialog alert = dialog(null);
        assertEquals("Glad you enjoyed it! Would you like to book this Appointment again?", message(alert));
        // Checked before confirm, so this is grp-090's entry in the rebook-alert map, as the
        // string "false", while the alert is still open.
        assertEquals("false", AppUtils.getRebookAlertMap().get("grp-090"));
        confirm(alert);
        assertEquals(TherapistPickerActivity.class.getName(), waitForStart().getComponent().getClassName());
    }
}
