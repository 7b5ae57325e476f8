/*
 * Pins down the rule-level behaviour behind the fitness screens by calling the shared CheckInUtils
 * and BookingUtils singletons directly with hand-built inputs. It also drives one schedule row
 * through ScheduleClassAdapter and checks type-filtered delivery on the fitness EventBus. Session
 * times come from at(), which gives offsets from the real clock, so window checks hold whenever
 * the suite runs. Feature and centre settings are swapped in AppGlobals through setSettings, and
 * the default time zone is restored in tearDown, because one test changes it.
 */
package com.cytevik.customer.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.fitnessmodule.data.model.BookedSession;
import com.cytevik.customer.fitnessmodule.data.model.CheckInResponse;
import com.cytevik.customer.fitnessmodule.model.SessionItem;
import com.cytevik.customer.fitnessmodule.ui.adapter.ScheduleClassAdapter;
import com.cytevik.customer.fitnessmodule.utils.BookingUtils;
import com.cytevik.customer.fitnessmodule.utils.BookingUtils.BookingButtonStatus;
import com.cytevik.customer.fitnessmodule.utils.BookingUtils.ButtonAction;
import com.cytevik.customer.fitnessmodule.utils.BookingUtils.ButtonType;
import com.cytevik.customer.fitnessmodule.utils.CheckInUtils;
import com.cytevik.customer.fitnessmodule.utils.eventbus.EventBus;
import com.cytevik.customer.models.customjson.JsonDataModel;
import com.cytevik.customer.models.setting.GetCenterSettingResponse;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.jonnylevi.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.observers.TestObserver;

/** The rules the fitness jobs rest on: CheckInUtils, BookingUtils, the schedule row's branches and the fitness EventBus. */
@RunWith(RobolectricTestRunner.class)
public class FitnessRulesTest {

    /**
     * Captured once when the class loads, so tearDown can restore the zone that
     * utcTimesConvertToTheDeviceZone replaces with Asia/Kolkata.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final CheckInUtils CHECK_IN = CheckInUtils.INSTANCE;
    private static final BookingUtils BOOKING = BookingUtils.INSTANCE;
    /**
     * Turns inline JSON into the app's model classes, so each test builds exactly the fields a
     * rule reads.
     */
    private final Gson gson = new Gson();

    @After
    public void tearDown() throws Exception {
        // Restoring the zone keeps the Kolkata default from leaking into later tests that format
        // local times. This class never starts a stub server, so null is passed to reset.
        TimeZone.setDefault(ZONE);
        TestSupport.reset(null);
    }

