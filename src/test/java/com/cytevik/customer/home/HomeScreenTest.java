/*
 * Robolectric tests that open HomeActivity against a StubServer and check what the home screen
 * shows and which screens it starts. Each test starts the backend first and may then edit its JSON
 * state, sign a guest in or store preferences before launching home, because home reads them as it
 * opens. Every launch goes through controller(), which records the controller in launched so tests
 * can close an earlier home and tearDown can destroy the rest. Results are read from Robolectric
 * shadows: the next started intent, the latest dialog or popup, posted notifications and logged
 * reports. Static app flags and backend state are reset after each test, because they outlive a
 * single test.
 */
package com.cytevik.customer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.customer.screen.appointmentbooked.AppointmentBookedActivity;
import com.cytevik.customer.screen.cancel.CancelAppointmentActivity;
import com.cytevik.customer.screen.center.CenterPickerActivity;
import com.cytevik.customer.screen.checkout.CheckoutActivity;
import com.cytevik.customer.screen.feedback.FeedbackActivity;
import com.cytevik.customer.screen.giftcard.GiftCardActivity;
import com.cytevik.customer.screen.help.CytevikGoActivity;
import com.cytevik.customer.screen.home.HomeActivity;
import com.cytevik.customer.screen.location.LocationPermissionActivity;
import com.cytevik.customer.screen.login.SocialLoginActivity;
import com.cytevik.customer.screen.service.ServiceSelectionActivity;
import com.cytevik.customer.screen.tips.PaymentTipsActivity;
import com.cytevik.customer.utils.AppFlags;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.jonnylevi.R;
import com.cytevik.stub.StubServer;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The home screen from HomeActivity against the stub backend: one test per job, then the rules
 * they rest on (quick-book prerequisite filter, org-data retries, the events HomeFragment takes).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The running test's backend, handed to TestSupport.reset afterwards; the retry test assigns
     * it only when it restarts the backend on the old port.
     */
    private StubServer server;
    /**
     * Every controller built by controller(), in launch order. Tests index into it to close an
     * earlier home before reopening, and tearDown closes whatever is left.
     */
    private final List<ActivityController<HomeActivity>> launched = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Homes a test has already closed are skipped by close(), so closing twice does no harm.
        for (ActivityController<HomeActivity> c : launched) {
            close(c);
        }
        // These static flags live as long as the process, so they are set back here and a dialog
        // state from one test does not carry into the next.
        AppFlags.zGoDialogShown = false;
        AppFlags.zGoAlertPending = true;
        TestSupport.reset(server);
    }

    /**
     * As a visitor: title, banner and tiles first; then a guest sign-in from the login screen,
     * after which quick book fills without reopening home.
     */
    @Test
    public void opensWithOrgNameBannerTilesAndMemberLoginThenQuickBookAfterSignIn() throws Exception {
        server = TestSupport.startServer();
        // The 60-minute massage needs the 90-minute one within 60 days.
        requireMassage90("svc-massage-60", id -> 60);
        // No sign-in beforehand, so home opens as a visitor and shows the membership login panel.
        HomeActivity b = launch(null);
        // Title, banner and org template all come from the org data, so every part of the
        // condition must hold before the tiles are used.
        TestSupport.waitFor(() -> "Cytevik Wellness".equals(text(b, R.id.toolbar_title)) && shown(b, R.id.rl_announcement_banner)
                && AppGlobals.getInstance().getOrgTemplate() != null);
        assertEquals("Holiday hours", text(b, R.id.tv_banner_title));
        b.findViewById(R.id.rl_announcement_banner).performClick();
        assertNotNull(dialog("All centers close at 5 pm on public holidays."));
        assertTrue(shown(b, R.id.rl_membership));
        // The org has a default gift card center, so the tile goes straight to the gift card
        // screen with that center's id.
        b.findViewById(R.id.homescreen_gc_ll).performClick();
        Intent giftCard = next(b);
        assertEquals(GiftCardActivity.class.getName(), giftCard.getComponent().getClassName());
        assertEquals("center-1", giftCard.getStringExtra("center_id"));
        b.findViewById(R.id.homescreen_classes_ll).performClick();
        // The extra key contains a space; it must match the key the fitness screen reads,
        // character for character.
        assertEquals("class_fragment", next(b).getStringExtra("is_from fitness"));
        b.findViewById(R.id.homescreen_workshop_ll).performClick();
        Intent workshop = next(b);
        assertEquals(FitnessHomeActivity.class.getName(), workshop.getComponent().getClassName());
        assertEquals("workshop_fragment", workshop.getStringExtra("is_from fitness"));

        // Signed in, the quick-book pager fills with the guest's past visits at once, the 60-minute
        // massage too: its prerequisite is met by those visits.
        b.findViewById(R.id.homescreen_login_btn).performClick();
        Intent login = next(b);
        assertEquals(SocialLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is built from the captured intent and the guest button is tapped there;
        // home itself is never reopened, so the pager filling proves home reacts to the sign-in.
        Robolectric.buildActivity(SocialLoginActivity.class, login).setup().get().findViewById(R.id.social_login_guest_btn).performClick();
        ViewPager pager = b.findViewById(R.id.homepage_viewpager);
        // Three pages, one for each closed visit, with the prerequisite-bound 60-minute massage
        // among them.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && shown(b, R.id.homepage_viewpager));
        assertNotNull(find(pager, "Swedish Massage 60 min"));
    }

    @Test
    public void nextUpcomingAppointmentCardAndShowAll() throws Exception {
        server = TestSupport.startServer();
        signInAs("guest-4");
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> find(a, "Classic Manicure") != null);
        // Only the prefix is checked; what follows depends on when the appointment starts.
        assertTrue(text(a, R.id.homescreen_upcomingappt_txt).startsWith("Upcoming "));
        assertTrue(shown(a, R.id.homescreen_upcomingappt_show_all));
        a.findViewById(R.id.homescreen_upcomingappt_show_all).performClick();
        assertEquals(AppointmentBookedActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /**
     * Self check-in card with location services off and then on, and the geofence that comes only
     * from the second open.
     */
    @Test
    public void firstStartOffersSelfCheckInAndRegistersTheGeofence() throws Exception {
        server = TestSupport.startServer();
        signInAs("guest-4");
        // grp-402 starts in ten minutes: its check-in window is open.
        server.change(s -> s.getAsJsonArray("appointments").forEach(g -> {
            if (g.getAsJsonObject().get("appointment_group_id").getAsString().equals("grp-402")) {
                g.getAsJsonObject().getAsJsonArray("services").get(0).getAsJsonObject().addProperty("start_ms", System.currentTimeMillis() + 600000);
            }
        }));
        // Both fine and background location are granted, so any missing geofence below is due to
        // location services alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Location services off: the card offers self check-in, but no geofence can be added yet.
        TestSupport.locationServices(false);
        HomeActivity off = launch(null);
        // The settings the card reads are in before home opens.
        assertTrue(AppUtils.isSelfCheckInEnabled() && AppUtils.isSelfCheckinAllowed());
        TestSupport.waitFor(() -> find(off, "Classic Manicure") != null && shown(off, R.id.self_checkin_btn));
        // An empty registry shows that no geofence request was made while location services were
        // off.
        assertTrue(GeofencingClient.getRegisteredRequestIds().isEmpty());
        // Back on and home reopened in the same process: the geofence is registered.
        close(launched.get(0));
        TestSupport.locationServices(true);
        HomeActivity a = launch(null);
        // The geofence is registered under the appointment group's id.
        TestSupport.waitFor(() -> find(a, "Classic Manicure") != null && GeofencingClient.getRegisteredRequestIds().contains("grp-402"));
        assertTrue(shown(a, R.id.self_checkin_btn));
    }

    @Test
    public void ongoingAppointmentReplacesTheUpcomingCard() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> text(a, R.id.homescreen_upcomingappt_txt).startsWith("Ongoing ") && find(a, "Signature Facial") != null);
        // Its Pay now is shown whole inside the home container.
        View pay = a.findViewById(R.id.self_pay_btn);
        View container = a.findViewById(R.id.homescreen_upcoming_container);
        int[] payAt = new int[2];
        int[] containerAt = new int[2];
        pay.getLocationInWindow(payAt);
        container.getLocationInWindow(containerAt);
        // Compares bottom edges in window coordinates: a button at y 900 with height 120 ends at
        // 1020, and a container at y 200 with height 830 ends at 1030, so it passes; a container
        // ending at 1000 would fail.
        assertTrue(pay.isShown() && payAt[1] + pay.getHeight() <= containerAt[1] + container.getHeight());
        // The quick-book entry for that massage is elsewhere on the page; it must not appear
        // inside the ongoing card.
        assertNull(find(container, "Swedish Massage 60 min"));
        // An ongoing appointment takes the card alone, so there is no list to open.
        assertFalse(shown(a, R.id.homescreen_upcomingappt_show_all));
    }

    @Test
    public void nextClassCardWithoutShowAllForOneSession() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> shown(a, R.id.homescreen_upcoming_classes_ll) && find(a, "Morning Yoga") != null);
        // The header text is exact, not a prefix, since it carries no date.
        assertEquals("Upcoming classes", text(a, R.id.homescreen_upcoming_classes_txt));
        // One session in its window: no "show all" (FitnessBookedClassesTest opens it with two).
        assertFalse(shown(a, R.id.homescreen_upcoming_classes_show_all));
    }

    @Test
    public void quickBookPagerShowsPastInvoices() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        HomeActivity a = launch(null);
        ViewPager pager = a.findViewById(R.id.homepage_viewpager);
        TestSupport.waitFor(() -> pager.getAdapter() != null && shown(a, R.id.homepage_viewpager));
        // One page per set of services of the closed visits at center-1, latest first.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(find(pager, "Swedish Massage 90 min"));
        assertNotNull(find(pager, "Signature Facial"));
        assertNotNull(find(pager, "Swedish Massage 60 min"));
    }

    @Test
    public void catalogRowOpensServiceSelection() throws Exception {
        server = TestSupport.startServer();
        signInAs("guest-4");
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> find(a, "Facials") != null);
        ((View) find(a, "Facials").getParent()).performClick();
        Intent intent = next(a);
        assertEquals(ServiceSelectionActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped category's index in the catalog, 1 here; the default -1 would show the extra
        // was missing.
        assertEquals(1, intent.getIntExtra("service_cat_pager_position", -1));
        // The catalog is passed along with the index, so the selection screen can open on that
        // category without loading it again.
        assertNotNull(intent.getSerializableExtra("service_cat_data"));
    }

    /**
     * The rating prompt, a rating that opens the feedback screen, then a skip that is stored so
     * the visit stops being offered.
     */
    @Test
    public void feedbackPromptRatingOpensFeedbackAndSkipIsStored() throws Exception {
        server = TestSupport.startServer();
        signInAs("guest-4");
        launch(null);
        // The first open records the last visit; the prompt comes from the next one.
        TestSupport.waitFor(() -> AppUtils.getFeedbackMap() != null && AppUtils.getFeedbackMap().containsKey("grp-401"));
        close(launched.get(0));
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.tv_service_date)).getText().toString().startsWith("Your visit on "));
        ((RatingBar) prompt.findViewById(R.id.feedback_ratingbar)).setRating(4f);
        // The paused main looper's clock is moved on 600 ms so tasks posted after the rating
        // change run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent feedback = next(a);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The float rating 4 is passed as the int 4; the default 0 would mean the extra was
        // missing.
        assertEquals(4, feedback.getIntExtra("feedback_rating", 0));
        assertEquals("grp-401", feedback.getStringExtra("appointment_group_id"));

        // A rating alone does not store the visit as handled, so a third home offers the prompt
        // again.
        close(launched.get(1));
        launch(null);
        // Comparing with the earlier dialog object makes sure this is a new prompt, not the one
        // left from the second home.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt && ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.feedback_skip).performClick();
        assertFalse(again.isShowing());
        // The stored value is the string "true", not a boolean.
        assertEquals("true", AppUtils.getFeedbackMap().get("grp-401"));
    }

    @Test
    public void outstandingBalanceIsPaidFromTheSheetAndTheSheetGoes() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        HomeActivity a = launch(null);
        // The outstanding balance sheet is the first bottom sheet home shows for this guest.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) sheet.findViewById(R.id.tv_autopay_bal)).getText().toString().contains("25.00"));
        sheet.findViewById(R.id.makePayment).performClick();
        // Checkout is started for a result; its Pay button is enabled only once the amount has
        // loaded, so the wait comes before the click.
        Activity checkout = finishForResult(a, CheckoutActivity.class, c -> {
            TestSupport.waitFor(() -> c.findViewById(R.id.checkout_pay).isEnabled());
            assertTrue(text(c, R.id.checkout_amount).contains("25.00"));
            c.findViewById(R.id.checkout_pay).performClick();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        // The payment settles the guest's first authorization in the backend's state.
        assertEquals("settled", server.state().getAsJsonArray("authorizations").get(0).getAsJsonObject().get("status").getAsString());
        TestSupport.waitFor(() -> !sheet.isShowing());
        // After a further second of main-looper time the latest dialog is still the dismissed
        // sheet, so paying does not bring up a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void memberWithoutQuickPassGetsTheAlertAndLaterLeavesTheTooltip() throws Exception {
        server = TestSupport.startServer();
        signInAs("guest-3");
        launch(null);
        android.app.AlertDialog alert = quickPassAlert();
        // Later dismisses the alert and leaves a tooltip pointing to where quick pass is set up.
        alert.findViewById(R.id.alert_later_btn).performClick();
        TestSupport.waitFor(() -> tooltip() != null && tooltip().isShowing());
        assertEquals("Tap here to set up quick pass.", ((TextView) tooltip().getContentView().findViewById(R.id.popup_info_txt)).getText().toString());
    }

    @Test
    public void proceedSetsUpQuickPassAndTheResultComesHome() throws Exception {
        server = TestSupport.startServer();
        signInAs("guest-3");
        HomeActivity a = launch(null);
        quickPassAlert().findViewById(R.id.alert_proceed_btn).performClick();
        // Home starts the quick pass screen for a result; set up is tapped there and the result is
        // handed back to home.
        Activity go = finishForResult(a, CytevikGoActivity.class, c -> c.findViewById(R.id.cytevik_go_set_up).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(go).getResultCode());
        // The third guest record's configuration now has self check-in on in the backend.
        assertTrue(server.state().getAsJsonArray("guests").get(2).getAsJsonObject()
                .getAsJsonObject("configuration").get("enable_self_check_in").getAsBoolean());
        // Quick pass is set up now, so home shows no reminder.
        assertTrue(AppUtils.isCheckoutConfigured());
        // The application has no popup window at all, which is stronger than a hidden one.
        assertNull(tooltip());
    }

    @Test
    public void pendingGuestChoiceIsSyncedAndQuickPassIconShown() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        // A choice saved locally before launch, keyed by guest id; home is expected to send it to
        // the backend on opening.
        SharedPrefs.putString("self_pay_map", "{\"guest-1\": true}");
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> server.state().getAsJsonArray("guests").get(0).getAsJsonObject()
                .getAsJsonObject("configuration").get("enable_self_pay").getAsBoolean());
        // Once synced, the local pending choice is cleared and the quick pass icon shows in the
        // toolbar.
        TestSupport.waitFor(() -> AppUtils.getSelfPay() == null && shown(a, R.id.toolbar_z_go_icon));
    }

    @Test
    public void orgDataCheckRetriesThenShowsCriticalDialog() throws Exception {
        // Started and stopped at once, so every request fails while the port stays known for the
        // restart below.
        StubServer gone = TestSupport.startServer();
        gone.stop();
        // The controller rather than the activity, so the test can pause and resume home to start
        // new checks.
        ActivityController<HomeActivity> c = controller(null);
        String failure = "Some data could not be loaded. Please try again later.";
        TestSupport.waitFor(() -> dialog(failure) != null);
        // The sleep and the always-true wait give late retries a chance to report before counting,
        // so the count proves there is no fourth pass.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertEquals(3, reports());
        // More than one matching dialog may be stacked, so each one is acknowledged until none
        // remains, idling between clicks so each dismissal takes effect.
        for (Dialog d = dialog(failure); d != null; d = dialog(failure)) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Acknowledged: the next check starts again from three retries and ends in a new dialog.
        c.pause().resume();
        TestSupport.waitFor(() -> dialog(failure) != null);
        assertEquals(6, reports());
        for (Dialog d = dialog(failure); d != null; d = dialog(failure)) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The backend is back: the next check's reload brings the org's name and banner.
        server = StubServer.start(gone.getPort());
        c.pause().resume();
        TestSupport.waitFor(() -> "Cytevik Wellness".equals(text(c.get(), R.id.toolbar_title)) && shown(c.get(), R.id.rl_announcement_banner));
    }

    /**
     * Notification extras given at launch: a banner and a tip link that is still valid, then the
     * same bundle with the banner off and a tip link too old to open.
     */
    @Test
    public void notificationArgumentsShowBannerAndOpenTipsOrExpiry() throws Exception {
        server = TestSupport.startServer();
        Bundle args = new Bundle();
        args.putBoolean("is_from_banner_notification", true);
        // An empty banner title, so the dialog's title is taken from the campaign name, as the
        // assertion below shows.
        args.putString("banner_title", "");
        args.putString("campaign_name", "Spring offer");
        args.putString("banner_message", "20% off facials");
        args.putBoolean("is_from_tip_notification", true);
        args.putBoolean("is_show_tip_from_notification", true);
        // One day old, and still able to open the tips screen for the invoice.
        args.putString("notification_date_and_time", daysAgo(1));
        args.putString("invoice_id", "inv-090");
        HomeActivity a = launch(args);
        assertEquals("Spring offer", ((TextView) dialog("20% off facials").findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        Intent tips = next(a);
        assertEquals(PaymentTipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("inv-090", tips.getStringExtra("invoice_id"));

        args.putBoolean("is_from_banner_notification", false);
        // The same bundle reused with the banner off, so only the tip path runs, now three days
        // old.
        args.putString("notification_date_and_time", daysAgo(3));
        HomeActivity b = launch(args);
        assertNotNull(dialog("tip link has expired"));
        // An expired link starts nothing; next returns null when no activity was started.
        assertNull(next(b));
    }

    @Test
    public void demoModeShowsTheDemoCardThenPromptsDirectionsThenCheckin() throws Exception {
        server = TestSupport.startServer();
        signInAs("guest-4");
        // The org's config turns demo mode on (and sells no gift cards: the tile goes).
        config("{\"demo_mode_enabled\": true, \"enable_gift_card\": false}");
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> find(a, "Demo Center") != null);
        // In demo mode the demo card replaces the guest's real appointment.
        assertNull(find(a, "Classic Manicure"));
        assertFalse(shown(a, R.id.home_page_gift_card_logo_card_view));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification after 9 s, one after 11 s, a second within the next 20 s; the main
        // looper's clock is moved in these steps so each timed task runs in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, shadowOf(nm).size());
        assertTrue(notificationText(nm, 0).endsWith("Tap for directions."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(2, shadowOf(nm).size());
    }

    @Test
    public void giftCardTileWithoutDefaultCenterPicksCenterByLocation() throws Exception {
        server = TestSupport.startServer();
        // With no default center the tile must find a center another way.
        server.change(s -> s.getAsJsonObject("organization").remove("default_gift_card_center_id"));
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> AppGlobals.getInstance().getOrgCatalog() != null);
        a.findViewById(R.id.homescreen_gc_ll).performClick();
        // Without a location permission, the tile first sends the user to the permission screen.
        assertEquals(LocationPermissionActivity.class.getName(), next(a).getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        // A known position near the centers, so a center can be picked from it without waiting for
        // a fix.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        a.findViewById(R.id.homescreen_gc_ll).performClick();
        // Idling lets the location result reach home before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = next(a);
        assertEquals(CenterPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("from_gift_card", false));
        // The flag records that a location was obtained for this lookup.
        assertTrue(SharedPrefs.getBoolean("is_location_added", false));
    }

    /**
     * Pull to refresh stops the spinner at once, hides the class card while reloading, and shows
     * the balance sheet again.
     */
    @Test
    public void pullToRefreshStopsSpinnerAndReloads() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> shown(a, R.id.homescreen_upcoming_classes_ll) && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        SwipeRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // to call onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set to true first, so the next assertion proves the handler itself turns
        // it off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertFalse(refresh.isRefreshing());
        // The class card is hidden as soon as the reload begins, before any answer arrives.
        assertFalse(shown(a, R.id.homescreen_upcoming_classes_ll));
        // The reload asks for the autopay status again, which brings the outstanding sheet back.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- rules

    @Test
    public void quickBookDropsInvoicesWhosePrerequisitesFail() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn();
        // Swedish Massage 90 min was had 7 and 49 days ago, and the oldest visit decides: valid for the
        // 60-day prerequisite of the 60-minute massage, not for the 5-day one of the facial.
        requireMassage90("svc-(facial|massage-60)", id -> id.equals("svc-facial") ? 5 : 60);
        // The first open records the past visits the next one checks.
        launch(null);
        // The stored past visits are what the next open checks prerequisites against; an empty
        // string means nothing is stored yet.
        TestSupport.waitFor(() -> !SharedPrefs.getString("past_appointment_response", "").isEmpty());
        close(launched.get(0));
        HomeActivity a = launch(null);
        ViewPager pager = a.findViewById(R.id.homepage_viewpager);
        TestSupport.waitFor(() -> pager.getAdapter() != null && find(pager, "Swedish Massage 60 min") != null);
        // Three pages less the dropped facial leaves two.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(find(pager, "Swedish Massage 90 min"));
        assertNull(find(pager, "Signature Facial"));
    }

    @Test
    public void orgDataCheckBannerThenGivesUpOnNonCriticalGaps() throws Exception {
        server = TestSupport.startServer();
        // The org's default center is one the backend does not know: its services (405) and categories (406) stay missing.
        server.change(s -> s.getAsJsonObject("organization").addProperty("default_center_id", "center-9"));
        HomeActivity a = launch(null);
        // Non-critical gaps give a retrying banner that names the missing codes, not a blocking
        // dialog.
        TestSupport.waitFor(() -> reports() == 3 && find(a, "Some data could not be loaded (#405, #406). Retrying.") != null);
        // Time for any late retry; the count staying at 3 shows the check gave up, and the null
        // dialog shows it gave up quietly.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertEquals(3, reports());
        assertNull(dialog("Please try again later."));
    }

    @Test
    public void cardsTakeTheirMeasuredHeightsAndACancelFromTheCardReloadsTheCatalog() throws Exception {
        server = TestSupport.startServer();
        signInAs("guest-4");
        // Booked into Morning Yoga at the desk, so home shows a class card too.
        server.change(s -> s.getAsJsonArray("registrations").add(JsonParser.parseString("{\"registration_id\": 5006, \"guest_id\": \"guest-4\", \"session_id\": \"ses-1\", \"status\": 0}")));
        HomeActivity a = launch(null);
        TestSupport.waitFor(() -> find(a, "Classic Manicure") != null && find(a, "Morning Yoga") != null && find(a, "Facials") != null);
        // Each container takes its card's measured height with margins (the appointment card's less
        // 100 px: without the quick pass self check-in is not offered).
        View card = a.findViewById(R.id.upcoming_apptCardView);
        View row = a.findViewById(R.id.cardRoot);
        // With a measured height of 600 and margins of 8 and 8, the expected value is 600 + 7 × 16
        // − 100 = 612.
        assertEquals(height(card, 7, 0) - 100, a.findViewById(R.id.homescreen_upcoming_container).getLayoutParams().height);
        // The class row counts its margins once and adds 14: a 200 px row with 8 and 8 margins
        // gives 200 + 16 + 14 = 230.
        assertEquals(height(row, 1, 14), a.findViewById(R.id.homescreen_upcoming_classes_container).getLayoutParams().height);

        // Cancelled from the card: the backend drops it, the card says so and the catalog is loaded again.
        RecyclerView services = a.findViewById(R.id.recyclerview_services);
        // The current adapter object is kept, so a new adapter below proves the catalog was loaded
        // again.
        RecyclerView.Adapter<?> catalog = services.getAdapter();
        // The card's menu opens a bottom sheet, its cancel item an alert, and the alert's positive
        // button the cancel screen, started for a result.
        card.findViewById(R.id.apt_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottonsheet_cancel_txt).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        finishForResult(a, CancelAppointmentActivity.class, c -> c.findViewById(R.id.cancel_confirm).performClick());
        // Searching the whole state as a string shows no record anywhere still refers to the
        // cancelled group.
        assertFalse(server.state().toString().contains("grp-402"));
        TestSupport.waitFor(() -> services.getAdapter() != catalog && find(a, "has been cancelled") != null);
    }

    // ---- helpers

    private ActivityController<HomeActivity> controller(Bundle extras) {
        // Extras go on the launch intent, which is how notification arguments reach home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() runs create, start and resume; the controller is recorded before waiting, so
        // tearDown still closes it if the wait fails.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        launched.add(c);
        // The start adds the home screen once the org's config and template have answered.
        TestSupport.waitFor(() -> c.get().findViewById(R.id.refresh_layout) != null);
        return c;
    }

    private HomeActivity launch(Bundle extras) {
        // For tests that need the activity only and never pause or resume it.
        return controller(extras).get();
    }

    private static void close(ActivityController<HomeActivity> c) {
        // Tests close some homes themselves; destroying a destroyed activity again is avoided
        // here.
        if (!c.get().isDestroyed()) {
            c.pause().stop().destroy();
        }
    }

    /** The backend's org config, with some flags set otherwise. */
    private void config(String overrides) {
        // Only top-level keys are merged: {"enable_prerequisites": true} adds or replaces that
        // key, and nested objects are replaced whole, not merged.
        server.change(s -> JsonParser.parseString(overrides).getAsJsonObject().entrySet().forEach(e -> s.getAsJsonObject("config").add(e.getKey(), e.getValue())));
    }

    /** Prerequisites on: the services whose id matches enforce Swedish Massage 90 min within the days given for their id. */
    private void requireMassage90(String enforced, java.util.function.ToIntFunction<String> days) {
        config("{\"enable_prerequisites\": true}");
        server.change(s -> s.getAsJsonArray("services").forEach(e -> {
            String id = e.getAsJsonObject().get("id").getAsString();
            e.getAsJsonObject().addProperty("enforce_pre_requisites", id.matches(enforced));
            e.getAsJsonObject().add("prerequisites", JsonParser.parseString("[{\"id\": \"svc-massage-90\", \"validity_days\": " + days.applyAsInt(id) + "}]"));
        }));
    }

    private static void signInAs(String guestId) {
        // The user id is then overwritten in both preferences and the in-memory globals, so the
        // signed-in guest is the one given.
        TestSupport.signIn();
        SharedPrefs.putString("user_id", guestId);
        AppGlobals.getInstance().setUserId(guestId);
    }

    /** Builds the screen home started for a result, lets the user act on it, waits for it to finish and hands its result back. */
    private static Activity finishForResult(HomeActivity home, Class<? extends Activity> type, java.util.function.Consumer<Activity> act) {
        // Reading the started intent takes it off the shadow's queue, so each call sees the next
        // screen started for a result.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(screen);
        // The result goes back to home through TestSupport, since the screen here was built apart
        // from home.
        TestSupport.handBack(home, started.intent, screen);
        return screen;
    }

    /** The quick-pass alert once the guest and its autopay status have loaded. */
    private static android.app.AlertDialog quickPassAlert() {
        // The alert must be showing, not just created, before its text is checked.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Finish setting up quick pass to check in and pay from your phone.", ((TextView) alert.findViewById(R.id.popup_info_txt)).getText().toString());
        return alert;
    }

    private static android.widget.PopupWindow tooltip() {
        // Popup windows are tracked by the application's shadow, not the activity's, so a tooltip
        // from any screen is found.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Intent next(Activity a) {
        // Each call takes the next started intent off the queue and returns null once it is empty.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // isShown is false if the view or any ancestor is hidden or the view is not attached.
        return a.findViewById(id).isShown();
    }

    private static TextView find(Activity a, String part) {
        // Starting from the decor view covers the whole window, toolbar included.
        return find(a.getWindow().getDecorView(), part);
    }

    private static TextView find(View view, String part) {
        // Depth first, returning the first shown text view whose text contains the part; a hidden
        // group is still walked, but its children are not shown, so they never match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown dialog whose message contains the text (the update prompt may come on top). */
    private static Dialog dialog(String part) {
        // The shown-dialogs list keeps dismissed dialogs, so isShowing is checked too; dialogs
        // without a standard message view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && message.getText().toString().contains(part)) {
                return d;
            }
        }
        return null;
    }

    private static String notificationText(NotificationManager nm, int index) {
        Notification n = shadowOf(nm).getAllNotifications().get(index);
        // String.valueOf turns a missing text into "null", not an exception.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Passes of the org-data check that reported missing pieces. */
    private static long reports() {
        // One log line under this tag per pass that found gaps; the opening parenthesis leaves out
        // the dialog's own wording.
        return ShadowLog.getLogsForTag("ErrorReporter").stream().filter(l -> l.msg.contains("Some data could not be loaded (")).count();
    }

    /** The view's measured height with its vertical margins taken that many times, plus extra. */
    private static int height(View v, int times, int extra) {
        // The cast expects the view's parent to use margin layout params.
        ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return v.getMeasuredHeight() + times * (m.topMargin + m.bottomMargin) + extra;
    }

    private static String daysAgo(int days) {
        // One extra minute back moves the time clear of the exact day boundary: daysAgo(1) is 24
        // hours and 1 minute ago; the L keeps days × 86400000 in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L - 60000));
    }
}
