/*
 * Test helpers for starting the app. toDashboard walks the real path from start screen through the
 * welcome screen to the dashboard. lastStarted drains Robolectric's queue of started intents, and
 * tapInDrawer delivers a real touch to a view in the drawer. newProcess clears static state
 * between simulated process lifetimes. Waiting is done through waitFor, so each step continues
 * only once the app has reached the expected state.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Intro.WelcomeActivity;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.SaveData.SaveData;

/** Starting the app as a user does, and as a new process would after the app ended its own. */
final class AppStart {

    private AppStart() {
    }

    /**
     * The app started on a device where it ran before (its place is saved, so the start screen does not wait for
     * the GPS), the welcome screen, its button: the dashboard it starts.
     */
    static AppDashboard toDashboard() {
        setDeviceLocation(50.1109, 8.6821);
        SaveData saved = SaveData.GetInstance(RuntimeEnvironment.getApplication());
        // Read gives "" for a key never saved, as the tests also assume elsewhere; an existing
        // saved place is kept.
        if (saved.Read(BaseActivity.LOCATION_FILE).equals(""))
            saved.Save(BaseActivity.LOCATION_FILE, "{\"City\":\"Frankfurt am Main\",\"PostalCode\":\"60311\",\"State\":\"Hessen\","
                    + "\"Latitude\":\"50.1109\",\"Longitude\":\"8.6821\",\"Distance\":10}");
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // Polls until the start screen has started something, then launches the newest app
        // activity among the started intents.
        waitFor("the welcome screen", () -> nextStarted(start) != null);
        WelcomeActivity welcome = launch(lastStarted());
        welcome.findViewById(R.id.btWelcomeWeiter).performClick();
        return launch(lastStarted());
    }

    /** The most recent of the app's own activities started so far (all started intents are consumed). */
    static Intent lastStarted() {
        Intent last = null;
        Intent i;
        // Implicit intents without a component, such as a system permission prompt, are skipped.
        // The queue is emptied, so the next call sees only intents started later.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (i.getComponent() != null) last = i;
        return last;
    }

    /** Opens the left drawer and taps the view in it with a finger, through the window as the screen would. */
    static void tapInDrawer(Activity activity, int viewId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames, and the drawer slides only while it is drawn: draw it as the screen would
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor("the drawer at rest", () -> {
            root.draw(frame);
            // The drawer is at rest when it is either fully hidden or fully open, and not part-way
            // through sliding.
            return !drawer.isDrawerVisible(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.START);
        });
        shadowOf(Looper.getMainLooper()).idle(); // the drawer's "at rest" message after sliding
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            // An array so the listener can write to it. It starts at SETTLING, so the wait cannot
            // pass before the listener has reported IDLE.
            int[] state = {DrawerLayout.STATE_SETTLING};
            drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                    state[0] = newState;
                }
            });
            drawer.openDrawer(GravityCompat.START);
            waitFor("the open drawer", () -> {
                root.draw(frame);
                return drawer.isDrawerOpen(GravityCompat.START) && state[0] == DrawerLayout.STATE_IDLE;
            });
        }
        View v = activity.findViewById(viewId);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // The centre of the view in window coordinates: a view at (40, 300) of size 200x48 gives
        // (140, 324).
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart form a tap. They go through the activity, so
        // the drawer's own touch handling sees them, as it would on the screen.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The app's singletons as a new process has them: Robolectric keeps one JVM, so what the app ended with
     * killProcess (and what earlier tests left behind) is cleared here; the saved files stay.
     */
    static void newProcess() {
        // These static fields are nulled so the next start builds them anew, as a fresh process
        // would.
        clear(AppObject.class, "instance");
        clear(SaveData.class, "instance");
        clear(PiwikClass.class, "mTracker");
        HttpsServiceParameter.context = null;
        HttpsServiceParameter.activity = null;
    }

    /**
     * Sets a static field to null through reflection; a missing field fails the test with an
     * AssertionError instead of being skipped.
     */
    private static void clear(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