    /** Now plus the given minutes, in the server form. */
    private static String at(int minutes) {
        // Month and day are unpadded ("2024-3-5"), the form convertUtcToLocal produces. The
        // minutes are widened to long before multiplying, so large offsets cannot overflow int;
        // at(-20) is twenty minutes ago.
        return new SimpleDateFormat("yyyy-M-d'T'HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /**
     * Only start, end, status and center_id are set, which are the fields filterCheckIns and
     * applyCenterSettings read here.
     */
    private static String session(int start, int end, int status, String centerId) {
        return "{\"start_time\":\"" + at(start) + "\",\"end_time\":\"" + at(end) + "\",\"status\":" + status
                + ",\"center_id\":\"" + centerId + "\"}";
    }

    private void setSettings(boolean classes, boolean selfCheckIn) {
        // Each call replaces both AppGlobals objects, so the later setSettings calls in
        // selfCheckInNeedsModuleSettingLocationAndStatus switch one flag without undoing the
        // other.
        AppGlobals.getInstance().setFeatureFlags(gson.fromJson("{\"enable_classes\":" + classes + "}", JsonDataModel.class));
        AppGlobals.getInstance().setCenterSettings(gson.fromJson("{\"settings\":{\"enable_self_check_in\":" + selfCheckIn + "}}",
                GetCenterSettingResponse.class));
    }

    @Test
    public void checkInWindowOpensBeforeTheStartUntilTheEnd() {
        // With a null third argument, a start 20 minutes away is already inside the window.
        assertTrue(CHECK_IN.isWithinCheckInWindow(at(20), at(80), null));
        // With a null third argument, a start 40 minutes away is still outside.
        assertFalse(CHECK_IN.isWithinCheckInWindow(at(40), at(100), null));
        // A value of 60 widens the lead, so the same 40-minute start now counts.
        assertTrue(CHECK_IN.isWithinCheckInWindow(at(40), at(100), 60));
        // A class that started 20 minutes ago is still inside the window until its end, 40 minutes
        // from now.
        assertTrue(CHECK_IN.isWithinCheckInWindow(at(-20), at(40), 30));
        // Both start and end are in the past, so the window has closed whatever the lead.
        assertFalse(CHECK_IN.isWithinCheckInWindow(at(-90), at(-30), 30));
        try {
            // The ParseException reaches the caller rather than being turned into false, so
            // callers must handle a bad time themselves.
            CHECK_IN.isWithinCheckInWindow("tomorrow", at(60), 30);
            fail("an unreadable start time must fail");
        } catch (Exception expected) {
            // ParseException, rethrown unwrapped
        }
    }

    @Test
    public void filterKeepsOpenSessionsSortedAndAppliesCenterSettings() {
        // Six sessions. Statuses 1, 6 and 9 are dropped, as is the one starting in two hours. The
        // two open ones come in the reverse of their listing, because they are sorted by start
        // (-10 before -5).
        String json = "{\"sessions\":[" + session(-5, 55, 0, "center-2") + "," + session(-10, 50, 3, "center-1") + ","
                + session(5, 65, 1, "center-1") + "," + session(6, 66, 6, "center-1") + "," + session(7, 67, 9, "center-1") + ","
                + session(120, 180, 0, "center-1") + "],\"centers\":["
                + "{\"id\":\"center-1\",\"time_zone\":{\"id\":2},\"allow_self_checkin_within_radius\":0,\"self_check_in_enable\":true},"
                + "{\"id\":\"center-2\",\"time_zone\":{\"id\":4},\"allow_self_checkin_within_radius\":50,\"self_check_in_enable\":false}],"
                + "\"self_check_in_enabled\":true,\"error_code\":7}";
        // Both the filtering and the copy of each centre's time zone, self-check-in flag and
        // check-in mode onto its sessions happen in this one call.
        CheckInResponse filtered = CHECK_IN.filterCheckIns(gson.fromJson(json, CheckInResponse.class));
        List<BookedSession> sessions = filtered.getSessions();
        // Of six inputs, only the status 3 session (center-1) and the status 0 session (center-2)
        // survive.
        assertEquals(2, sessions.size());
        assertEquals(Integer.valueOf(3), sessions.get(0).getStatus());
        assertEquals(Integer.valueOf(2), sessions.get(0).getTimeZone().getId());
        assertEquals(Boolean.TRUE, sessions.get(0).getSelfCheckInSetting());
        // center-1 has allow_self_checkin_within_radius 0, and that yields check-in mode "2" on
        // its session.
        assertEquals("2", sessions.get(0).getCheckInMode());
        // The second session belongs to center-2, so it takes time zone 4 and that centre's false
        // self-check-in flag.
        assertEquals(Integer.valueOf(4), sessions.get(1).getTimeZone().getId());
        assertEquals(Boolean.FALSE, sessions.get(1).getSelfCheckInSetting());
        // Centres, the top-level self-check-in flag and error_code are carried over unchanged;
        // only the session list is filtered.
        assertEquals(2, filtered.getCenters().size());
        assertTrue(filtered.isSelfCheckInEnabled());
        assertEquals(7, filtered.getErrorCode());

        // A session of no listed center keeps its own values.
        BookedSession alone = CHECK_IN.applyCenterSettings(gson.fromJson("{\"sessions\":[{\"center_id\":\"x\",\"check_in_mode\":\"1\"}],"
                + "\"centers\":[]}", CheckInResponse.class)).getSessions().get(0);
        // With no centre matching "x", the time zone stays unset and the session's own
        // check_in_mode "1" is kept.
        assertNull(alone.getTimeZone());
        assertEquals("1", alone.getCheckInMode());
        // A null response is not an error: the result has null sessions and error code 0.
        CheckInResponse none = CHECK_IN.filterCheckIns(null);
        assertNull(none.getSessions());
        assertEquals(0, none.getErrorCode());
    }

    @Test
    public void selfCheckInNeedsModuleSettingLocationAndStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no feature flags or centre settings loaded yet, self check-in is refused and
        // nothing is locked.
        assertFalse(CHECK_IN.canSelfCheckIn(activity, 0, true));
        assertFalse(CHECK_IN.isCheckInLocked(activity, false));

        setSettings(true, true);
        assertTrue(CHECK_IN.canSelfCheckIn(activity, 0, true));
        // Status 3 ("Signed in" in statusTextsAndLabels) still allows self check-in; status 4
        // ("Waitlisted") on the next line does not.
        assertTrue(CHECK_IN.canSelfCheckIn(activity, 3, true));
        assertFalse(CHECK_IN.canSelfCheckIn(activity, 4, true));
        // A null third argument is treated as not allowed, not as a default of true.
        assertFalse(CHECK_IN.canSelfCheckIn(activity, 0, null));
        assertFalse(CHECK_IN.isCheckInLocked(activity, false));

        setSettings(true, false);
        assertFalse(CHECK_IN.canSelfCheckIn(activity, 0, true));
        // With the centre setting off, check-in is locked unless the second argument is true.
        assertTrue(CHECK_IN.isCheckInLocked(activity, false));
        assertFalse(CHECK_IN.isCheckInLocked(activity, true));

        setSettings(true, true);
        // Turning device location off through the Robolectric shadow blocks self check-in and
        // locks check-in, even though both settings are on again.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        assertFalse(CHECK_IN.canSelfCheckIn(activity, 0, true));
        assertTrue(CHECK_IN.isCheckInLocked(activity, false));
    }

    @Test
    public void checkInStatusInfoAndTimeZoneLabel() {
        // Status 3 with the second argument true gives the checked-in text, icon, colour and
        // background as one bundle.
        CheckInUtils.CheckInStatusViewInfo signedIn = CHECK_IN.getCheckInStatusInfo(3, true);
        assertEquals(R.string.signedin, signedIn.getStatusText());
        assertEquals(R.drawable.ic_checked_in, signedIn.getIcon());
        assertEquals(R.color.fm_text_checked_in, signedIn.getTextColor());
        assertEquals(R.drawable.checked_in_bg, signedIn.getBgDrawable());
        // Status 0 with true asks for the waiver form, while status 0 with false below offers sign
        // in, so the flag chooses between those two states.
        CheckInUtils.CheckInStatusViewInfo waiver = CHECK_IN.getCheckInStatusInfo(0, true);
        assertEquals(R.string.waiver_form, waiver.getStatusText());
        assertEquals(R.drawable.ic_form_sign, waiver.getIcon());
        CheckInUtils.CheckInStatusViewInfo signIn = CHECK_IN.getCheckInStatusInfo(0, false);
        assertEquals(R.string.signin, signIn.getStatusText());
        assertEquals(R.drawable.ic_check_in, signIn.getIcon());
        assertEquals(R.drawable.check_in_bg, signIn.getBgDrawable());

        // Ids map to acronyms, "1" to EST and "4" to PST; an unknown id gives an empty string.
        assertEquals("EST", CHECK_IN.getTimeZoneAcronym("1"));
        assertEquals("", CHECK_IN.getTimeZoneAcronym("-1"));
        SharedPrefs.putString("time_zone", "EST");
        // Once "time_zone" in SharedPrefs holds EST, the acronym for the matching id "1" comes
        // back empty, while the other zone "4" still shows.
        assertEquals("", CHECK_IN.getTimeZoneAcronym("1"));
        assertEquals("PST", CHECK_IN.getTimeZoneAcronym("4"));
    }

    @Test
    public void utcTimesConvertToTheDeviceZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Kolkata is UTC+5:30, so 10:00 UTC becomes 15:30. A zero-padded input is accepted, but
        // the output is unpadded.
        assertEquals("2024-3-5T15:30:00", CHECK_IN.convertUtcToLocal("2024-03-05T10:00:00"));
        // The display form spells out the weekday and month and uses a 12-hour clock: 10:00 UTC is
        // 3:30 PM in Kolkata.
        assertEquals("Tuesday, 5 Mar, 2024 3:30 PM", CHECK_IN.formatUtcForDisplay("2024-3-5T10:00:00"));
        try {
            CHECK_IN.convertUtcToLocal("soon");
            fail("an unreadable time must fail");
        } catch (Exception expected) {
            // ParseException, rethrown unwrapped
        }
    }

