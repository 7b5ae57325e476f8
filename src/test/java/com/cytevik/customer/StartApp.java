/*
 * Runs the app once inside a single Robolectric run. The backend and sign-in are set up first,
 * then the chosen screen's intent is built. For any screen other than home, the home activity is
 * set up and left before that screen launches. The main looper is then advanced for about four
 * seconds of wall time before the view tree is printed and drawn. At the end, TestSupport.reset
 * stops the backend and clears the singletons.
 */
package com.cytevik.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.customer.screen.appointmentbooked.AppointmentBookedActivity;
import com.cytevik.customer.screen.home.HomeActivity;
import com.cytevik.customer.screen.home.HomeFragment;
import com.cytevik.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not a test: surefire's default pattern leaves it out). Starts the stub
 * backend, points the app at it, launches a screen under Robolectric, prints what it shows and, where
 * native graphics run, saves target/screen-NAME.png. -Dscreen=home|appointments|fitness, -Dlogin=true.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.startServer();
        // Boolean.getBoolean reads the system property login and is true only for "true", ignoring
        // case.
        if (Boolean.getBoolean("login")) {
            TestSupport.signIn();
        }
        // Any other value leaves the intent on HomeActivity, yet it still takes the non-home path
        // below.
        String screen = System.getProperty("screen", "home");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (screen.equals("appointments")) {
            intent.setClass(RuntimeEnvironment.getApplication(), AppointmentBookedActivity.class);
        } else if (screen.equals("fitness")) {
            intent.setClass(RuntimeEnvironment.getApplication(), FitnessHomeActivity.class);
            intent.putExtra("is_from fitness", "class_fragment");
        }
        @SuppressWarnings("unchecked")
        Class<Activity> target = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screen.equals("home")) {
            // The app's start loads the org data, then the screen is opened from the home screen.
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            TestSupport.waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG) != null);
            // Home is paused and stopped but not destroyed, so it stays in the background while
            // the target runs.
            home.pause().stop();
        }
        Activity activity = Robolectric.buildActivity(target, intent).setup().get();
        long end = System.currentTimeMillis() + 4000;
        // Wall time bounds the loop, and each pass advances the clock 50 ms and sleeps 20 ms, so
        // at most about 200 passes and 10 s of simulated time, fewer when idling is slow.
        while (System.currentTimeMillis() < end) {
            // Advancing the clock lets the layout frames and delayed posts run as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + screen + " (backend " + server.baseUrl() + ") ===");
        print(root);
        saveScreenshot(root, screen);
        TestSupport.reset(server);
    }

    private static void print(View view) {
        // A hidden view is skipped with its whole subtree, so only visible text is printed, in
        // depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View root, String screen) {
        // Drawing needs Robolectric's native graphics mode; in any other mode no file is written.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        // A fixed 480 by 800 pixel measure and layout makes the view match the bitmap, whatever
        // size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("saved " + file.getAbsolutePath());
        } catch (Exception e) {
            System.out.println("no screenshot: " + e);
        }
    }
}
