/*
 * Gives each test one fixture. start leaves the org data loaded and a guest signed in, and launch
 * records the controller that tearDown destroys before reset. The lookup helpers read the
 * backend's JSON state and the running views. openStarted and finishWith share the started field,
 * so a screen must be opened with openStarted before finishWith ends it. Most helpers wait through
 * TestSupport.waitFor, so they fail with an AssertionError after ten seconds rather than hang.
 */
package com.cytevik.customer.appointments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.screen.appointmentbooked.AppointmentBookedActivity;
import com.cytevik.customer.screen.home.HomeActivity;
import com.cytevik.customer.screen.home.HomeFragment;
import com.cytevik.jonnylevi.R;
import com.cytevik.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Shared set-up of the appointments tests: the stub backend, guest-1 signed in, the app's start
 * (which loads the org data) before the appointments screen, the device location, and lookups.
 */
abstract class AppointmentsTestBase {

    StubServer server;
    Activity activity;
    /**
     * Holds the last launched screen, which tearDown destroys.
     */
    private ActivityController<? extends Activity> controller;

    /** Starts the backend, opens the app (its start loads the org data, then adds home), leaves it and signs in. */
    void start() throws Exception {
        server = TestSupport.startServer();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG) != null);
        // Home is destroyed here, unlike in StartApp, so only the screen launched later stays
        // alive.
        home.pause().stop().destroy();
        // Sign-in comes after home has closed, so the app's start ran signed out.
        TestSupport.signIn();
    }

    /** The backend's record of an appointment group. */
    JsonObject group(String id) {
        return group(server.state(), id);
    }

    /** The group's record in that state (the backend's own, inside a change). */
    static JsonObject group(JsonObject state, String id) {
        // A linear search of the appointments array; an unknown id fails the test with that id as
        // the message.
        for (JsonElement a : state.getAsJsonArray("appointments")) {
            if (a.getAsJsonObject().get("appointment_group_id").getAsString().equals(id)) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** When the group's first service starts (epoch ms). */
    long startMs(String id) {
        // Reads start_ms of the first entry in services, so a group with several services reports
        // the first one listed.
        return group(id).getAsJsonArray("services").get(0).getAsJsonObject().get("start_ms").getAsLong();
    }

    /** Grants location and puts the device that many metres north of center-1. */
    static void placeDevice(int metresNorth) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // A degree of latitude is about 111,320 m, so 100 m north adds about 0.000898 degrees
        // while the longitude stays fixed.
        location.setLatitude(40.7128 + metresNorth / 111320.0);
        location.setLongitude(-74.006);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    void launch() {
        launch(AppointmentBookedActivity.class, null);
    }

    /** Launches a screen with the extra appointment_group_id (a check-in notification's). */
    <T extends Activity> void launch(Class<T> type, String groupId) {
        // launch() passes null, so the extra is present but holds null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("appointment_group_id", groupId);
        // setup runs create, start, post-create, resume and visible, so the screen is ready when
        // this returns.
        ActivityController<T> launched = Robolectric.buildActivity(type, intent).setup();
        controller = launched;
        activity = launched.get();
    }

    <T extends Fragment> View fragmentView(Class<T> type) {
        // Returns the first attached fragment of that type; child fragments are not searched.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until the list holds at least count rows, scrolls to row index and returns it. */
    static View row(RecyclerView list, int count, int index) {
        TestSupport.waitFor(() -> {
            // An adapter not yet set or still short of count keeps the wait going instead of
            // failing.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() < count) {
                return false;
            }
            // The scroll is repeated each round until the row is bound, since a holder appears
            // only after a layout pass.
            list.scrollToPosition(index);
            return list.findViewHolderForAdapterPosition(index) != null;
        });
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Pulls the fragment's list down, as a swipe does. */
    static void pull(View fragment) throws Exception {
        SwipeRefreshLayout refresh = fragment.findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting refreshing first matches the spinner a real swipe shows, so code that clears it
        // on completion behaves as on a device.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for an alert other than the one given and returns it. */
    static AlertDialog dialog(Object previous) {
        // Comparing with previous by identity lets a test wait for the next alert while an earlier
        // one is still the latest.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the alert's positive button (its click arrives through the main looper). */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent waitForStart() {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so a second call waits for another start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Destroying the screen before reset runs its teardown while the singletons still
            // exist.
            controller.pause().stop().destroy();
        }
        TestSupport.reset(server);
    }

    /**
     * The last screen opened by openStarted; finishWith needs its intent to hand the result back.
     */
    private ShadowActivity.IntentForResult started;

    /** Waits for the screen the caller started for a result and builds it from that intent. */
    Activity openStarted() throws Exception {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        started = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing the queue keeps earlier or duplicate starts from being picked up by later
        // waits.
        shadowOf(activity).clearNextStartedActivities();
        // The class comes from the intent's component, so the real target is built with the
        // caller's extras.
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Clicks the view on that screen, waits until it finishes and hands its result back to the caller. */
    void finishWith(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // handBack waits for the screen to finish, so this returns only if the click leads to
        // finish.
        TestSupport.handBack(activity, started.intent, screen);
    }
}