    @Test
    public void statusTextsAndLabels() {
        Context context = RuntimeEnvironment.getApplication();
        // Index is the status code: 0 Registered through 9 Rejected. Status 7 uses the localised
        // closed string, and any code past 9 (10 here) gives "".
        String[] texts = {"Registered", "Cancelled", "No show", "Signed in", "Waitlisted", "Substituted", "Class cancelled",
                context.getString(R.string.closed), "Enrolled", "Rejected", ""};
        for (int status = 0; status < texts.length; status++) {
            assertEquals(texts[status], BOOKING.getStatusText(context, status, null));
        }
        // The second argument is appended only for status 4, so a waitlisted booking shows its
        // place ("Waitlisted: 3"), while status 0 below ignores it.
        assertEquals("Waitlisted: 3", BOOKING.getStatusText(context, 4, 3));
        assertEquals("Registered", BOOKING.getStatusText(context, 0, 3));
        assertEquals("", BOOKING.getStatusText(context, null, null));
        assertEquals("Full", BOOKING.getCapacityLabel(context, 2));
        assertEquals("", BOOKING.getCapacityLabel(context, 1));
        // Status 3 joins the third and second arguments as "third: second". With an empty third
        // argument only the second shows.
        assertEquals("Moved: Late start", BOOKING.getStatusDetail(3, "Late start", "Moved"));
        assertEquals("Late start", BOOKING.getStatusDetail(3, "Late start", ""));
        // For status 1 the third argument alone is shown, and "" when both are null.
        assertEquals("Yoga", BOOKING.getStatusDetail(1, null, "Yoga"));
        assertEquals("", BOOKING.getStatusDetail(1, null, null));
    }

