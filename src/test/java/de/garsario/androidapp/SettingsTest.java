/*
 * Drives one long user session through the settings dialog, which is opened from the left
 * navigation drawer. Each row's effect is checked against the mails the backend records, the
 * intents the app starts, the dashboard's views and the saved user settings. The single test
 * depends on its order: each step reuses the dialog or dashboard left by the step before. After
 * the list-mode and language steps the dashboard finishes, so a new one is fetched with
 * toDashboard and the settings are opened again on it. The helpers open the dialog, read drawer
 * titles, search view trees for text and check for a restart through StartAppActivity.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppStart.*;
import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import de.garsario.androidapp.DialogViews.ChangeLocationDialog;
import de.garsario.androidapp.Helper.LocaleHelper;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import standin.backend.Backend;

/** The settings dialog - alarms, mails, recommend, rate, location row, list mode and language (restart). */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Runs before the test so it starts from the state newProcess sets up rather than from what an
     * earlier test left behind.
     */
    @Before
    public void freshInstall() {
        newProcess();
    }

    @Test
    public void alarmsMailsSharingLocationListModeAndLanguage() {
        AppDashboard dashboard = toDashboard();
        Dialog settings = openSettings(dashboard);
        CheckBox alarms = settings.findViewById(R.id.cbAlarmeClick);
        // Polled rather than asserted at once, because the box reflects the backend's value and
        // the test expects alarms to start out on.
        waitFor("the alarms as the backend has them", () -> alarms.isChecked());
        screenshot(settings.getWindow().getDecorView(), "settings");
        alarms.performClick();
        waitFor("alarms off", () -> !alarms.isChecked());
        settings.findViewById(R.id.alarmeClick).performClick(); // the row sends the box as it is
        // The check below only means something if it comes after one second of real time, during
        // which a late answer could have ticked the box again.
        long t = System.currentTimeMillis();
        waitFor("a while", () -> System.currentTimeMillis() > t + 1000);
        assertTrue("still off", !alarms.isChecked());

        // The number of mails so far is kept as a baseline, so the new mails are found by offset:
        // mails + 1 after the feedback and mails + 2 after the store. In each mail array, element
        // 2 holds the body and element 3 starts with the reply address.
        int mails = Backend.mails().size();
        settings.findViewById(R.id.userMeinungClick).performClick();
        AlertDialog opinion = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) opinion.findViewById(R.id.emailAdress)).setText("leser@example.de");
        ((EditText) opinion.findViewById(R.id.userOpinien)).setText("Gute App, mehr Märkte bitte");
        opinion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the feedback mail", () -> Backend.mails().size() == mails + 1);
        assertEquals("Gute App, mehr Märkte bitte", Backend.mails().get(mails)[2]);
        assertTrue(Backend.mails().get(mails)[3].startsWith("leser@example.de"));

        settings.findViewById(R.id.userNeueFilialeClick).performClick();
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) store.findViewById(R.id.storeName)).setText("Frischmarkt");
        ((EditText) store.findViewById(R.id.storeAdress)).setText("Hauptstraße 5");
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the toast is posted; without a zip code the form is refused, and
        // the mail count stays at mails + 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(dashboard.getString(R.string.bitte_pflichtfelder)));
        assertEquals(mails + 1, Backend.mails().size());
        // The refused dialog is not reused; the store row is tapped again and the newest dialog is
        // fetched before all three fields are filled.
        settings.findViewById(R.id.userNeueFilialeClick).performClick();
        store = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) store.findViewById(R.id.storeName)).setText("Frischmarkt");
        ((EditText) store.findViewById(R.id.storeAdress)).setText("Hauptstraße 5");
        ((EditText) store.findViewById(R.id.storeZip)).setText("63065 Offenbach");
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new-store mail", () -> Backend.mails().size() == mails + 2);
        assertTrue(Backend.mails().get(mails + 1)[2].startsWith("Marktname: Frischmarkt;"));

        lastStarted();
        settings.findViewById(R.id.userWeiterempfehlenClick).performClick();
        // The recommend row is expected to start a chooser that wraps an ACTION_SEND intent.
        Intent chooser = nextStartedAny();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.userAppBewertenClick).performClick();
        assertEquals("market://details?id=de.garsario.androidapp", nextStartedAny().getDataString());

        // Searching for a postal code fills the address text asynchronously, so the test waits for
        // the city name. Accepting it must update the dashboard's city label and also close the
        // settings dialog.
        settings.findViewById(R.id.standortClick).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        assertTrue(location instanceof ChangeLocationDialog);
        ((EditText) location.findViewById(R.id.searchText)).setText("64283");
        location.findViewById(R.id.btSearchUserLocation).performClick();
        waitFor("Darmstadt", () -> location.<android.widget.TextView>findViewById(R.id.txtAktuelleAdresse).getText().toString().contains("Darmstadt"));
        location.findViewById(R.id.btUebernehmen).performClick();
        assertTrue(dashboard.<android.widget.TextView>findViewById(R.id.tvCity).getText().toString().startsWith("64283 Darmstadt"));
        assertTrue("the settings close", !settings.isShowing());

        // The previous dialog is closed, so the settings are reached again through the drawer.
        settings = openSettings(dashboard);
        // Toggling compact mode stores the flag in the user settings and restarts the app at once,
        // so the dashboard is finishing without any wait.
        settings.findViewById(R.id.cbCompaktClick).performClick();
        assertTrue(UserSettingsObj.getCompactSymbol(dashboard));
        assertRestarted(dashboard);

        // The restart leaves a new dashboard activity, which the remaining steps must use instead
        // of the finished one.
        AppDashboard compact = toDashboard();
        settings = openSettings(compact);
        ((Spinner) settings.findViewById(R.id.spLanguage)).setSelection(3); // Italiano
        // The language is applied after the spinner's selection is handled, so the test waits
        // until the activity finishes.
        waitFor("the restart", () -> compact.isFinishing());
        assertEquals("it", LocaleHelper.getLanguage(compact));
        assertRestarted(compact);
        AppDashboard italian = toDashboard();
        screenshot(italian, "dashboard-it");
        // Three translated places are checked: the drawer item, the pager's fourth tab title and
        // the right drawer's text.
        assertEquals("Impostazioni", drawerTitle(italian, R.id.nav_einstellungen));
        assertEquals("Volantini", ((ViewPager) italian.findViewById(R.id.pager)).getAdapter().getPageTitle(3));
        assertTrue(viewWithText(italian.findViewById(R.id.nav_right_view), "Lista della spesa"));
        settings = openSettings(italian);
        assertTrue(viewWithText(settings.getWindow().getDecorView(), "Impostazioni"));
        assertTrue(viewWithText(settings.getWindow().getDecorView(), "Lingua")); // a row the layout names
        // Pending main-looper work runs first so posted updates appear in the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(settings.getWindow().getDecorView(), "settings-it");
        ((Spinner) settings.findViewById(R.id.spLanguage)).setSelection(0); // Deutsch
        waitFor("the restart", () -> italian.isFinishing());
        assertRestarted(italian);
        AppDashboard german = toDashboard();
        assertEquals("Einstellungen", drawerTitle(german, R.id.nav_einstellungen));
        assertEquals("Prospekte", ((ViewPager) german.findViewById(R.id.pager)).getAdapter().getPageTitle(3));
    }

    /**
     * Looks the item up in the left drawer's menu by id; a missing id would throw a
     * NullPointerException rather than fail an assertion.
     */
    private static String drawerTitle(Activity activity, int itemId) {
        return ((NavigationView) activity.findViewById(R.id.nav_left_view)).getMenu().findItem(itemId).getTitle().toString();
    }

    /**
     * findViewsWithText matches any view whose text contains the given text, ignoring case, so a
     * partial match also counts.
     */
    private static boolean viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Relies on the menu action showing the dialog before it returns, since the latest dialog is
     * taken straight away.
     */
    private static Dialog openSettings(Activity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(R.id.nav_einstellungen, 0);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A restart means two things here: the activity is finishing, and the last started activity is
     * StartAppActivity.
     */
    private static void assertRestarted(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(StartAppActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    /**
     * Reads from the application's shadow, so intents started by any activity or dialog are seen;
     * each call takes the next pending intent, or null if there is none.
     */
    private static Intent nextStartedAny() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
