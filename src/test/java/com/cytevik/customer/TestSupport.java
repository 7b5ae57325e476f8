/*
 * These are shared helpers for the Robolectric tests. The setup helpers write into SharedPrefs and
 * AppGlobals. waitFor is the polling loop the other helpers reuse. reminders and run reach into
 * WorkManager's internal classes to inspect and fire scheduled notifications, and reset tears down
 * static state through reflection.
 */
package com.cytevik.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.cytevik.customer.geofence.GeofenceManager;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.SelfCheckInManager;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.stub.StubServer;
import com.google.android.gms.location.GeofencingClient;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stub backend and points the app at it, runs the main looper until a
 * condition holds, and clears the static state Robolectric keeps between tests.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend replacement on a free loopback port and points the API setting at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        // The URL is read back from the server, since the port is known only after it has started.
        SharedPrefs.putString("api_base_url", server.baseUrl());
        return server;
    }

    /** Signs in as the stub backend's guest, as SocialLoginActivity does. */
    public static void signIn() {
        SharedPrefs.putBoolean("is_loggedin", true);
        SharedPrefs.putString("user_id", "guest-1");
        SharedPrefs.putString("login_response", "{}");
        // AppGlobals is set as well as the preferences, so code reading either one sees guest-1.
        AppGlobals.getInstance().setUserId("guest-1");
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes first, so a condition that holds once pending tasks have run returns
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last pass
            // still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The short sleep lets background threads, such as network or WorkManager work,
                // make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The group's pending reminders (WorkManager work tagged with it) by their delay in ms, shortest first. */
    public static TreeMap<Long, UUID> reminders(String groupId) throws Exception {
        WorkManagerImpl work = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        // Asked on WorkManager's own background thread, after the work enqueued before.
        FutureTask<TreeMap<Long, UUID>> query = new FutureTask<>(() -> {
            TreeMap<Long, UUID> pending = new TreeMap<>();
            // Only ENQUEUED specs count, so running, finished or cancelled reminders drop out.
            for (WorkSpec spec : work.getWorkDatabase().workSpecDao().getWorkSpecs(
                    work.getWorkDatabase().workTagDao().getWorkSpecIdsWithTag(groupId))) {
                if (spec.state == WorkInfo.State.ENQUEUED) {
                    // Two reminders with the same delay share a key, and the one read later
                    // replaces the earlier in the map.
                    pending.put(spec.initialDelay, UUID.fromString(spec.id));
                }
            }
            return pending;
        });
        work.getWorkTaskExecutor().executeOnBackgroundThread(query);
        return query.get();
    }

    /** Runs a pending reminder now, as WorkManager does once its delay has passed, and waits until it has run. */
    public static void run(UUID reminder) {
        Context app = RuntimeEnvironment.getApplication();
        // startWork skips the initial delay, so a test fires a reminder without moving any clock.
        WorkManagerImpl.getInstance(app).startWork(reminder.toString());
        waitFor(() -> {
            try {
                // isFinished is true for succeeded, failed and cancelled alike, so this waits for
                // any end state.
                return WorkManager.getInstance(app).getWorkInfoById(reminder).get().getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits until a screen started for a result finishes and hands its result back to the caller. */
    public static void handBack(Activity caller, Intent started, Activity screen) {
        waitFor(screen::isFinishing);
        // Robolectric does not pass results between activities by itself; receiveResult calls the
        // caller's onActivityResult with the screen's code and data.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Switches the device's location services (GPS and network) on or off. */
    public static void locationServices(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched together, so a check of either one sees the same state.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Clears the singletons that outlive one test's Application. */
    public static void reset(StubServer server) throws Exception {
        // server is null when no backend was started, as in a test that failed before start.
        if (server != null) {
            server.stop();
        }
        // WorkManager keeps its instance in static fields, and clearing both lets the next test's
        // Application set up a fresh one.
        clear(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDelegatedInstance");
        clear(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDefaultInstance");
        clear(GeofenceManager.class, "instance");
        clear(SelfCheckInManager.class, "instance");
        GeofencingClient.reset();
        AppGlobals.reset();
        // EventBus.getDefault creates a new default bus lazily, so subscribers from one test do
        // not receive the next test's events.
        clear(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A static field is set with a null target; a missing field throws NoSuchFieldException
        // and fails reset.
        field.set(null, null);
    }
}