    @Test
    public void bookingButtonStatus() {
        // With the first argument true and nothing blocking, the result is a BOOK_NOW button; the
        // fifth value of the status mirrors the fourth argument only in some branches below.
        assertEquals(new BookingButtonStatus(ButtonType.BUTTON, ButtonAction.BOOK_NOW, null),
                BOOKING.getBookingButtonStatus(true, null, null, 5, null));
        // Second argument 2 with third 0 switches the button to WAITLIST and carries the fourth
        // argument (4) as the count shown on it.
        assertEquals(new BookingButtonStatus(ButtonType.BUTTON, ButtonAction.WAITLIST, 4),
                BOOKING.getBookingButtonStatus(true, 2, 0, 4, null));
        // A third argument of 3 leaves a BOOK_NOW button and passes that 3 through as the count.
        assertEquals(new BookingButtonStatus(ButtonType.BUTTON, ButtonAction.BOOK_NOW, 3),
                BOOKING.getBookingButtonStatus(true, null, 3, 4, null));
        // A negative third argument hides the control entirely (NONE).
        assertEquals(new BookingButtonStatus(ButtonType.NONE, ButtonAction.NONE, null),
                BOOKING.getBookingButtonStatus(true, null, -1, 4, null));
        // With the first argument false the row shows a label instead of a button, as on the
        // workshop schedule.
        assertEquals(new BookingButtonStatus(ButtonType.LABEL, ButtonAction.NONE, null),
                BOOKING.getBookingButtonStatus(false, null, 3, 4, 0));
        assertEquals(new BookingButtonStatus(ButtonType.LABEL, ButtonAction.NONE, null),
                BOOKING.getBookingButtonStatus(false, 2, 0, 0, null));
        // First argument false and second argument 1 gives no control at all, unlike second
        // argument 2, which gives a label.
        assertEquals(new BookingButtonStatus(ButtonType.NONE, ButtonAction.NONE, null),
                BOOKING.getBookingButtonStatus(false, 1, 3, 4, null));
    }

    @Test
    public void namesInitialsAndTimes() {
        // The first word is capitalised and the last word reduced to its initial plus a dot;
        // middle words are dropped.
        assertEquals("Jane S.", BOOKING.formatDisplayName("jane doe smith"));
        assertEquals("Jane.", BOOKING.formatDisplayName("jane"));
        // The first letter of the first argument is used, plus the first letter of the second
        // argument when present. Otherwise the first letter of the first argument's second word is
        // used, and a single word gives one letter.
        assertEquals("AK", BOOKING.getInitials("ann lee", "kim"));
        assertEquals("AL", BOOKING.getInitials("ann lee", null));
        assertEquals("AL", BOOKING.getInitials("ann lee", ""));
        assertEquals("A", BOOKING.getInitials("ann", null));
        assertEquals("", BOOKING.getInitials("", null));
        // The input is an unpadded HHmm string: "930" splits into 9 and 30 and prints as "09:30
        // AM".
        assertEquals("09:30 AM", BOOKING.formatTime("930"));
        assertEquals("02:05 PM", BOOKING.formatTime("1405"));
        try {
            // Hour 24 is out of range for the time API, and the DateTimeException is not caught by
            // formatTime.
            BOOKING.formatTime("2460");
            fail("hour 24 must fail");
        } catch (RuntimeException expected) {
            // DateTimeException
        }
    }

