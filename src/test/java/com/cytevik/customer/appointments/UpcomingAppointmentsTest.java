/*
 * Exercises the Upcoming tab under Robolectric against the stub backend. Each test calls start(),
 * may change the backend through server.change or direct ApiClient calls, then calls launch() and
 * reads cards from the recycler view. Helpers open the more-options bottom sheet and the cancel
 * screen so that tests can follow calls, directions, cancellation and rescheduling. Other helpers
 * move grp-101 into the 30-minute check-in window or mark it checked in before launch, for the
 * check-in, undo, self-pay, reminder and geofence tests. Backend changes made after launch show
 * only after a reload, which tests detect by waiting for the list to get a new adapter instance.
 */
package com.cytevik.customer.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.models.AppointmentStatusRequest;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.screen.appointmentbooked.PastAppointmentFragment;
import com.cytevik.customer.screen.appointmentbooked.UpcomingAppointmentFragment;
import com.cytevik.customer.screen.cancel.CancelAppointmentActivity;
import com.cytevik.customer.screen.checkout.CheckoutActivity;
import com.cytevik.customer.screen.help.CytevikGoMapActivity;
import com.cytevik.customer.screen.selfcheckin.SelfCheckinActivity;
import com.cytevik.customer.screen.service.ServiceSelectionActivity;
import com.cytevik.customer.screen.timeslot.TimeSlotActivity;
import com.cytevik.customer.screen.webview.digitalforms.HtmlFormWebActivity;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.jonnylevi.R;
import com.google.android.gms.location.GeofencingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/** The Upcoming tab of the appointments screen: cards, the more-options sheet, check-in, self-pay, forms. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingAppointmentsTest extends AppointmentsTestBase {

    /**
     * Looked up on every call, so after a reload the list and adapter currently in the fragment
     * are read, not an earlier one.
     */
    private RecyclerView list() {
        return fragmentView(UpcomingAppointmentFragment.class).findViewById(R.id.upcoming_aapointment_recyclerview);
    }

    /** Opens the card's more-options sheet and returns its content. */
    private View openSheet(View card) {
        // The sheet is a dialog, not part of the activity's views, so it is found as the latest
        // dialog after the tap.
        card.findViewById(R.id.apt_more).performClick();
        // The cancel item's root view is the sheet's whole content, from which the call,
        // direction, reschedule and cancel items are then found.
        return ShadowDialog.getLatestDialog().findViewById(R.id.bottonsheet_cancel_txt).getRootView();
    }

    /** grp-101 checked in elsewhere, then the screen launched. */
    private View launchCheckedIn() throws Exception {
        start();
        // Status 2 is written through the API before launch, so the first load already shows
        // grp-101 checked in; the self check-in test reads the same value back after a successful
        // check-in.
        AppointmentStatusRequest request = new AppointmentStatusRequest();
        request.setStatus(2);
        ApiClient.get().updateAppointmentStatus("grp-101", request).execute();
        launch();
        // Two upcoming rows are expected, and grp-101 is the first.
        return row(list(), 2, 0);
    }

    @Test
    public void cardsShowDateCenterServicesAddOnsFormsAndButtonStates() throws Exception {
        start();
        // The device is switched to 24-hour time before launch, so this card's date must use HH:mm
        // while the other tests expect h:mm a.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        // 50 is the placement that the within-radius check-in test also uses; 5000 is used for the
        // outside-radius tests.
        placeDevice(50);
        launch();
        View card = row(list(), 2, 0);
        long start = startMs("grp-101");
        assertEquals(new SimpleDateFormat("EEEE, d MMM, yyyy HH:mm").format(new Date(start)), text(card, R.id.item_apt_date));
        assertEquals("Cytevik Downtown", text(card, R.id.item_apt_center_name));
        assertEquals("Swedish Massage 60", text(card, R.id.apt_service_name));
        assertEquals("with Maya L.", text(card, R.id.item_therapist_name));
        assertEquals("Add-ons:", text(card, R.id.addon_name));
        assertEquals("Aromatherapy", text(card, R.id.addon_list));
        // grp-101 hides the full-form button and shows the form footer instead, unlike the second
        // card, which reports forms required.
        assertEquals(View.GONE, card.findViewById(R.id.item_upcomingservice_form_full).getVisibility());
        // Check-in is shown but stays dimmed until its window opens 30 minutes before the start.
        TextView checkIn = card.findViewById(R.id.self_checkin_btn);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        assertFalse(checkIn.isEnabled());
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_upcomingservice_form_text_footer).getVisibility());
        // Self-pay stays hidden before check-in; the self-pay test finds it visible after
        // launchCheckedIn.
        assertEquals(View.GONE, card.findViewById(R.id.self_pay_btn).getVisibility());

        View second = row(list(), 2, 1);
        assertEquals("Cytevik Riverside", text(second, R.id.item_apt_center_name));
        assertEquals("Forms required", text(second, R.id.item_upcomingservice_form_text));
        // The Riverside booking gets no check-in button at all, not merely a disabled one.
        assertEquals(View.GONE, second.findViewById(R.id.self_checkin_btn).getVisibility());
    }

    @Test
    public void cardWhoseAddOnIsListedFirstShowsTheMainServicesTime() throws Exception {
        start();
        // The start is read before the reorder, so the expected time is the massage's own start
        // even after the add-on is moved to the front.
        long start = startMs("grp-101");
        // The backend lists grp-101's add-on before its massage.
        server.change(state -> {
            JsonArray services = group(state, "grp-101").getAsJsonArray("services");
            // Removing the first service and appending it puts the massage behind its add-on in
            // the backend's list.
            services.add(services.remove(0));
        });
        launch();
        // The 12-hour pattern applies because this test leaves the time setting untouched.
        assertEquals(new SimpleDateFormat("EEEE, d MMM, yyyy h:mm a").format(new Date(start)), text(row(list(), 2, 0), R.id.item_apt_date));
    }

    @Test
    public void aRecycledTwoServiceCardLeavesNoMoreServicesLinkOnSingleServiceCards() throws Exception {
        start();
        server.change(state -> {
            JsonObject single = group(state, "grp-102");
            // grp-101 gets a manicure too, and six more single-service bookings follow.
            group(state, "grp-101").getAsJsonArray("services").add(single.getAsJsonArray("services").get(0));
            for (int i = 0; i < 6; i++) {
                JsonObject copy = single.deepCopy();
                // The ids grp-110 to grp-115 keep the six copies distinct; together with grp-101
                // and grp-102 the list holds eight rows.
                copy.addProperty("appointment_group_id", "grp-11" + i);
                state.getAsJsonArray("appointments").add(copy);
            }
        });
        launch();
        // Only the two-service card shows the more link.
        assertEquals(View.VISIBLE, row(list(), 8, 0).findViewById(R.id.more).getVisibility());
        // Every later position is bound in turn, so single-service cards that get recycled holders
        // must each hide the link again.
        for (int i = 1; i < 8; i++) {
            assertEquals(View.GONE, row(list(), 8, i).findViewById(R.id.more).getVisibility());
        }
    }

    @Test
    public void digitalFormsSubmittedOnTheFormScreenShowCompletedOnReturn() throws Exception {
        start();
        launch();
        View second = row(list(), 2, 1);
        // The adapter instance is kept so that the reload after returning from the form can be
        // detected by a new adapter rather than by its content.
        RecyclerView.Adapter<?> before = list().getAdapter();
        second.findViewById(R.id.item_upcomingservice_form_full).performClick();
        Activity form = openStarted();
        assertEquals(HtmlFormWebActivity.class, form.getClass());
        // Both form names of the second booking are listed, one per line.
        assertEquals("Health questionnaire\nManicure consent", text(form.getWindow().getDecorView(), R.id.form_names));

        finishWith(form, R.id.form_submit);
        // The reload on return replaces the adapter; only after that does the second card read
        // forms completed.
        TestSupport.waitFor(() -> list().getAdapter() != before);
        assertEquals("Forms completed", text(row(list(), 2, 1), R.id.item_upcomingservice_form_text));
    }

    @Test
    public void emptyStatesOfferBookNow() throws Exception {
        start();
        // guest-3 has no bookings in the stub state, so both tabs load empty.
        SharedPrefs.putString("user_id", "guest-3");
        launch();
        View upcoming = fragmentView(UpcomingAppointmentFragment.class);
        TextView empty = upcoming.findViewById(R.id.noTextData);
        // Each fragment loads on its own, so the two empty texts are awaited separately.
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("You have no upcoming Appointment", empty.getText().toString());
        TextView pastEmpty = fragmentView(PastAppointmentFragment.class).findViewById(R.id.noTextData);
        TestSupport.waitFor(() -> pastEmpty.getVisibility() == View.VISIBLE);
        assertEquals("No past appointments", pastEmpty.getText().toString());

        TextView bookNow = upcoming.findViewById(R.id.upcoming_aapointment_booknow);
        assertEquals(View.VISIBLE, bookNow.getVisibility());
        assertEquals("Book an Appointment", bookNow.getText().toString());
        bookNow.performClick();
        assertEquals(ServiceSelectionActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void aBookingMadeAfterAnEmptyListShowsOnPull() throws Exception {
        start();
        SharedPrefs.putString("user_id", "guest-3");
        launch();
        View upcoming = fragmentView(UpcomingAppointmentFragment.class);
        TestSupport.waitFor(() -> upcoming.findViewById(R.id.noTextData).getVisibility() == View.VISIBLE);
        // Booked for guest-3 at the desk.
        server.change(state -> group(state, "grp-402").addProperty("guest_id", "guest-3"));
        // The pull is the only reload in this test; without it the booking added at the desk would
        // stay unseen.
        pull(upcoming);
        // The empty state leaves the list without an adapter, so a non-null adapter marks the
        // first load that found a booking.
        TestSupport.waitFor(() -> list().getAdapter() != null);
        assertEquals(View.GONE, upcoming.findViewById(R.id.noTextData).getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    /** Opens the card's cancel screen through the more-options sheet and its alert. */
    private Activity openCancel(View card) throws Exception {
        View sheet = openSheet(card);
        // The sheet dialog is saved before the tap and passed to dialog(), as other tests pass it
        // the dialog already showing, or null when none is.
        Object sheetDialog = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bottonsheet_cancel_txt).performClick();
        AlertDialog alert = dialog(sheetDialog);
        assertEquals("Cancelling within 24 hours may incur a fee.", message(alert));
        // The cancel screen starts only after the fee alert is confirmed.
        confirm(alert);
        return openStarted();
    }

    @Test
    public void moreOptionsSheetCallsDirectsAndCancelsAfterTheAlert() throws Exception {
        start();
        launch();
        View card = row(list(), 2, 0);
        View sheet = openSheet(card);
        sheet.findViewById(R.id.item_bottonsheet_call).performClick();
        // The call item starts a tel: intent with the center's number; the direction item starts a
        // geo: intent that uses the center's coordinates as both the position and the query.
        assertEquals("tel:5550100", waitForStart().getData().toString());
        sheet.findViewById(R.id.item_bottonsheet_direction).performClick();
        assertEquals("geo:40.7128,-74.006?q=40.7128,-74.006", waitForStart().getData().toString());

        Activity cancel = openCancel(card);
        assertEquals(CancelAppointmentActivity.class, cancel.getClass());
        View screen = cancel.getWindow().getDecorView();
        assertEquals("Swedish Massage 60", text(screen, R.id.cancel_service_name));
        // The cancel screen uses a shorter date pattern than the card: an abbreviated day and no
        // comma after the month.
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy h:mm a").format(new Date(startMs("grp-101"))), text(screen, R.id.cancel_start_time));
        RecyclerView.Adapter<?> before = list().getAdapter();
        finishWith(cancel, R.id.cancel_confirm);
        TestSupport.waitFor(() -> list().getAdapter() != before);
        // After the cancel, the reload leaves only the Riverside booking, now at position 0.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Cytevik Riverside", text(row(list(), 1, 0), R.id.item_apt_center_name));
    }

    @Test
    public void cancelRefusedOnceCheckedInShowsWhyAndKeepsTheAppointment() throws Exception {
        start();
        launch();
        Activity cancel = openCancel(row(list(), 2, 0));
        // Checked in at the desk while the cancel screen is open.
        AppointmentStatusRequest request = new AppointmentStatusRequest();
        request.setStatus(2);
        ApiClient.get().updateAppointmentStatus("grp-101", request).execute();
        // The latest dialog is saved before confirm so that the refusal alert opened by confirm
        // can be told apart from it.
        Object shown = ShadowDialog.getLatestDialog();
        finishWith(cancel, R.id.cancel_confirm);
        assertEquals("This appointment can no longer be cancelled", message(dialog(shown)));
        // Status stays 2, so the refused cancel left the checked-in appointment in place.
        assertEquals(2, group("grp-101").get("status").getAsInt());
    }

    @Test
    public void rescheduleLoadsVariantsAndInvoiceThenOpensTimeSlots() throws Exception {
        start();
        launch();
        View sheet = openSheet(row(list(), 2, 0));
        TextView reschedule = sheet.findViewById(R.id.bottonsheet_reschedule_appt);
        assertEquals(View.VISIBLE, reschedule.getVisibility());
        reschedule.performClick();
        Intent timeSlots = waitForStart();
        assertEquals(TimeSlotActivity.class.getName(), timeSlots.getComponent().getClassName());
        // The time-slot screen receives the reschedule flag and the loaded invoice as extras; the
        // selection left in AppGlobals is one service at center-1.
        assertTrue(timeSlots.getBooleanExtra("is_reschedule_appointment", false));
        assertNotNull(timeSlots.getSerializableExtra("invoice_response"));
        assertEquals(1, AppGlobals.getInstance().getSelectedServices().size());
        assertEquals("center-1", AppGlobals.getInstance().getSelectedCenter().getId());
    }

    @Test
    public void rescheduleOfAnAppointmentCancelledElsewhereShowsWhyAndOpensNoTimeSlots() throws Exception {
        start();
        launch();
        View sheet = openSheet(row(list(), 2, 0));
        // The appointment is cancelled through the API after the sheet is open, so the sheet still
        // offers reschedule.
        ApiClient.get().cancelAppointment("grp-101").execute();
        sheet.findViewById(R.id.bottonsheet_reschedule_appt).performClick();
        View upcoming = fragmentView(UpcomingAppointmentFragment.class);
        // The error is shown as a snackbar inside the fragment view; waitFor polls until its text
        // view exists.
        TestSupport.waitFor(() -> upcoming.findViewById(R.id.snackbar_text) != null);
        assertEquals("Unknown invoice: inv-101", text(upcoming, R.id.snackbar_text));
        // No activity start is queued, so the time-slot screen never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The backend moves grp-101 (due in two hours) 100 minutes earlier: into the 30-minute check-in window. */
    private void startSoon() {
        server.change(state -> {
            for (JsonElement s : group(state, "grp-101").getAsJsonArray("services")) {
                JsonObject service = s.getAsJsonObject();
                // 100 * 60000 is 6,000,000 ms. Every service of grp-101 shifts by that amount, so
                // a start 120 minutes away becomes 20 minutes away, inside the 30-minute window.
                service.addProperty("start_ms", service.get("start_ms").getAsLong() - 100 * 60000);
            }
        });
    }

    @Test
    public void selfCheckInWithinRadiusChecksInAndCancelsReminders() throws Exception {
        start();
        startSoon();
        placeDevice(50);
        launch();
        View card = row(list(), 2, 0);
        // Inside the window only the final reminder (5 minutes before, in about 15) is due.
        TreeMap<Long, UUID> reminders = TestSupport.reminders("grp-101");
        assertEquals(1, reminders.size());
        // The delta of two minutes accepts any delay from 13 to 17 minutes around the 15 expected,
        // which is 20 minutes to the start less 5.
        assertEquals(15 * 60000L, reminders.firstKey(), 2 * 60000);
        TextView button = card.findViewById(R.id.self_checkin_btn);
        assertEquals("Self check-in", button.getText().toString());
        assertTrue(button.isEnabled());

        button.performClick();
        assertEquals("You are checked in. Please take a seat.", message(dialog(null)));
        // The check-in writes status 2, the value launchCheckedIn uses, and grp-101's pending
        // reminders are gone afterwards.
        assertEquals(2, group("grp-101").get("status").getAsInt());
        assertTrue(TestSupport.reminders("grp-101").isEmpty());
    }

    @Test
    public void aRowWithoutCheckInBoundLaterKeepsTheOpenCheckInsGeofence() throws Exception {
        start();
        startSoon();
        // 5000 is the outside-radius placement; background location is granted as well before
        // launch.
        placeDevice(5000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        launch();
        // Binding the second row, which has no check-in, must leave grp-101's geofence registered.
        row(list(), 2, 1);
        // The registered ids are read from the GeofencingClient class itself; exactly grp-101 is
        // expected.
        assertEquals(List.of("grp-101"), GeofencingClient.getRegisteredRequestIds());
    }

    @Test
    public void selfCheckInFromTheNotificationOutsideRadiusOpensTheCenterMap() throws Exception {
        start();
        startSoon();
        placeDevice(5000);
        // launch is given SelfCheckinActivity and grp-101, the notification's target; the list
        // then holds that one row.
        launch(SelfCheckinActivity.class, "grp-101");
        row(list(), 1, 0).findViewById(R.id.self_checkin_btn).performClick();
        Intent map = waitForStart();
        assertEquals(CytevikGoMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("grp-101", map.<Appointment>getParcelableExtra("appointment").getAppointmentGroupId());
        // Status stays 1 and no dialog shows: outside the radius the tap only starts the map, with
        // the appointment passed as a parcelable extra.
        assertEquals(1, group("grp-101").get("status").getAsInt());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void undoCheckInSetsNewAndShowsItsDialog() throws Exception {
        TextView button = launchCheckedIn().findViewById(R.id.self_checkin_btn);
        assertEquals("Undo Self check-in", button.getText().toString());
        button.performClick();
        AlertDialog done = dialog(null);
        long start = startMs("grp-101");
        // The time in the message is the start less 30 minutes, when the window opens again; a
        // 2:00 PM start gives 1:30 PM.
        String opens = new SimpleDateFormat("h:mm a").format(new Date(start - 30 * 60000));
        assertEquals("Self check-in undone. You can Self check-in again from " + opens + ".", message(done));
        // Undo writes status 1, the value the notification test sees before any check-in.
        assertEquals(1, group("grp-101").get("status").getAsInt());

        RecyclerView.Adapter<?> before = list().getAdapter();
        confirm(done);
        // Confirming the undo dialog reloads the list, after which the first card's button reads
        // Self check-in again.
        TestSupport.waitFor(() -> list().getAdapter() != before);
        assertEquals("Self check-in", text(row(list(), 2, 0), R.id.self_checkin_btn));
    }

    @Test
    public void selfPayAsksFirstThenOpensCheckout() throws Exception {
        View selfPay = launchCheckedIn().findViewById(R.id.self_pay_btn);
        assertEquals(View.VISIBLE, selfPay.getVisibility());
        selfPay.performClick();
        AlertDialog ask = dialog(null);
        assertEquals("Your Appointment is not finished yet. Pay now and close this Appointment?", message(ask));
        confirm(ask);
        Intent checkout = waitForStart();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        // Checkout receives grp-101's invoice id, inv-101, as an extra.
        assertEquals("inv-101", checkout.getStringExtra("invoice_id"));
    }
}
