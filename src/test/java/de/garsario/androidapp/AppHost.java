/*
 * Drives the app without input: each turn of the loop lets the current activity run until it
 * starts another activity of the app or 12 seconds pass. It then saves a screenshot named by
 * screen number and class and launches the intent it found. The walk ends after five screens, or
 * when an activity starts nothing. The printed file paths are what the run produces.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The host's part of the start command (README): Robolectric stands in for the phone. It puts the
 * device near Frankfurt, starts the launcher activity, lets the app run, follows every activity the
 * app starts and writes a PNG of each screen reached. It taps nothing for the app.
 */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void run() {
        setDeviceLocation(50.1109, 8.6821);
        Activity current = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // The limit of five ends the walk even if the app keeps starting new screens.
        for (int screen = 1; current != null && screen <= 5; screen++) {
            // The screenshot is taken after settling, so it shows the screen as it was when it
            // started the next one, or when time ran out.
            Intent next = settle(current, 12000);
            File png = screenshot(current, screen + "-" + current.getClass().getSimpleName());
            System.out.println("screen: " + png.getAbsolutePath());
            current = next == null ? null : launch(next);
        }
    }

    /** Lets the app run for up to the given time, until the activity starts another one. */
    private static Intent settle(Activity activity, long millis) {
        // Timed by the wall clock. Each pass sleeps at least 10 ms, so at most about 1200 passes
        // run, and each advances the app's clock by 50 ms, which is up to about 60 seconds of app
        // time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // a system screen (e.g. the permission prompt) is the host's, not an app screen to follow
            if (next != null && next.getComponent() != null) return next;
            try {
                // The real pause gives the app's background threads time to progress between
                // looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption ends the walk as if no further screen had been started.
                return null;
            }
        }
        return null;
    }
}