    /** What the backend never sends: no slot count (10+), a substitute instructor with a photo, nothing to book or show. */
    @Test
    public void scheduleRowWithoutCountShowsTenPlusAndSubstitute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first item has no slot count and a substitute instructor with a px100 photo. The
        // second is invisible, has no instructor and is not bookable.
        String json = "[{\"visible\":true,\"start_time\":\"" + at(60) + "\",\"end_time\":\"" + at(90) + "\",\"name\":\"Spin\","
                + "\"is_substitute_instructor\":true,\"instructor\":{\"name\":\"Kim Lee\",\"photos\":{\"px100\":\"avatar.png\"}},"
                + "\"bookable\":true,\"show_cancel\":false},"
                + "{\"visible\":false,\"start_time\":\"" + at(60) + "\",\"end_time\":\"" + at(90) + "\",\"name\":\"Gone\",\"bookable\":false}]";
        // An anonymous TypeToken subclass keeps the generic List<SessionItem> type for Gson.
        List<SessionItem> items = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<SessionItem>>() { }.getType());
        ScheduleClassAdapter adapter = new ScheduleClassAdapter(0, items, new ScheduleClassAdapter.ClassClickListener() {
            @Override
            public void onCancelClick(SessionItem session, int adapterPosition, int mode) {
            }

            @Override
            public void onItemClick(SessionItem session, int adapterPosition, int mode) {
            }
        });
        FrameLayout parent = new FrameLayout(activity);
        // View type 1 is the type the schedule rows are created with here; a bare FrameLayout is
        // enough as parent for inflation.
        RecyclerView.ViewHolder spin = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(spin, 0);
        View row = spin.itemView;
        assertEquals("Book now", ((TextView) row.findViewById(R.id.txt_book_now_header)).getText().toString());
        // With no count in the data, the counter falls back to "10+" rather than a number.
        assertEquals("10+", ((TextView) row.findViewById(R.id.txt_book_now_counter)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_sub_instructor_indicator).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgAvatar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtAvatar).getVisibility());
        // show_cancel false keeps the cancel button hidden even though the row is bookable.
        assertEquals(View.GONE, row.findViewById(R.id.txt_cancel_button).getVisibility());

        RecyclerView.ViewHolder gone = adapter.onCreateViewHolder(parent, 1);
        // Binding an invisible item hides the whole row view, its booking button and its status
        // label.
        adapter.onBindViewHolder(gone, 1);
        assertEquals(View.GONE, gone.itemView.getVisibility());
        assertEquals(View.GONE, gone.itemView.findViewById(R.id.layout_header_button).getVisibility());
        assertEquals(View.GONE, gone.itemView.findViewById(R.id.txt_registration_status).getVisibility());
        // Without an instructor object the name falls back to "Instructor." and still goes through
        // the dot-ending display format.
        assertEquals("Instructor.", ((TextView) gone.itemView.findViewById(R.id.txt_instructor_name)).getText().toString());
    }

    @Test
    public void eventBusDeliversPostedEventsByType() {
        // Subscribers get only events posted after they subscribe, and only those assignable to
        // the requested type.
        TestObserver<CharSequence> texts = EventBus.INSTANCE.observeEvents(CharSequence.class).test();
        // This Integer is posted before any Integer observer exists, so no observer ever receives
        // it.
        EventBus.INSTANCE.post(1);
        EventBus.INSTANCE.post("first");
        TestObserver<Integer> numbers = EventBus.INSTANCE.observeEvents(Integer.class).test();
        // A StringBuilder is a CharSequence, so the text observer receives it too; the Integer
        // observer ignores it.
        EventBus.INSTANCE.post(new StringBuilder("second"));
        EventBus.INSTANCE.post(2);
        texts.assertValueCount(2);
        assertEquals("first", texts.values().get(0));
        assertEquals("second", texts.values().get(1).toString());
        // Only the 2 arrives, proving that the earlier 1 was not replayed to the late subscriber.
        numbers.assertValuesOnly(2);
        texts.dispose();
        numbers.dispose();
        // After dispose neither observer receives anything, so the counts stay at two texts and
        // the single number.
        EventBus.INSTANCE.post("after");
        texts.assertValueCount(2);
        assertEquals(Collections.singletonList(2), numbers.values());
    }
}
