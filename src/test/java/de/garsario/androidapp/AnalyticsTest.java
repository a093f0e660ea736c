/*
 * Starts the app through the welcome screen to the dashboard, taps log-in once, then reads the
 * tracker that the App object holds. getTracked() gives each record as a map of keys to values.
 * has matches by prefix, so anything after a screen name or category does not break the test.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppStart.*;
import static org.junit.Assert.assertTrue;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.piwik.sdk.Tracker;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Screens, events and the user id reach the app's tracker (the Piwik stand-in keeps them; no network). */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsTest {

    @Before
    public void freshInstall() {
        newProcess();
    }

    @Test
    public void startScreensAndTheLogInClickAreTracked() {
        AppDashboard dashboard = toDashboard();
        ((NavigationView) dashboard.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(R.id.nav_anmelden, 0);
        // The tap must be tracked under category LogIn whatever the log-in itself answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.btLogIn).performClick();

        Tracker tracker = ((App) dashboard.getApplication()).getTracker();
        List<Map<String, String>> tracked = tracker.getTracked();
        // Some user id must be set on the tracker, even though no one has logged in.
        assertTrue(tracker.getUserId() != null && !tracker.getUserId().isEmpty());
        // The record list is the failure message, so a failed check prints everything that was
        // tracked.
        assertTrue(tracked.toString(), has(tracked, "url", "App Start Seite_V"));
        assertTrue(tracked.toString(), has(tracked, "url", "TOP_Angebote"));
        assertTrue(tracked.toString(), has(tracked, "category", "LogIn"));
    }

    /**
     * Returns true at the first record whose value for the key starts with the prefix; records
     * without the key are skipped, and an empty list gives false.
     */
    private static boolean has(List<Map<String, String>> tracked, String key, String start) {
        for (Map<String, String> r : tracked)
            if (r.get(key) != null && r.get(key).startsWith(start))
                return true;
        return false;
    }
}
