/*
 * Writes the "apprater" preferences before each launch, then starts the app up to the dashboard
 * and looks for a shown dialog that has the rate button. The first test moves the history from too
 * early to due and follows the tap to the store link. The second has Robolectric refuse that link
 * and expects the same end state: the prompt closed and dontshowagain set.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt comes with the 7th launch once 7 days have passed, and "rate now" ends it. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRaterTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void freshInstall() {
        newProcess();
    }

    @Test
    public void seventhLaunchAfterAWeekAsksForARating() {
        // The same preferences file the app reads, opened through the application, so the values
        // set here are what the launch sees; commit writes them before the launch.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // six launches over two days: the seventh is too early
        prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        toDashboard();
        // 5 earlier launches plus this one is 6 over 2 days: neither limit is reached.
        assertFalse(rater() != null);
        // The launch is counted even without a prompt, so the count rises from 5 to at least 6.
        assertTrue(prefs.getLong("launch_count", 0) >= 6);

        // a week later
        prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 8 * DAY).commit();
        AppDashboard dashboard = toDashboard();
        Dialog prompt = rater();
        assertTrue(prompt != null && prompt.isShowing());
        AppTestSupport.screenshot(prompt.getWindow().getDecorView(), "rating-prompt");
        prompt.findViewById(R.id.bewerten).performClick();
        // The tap must start the store page of the app's own package.
        assertEquals("market://details?id=de.garsario.androidapp", shadowOf(dashboard).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void rateWithoutAStoreAppClosesThePrompt() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 8 * DAY).commit();
        toDashboard();
        Dialog prompt = rater();
        // With checking on, starting an intent that no activity resolves throws, so the app must
        // handle the failure and still close the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles market://
        prompt.findViewById(R.id.bewerten).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertFalse(prompt.isShowing());
    }

    /**
     * Searches every shown dialog, not just the newest, because another dialog may have opened
     * after the prompt; returns the first showing one that has the rate button, or null.
     */
    private static Dialog rater() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.bewerten) != null)
                return d;
        return null;
    }
}
