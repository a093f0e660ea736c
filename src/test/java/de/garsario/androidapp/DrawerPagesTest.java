/*
 * Checks the drawer items that open the FAQ, the terms and the help, the dialog that back raises
 * on the dashboard, and the uncaught-exception handler that writes a report and restarts the
 * dashboard. Started intents without a component are skipped, because the permission prompt
 * launches those. The intent left after skipping is the screen that the menu item or the restart
 * opened.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import de.garsario.androidapp.Error.ExceptionReporting;
import de.garsario.androidapp.Intro.WelcomeActivity;
import de.garsario.androidapp.SecundaryActivities.AGBActivity;
import de.garsario.androidapp.SecundaryActivities.HaefigeFragenActivity;

/** The drawer pages, exit, and the crash report. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerPagesTest {

    private static AppDashboard dashboard() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class).putExtra("isFirstStart", true);
        // setup takes the dashboard through its whole start lifecycle, so its drawer exists.
        return Robolectric.buildActivity(AppDashboard.class, i).setup().get();
    }

    private static Intent choose(Activity a, int item) {
        NavigationView nav = a.findViewById(R.id.nav_left_view);
        // Fires the menu item directly, without opening the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        Intent next;
        // Returns null when no intent with a component follows.
        do {
            next = shadowOf(a).getNextStartedActivity();
        } while (next != null && next.getComponent() == null); // the permission prompt
        return next;
    }

    private static boolean shows(View v, String text) {
        // Searches the view tree depth first for a TextView whose text equals the given string
        // exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void faqTermsAndHelpOpenFromTheDrawer() {
        AppDashboard d = dashboard();

        Activity faq = launch(choose(d, R.id.nav_fragen));
        assertTrue(faq instanceof HaefigeFragenActivity);
        Activity terms = launch(choose(d, R.id.nav_nutzung));
        assertTrue(terms instanceof AGBActivity);
        // Each page's content must show its full text resource.
        assertTrue(shows(faq.findViewById(android.R.id.content), faq.getString(R.string.fragen_text)));
        assertTrue(shows(terms.findViewById(android.R.id.content), terms.getString(R.string.agb_text)));

        Intent helpIntent = choose(d, R.id.nav_hilfe);
        // The help flag arrives as the string "true", not as a boolean.
        assertEquals("true", helpIntent.getStringExtra("help"));
        WelcomeActivity help = launch(helpIntent);
        // In help mode, going on finishes the welcome screen without starting another one.
        help.findViewById(R.id.btWelcomeWeiter).performClick();
        assertTrue(help.isFinishing());
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void backOnTheDashboardAsksBeforeClosing() {
        AppDashboard d = dashboard();
        // Back opens an AlertDialog; its negative button closes it, and the dashboard must not
        // finish.
        d.onBackPressed();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing() && !d.isFinishing());
    }

    @Test
    public void anUncaughtExceptionIsWrittenDownAndTheDashboardRestarts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new process: the reporter registers the first screen it sees (a sandbox can outlive a test)
        Field reporter = ExceptionReporting.class.getDeclaredField("exceptionReporter");
        reporter.setAccessible(true);
        // Clearing the static reporter lets the dashboard built next register itself.
        reporter.set(null, null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class).putExtra("isFirstStart", true);
        AppDashboard d = Robolectric.buildActivity(AppDashboard.class, i).setup().recreate().get(); // turned: the first one is gone

        // Feeds the exception straight to the installed default handler, as the runtime does on a
        // crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("kaputt"));

        // The report goes to external storage, which was marked mounted at the start of the test
        // for this reason, and it must contain the exception's message.
        File report = new File(Environment.getExternalStorageDirectory(), "GarsaRioErrorInfo/Error.txt");
        assertTrue(new String(Files.readAllBytes(report.toPath())).contains("kaputt"));
        Intent restart;
        do {
            restart = shadowOf(d).getNextStartedActivity();
        } while (restart != null && restart.getComponent() == null); // the permission prompt
        // The restart opens AppDashboard again, and the crashed instance is finishing.
        assertEquals(AppDashboard.class.getName(), restart.getComponent().getClassName());
        assertTrue(d.isFinishing());
    }
}
