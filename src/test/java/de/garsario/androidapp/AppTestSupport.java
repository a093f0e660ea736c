/*
 * Static helpers that let a test act as the user and as the device under Robolectric: polling the
 * main looper until a condition holds, faking a location fix, launching the activity an intent
 * names and reading which one was started next, and drawing a view into a PNG. waitFor advances
 * the paused main looper in small steps and also sleeps in real time, so results from background
 * threads can be posted back between steps. launch and nextStarted are used as a pair to follow
 * the app from one screen to the next.
 */
package de.garsario.androidapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.garsario.androidapp.Helper.LocaleHelper;

/** What a test needs to drive the app as a user and as the device would. */
public final class AppTestSupport {

    /**
     * Only static members, so no instances are made.
     */
    private AppTestSupport() {
    }

    /**
     * Runs the main looper (and Picasso's clock) until the condition holds, or fails after 40 s: some
     * app paths retry every 2 s up to 10 times before they answer.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because network work on other threads
        // runs in real time.
        long deadline = System.currentTimeMillis() + 40000;
        // The condition is checked before any idling, so one that already holds returns at once
        // without moving the looper clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            // Each pass moves the looper clock 50 ms and runs what became due; each pass takes at
            // least 10 ms, so 40 s allows at most about 4000 passes, or up to about 200 s of
            // looper time, well over 10 retries of 2 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives background threads time to finish and post their results to
                // the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the condition or the
                // deadline ends the loop.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The device's position: permission granted and both providers report it. */
    public static void setDeviceLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow, so every activity of the app sees both location
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both providers get the same fix, so code asking either one, or their last known
        // locations, sees this position.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            // Wall time and elapsed realtime are set to now, so a check on the fix's age sees a
            // current one.
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // An accuracy of 10 m.
            l.setAccuracy(10);
            // The provider is enabled before the fix is simulated, so it counts as enabled when
            // the fix arrives.
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        // A peek: the intent is not removed, so calling again returns it again.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system would, and makes it visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name an explicit component; its class name picks the activity class
            // to build.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // the launcher's StartAppActivity saves the device's language before any other screen opens
            LocaleHelper.onAttach(RuntimeEnvironment.getApplication());
            // setup() drives create, start, postCreate, resume and visible, so the returned
            // activity is laid out and on screen.
            ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
            // The controller is dropped, so no later lifecycle steps are driven for this activity.
            return controller.get();
        } catch (ClassNotFoundException e) {
            // Turned into an AssertionError so callers need not declare a checked exception and
            // the test fails.
            throw new AssertionError(e);
        }
    }

    /** Draws the window's root view into target/screens/NAME.png and returns that file. */
    public static File screenshot(Activity activity, String name) {
        // The decor view's root covers the whole window, so the bar and content are drawn, not
        // only the content view.
        View root = activity.getWindow().getDecorView().getRootView();
        return screenshot(root, name);
    }

    public static File screenshot(View root, String name) {
        // A view not yet laid out has width 0; falling back to 1080 x 1920 keeps createBitmap from
        // getting a zero size.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; a second picture with the same name overwrites the
        // first.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any write or compression failure fails the test.
            throw new AssertionError(e);
        }
        return file;
    }
}
