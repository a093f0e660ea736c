/*
 * A single Robolectric scenario for the location dialog opened from the drawer header. It searches
 * by postcode, city name and coordinates, checks that unknown input changes nothing, and corrects
 * an oversized radius. It then saves the result as home and relocates from a set device location.
 * Every step waits for the asynchronous answer to show in the dialog's or the drawer's text views,
 * and search overwrites the field each time.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppStart.*;
import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.garsario.androidapp.DialogViews.ChangeLocationDialog;
import de.garsario.androidapp.SaveData.SaveData;

/** The location dialog from the drawer header (search, radius, home address), GPS relocation. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest {

    /**
     * Starts from the state newProcess sets up, so no location from an earlier test carries over.
     */
    @Before
    public void freshInstall() {
        newProcess();
    }

    @Test
    public void searchPostcodeCityAndCoordinatesSaveAsHomeThenRelocateByGps() {
        AppDashboard dashboard = toDashboard();
        tapInDrawer(dashboard, R.id.navHeaderInfoRechts);
        // Counts ChangeLocationDialog instances among all shown dialogs, so opening the dialog
        // twice on one tap would fail here.
        assertEquals("one dialog per tap", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ChangeLocationDialog).count());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView current = dialog.findViewById(R.id.txtAktuelleAdresse);
        TextView home = dialog.findViewById(R.id.txtHeimadresseInfo);
        assertTrue(current.getText().toString(), current.getText().toString().contains("Frankfurt am Main"));
        waitFor("the default home", () -> home.getText().toString().contains("60313 Frankfurt am Main"));

        search(dialog, "99999");
        // An unknown postcode gives nothing to wait for, so 1.5 s of wall time passes before the
        // current place is checked as unchanged.
        long t = System.currentTimeMillis();
        waitFor("a while", () -> System.currentTimeMillis() > t + 1500);
        assertTrue("an unknown postcode changes nothing", current.getText().toString().contains("Frankfurt am Main"));
        search(dialog, "Halle/Saale");
        assertTrue("a town with a slash is no coordinate and changes nothing", dialog.isShowing() && current.getText().toString().contains("Frankfurt am Main"));
        search(dialog, "mainz");
        waitFor("the city by name", () -> current.getText().toString().contains("55116 Mainz"));
        search(dialog, "49.8728/8.6512");
        waitFor("the city at the coordinates", () -> current.getText().toString().contains("64283 Darmstadt"));
        search(dialog, "63065");
        waitFor("the city of the postcode", () -> current.getText().toString().contains("63065 Offenbach am Main"));

        // a radius beyond what the backend allows is set back
        SeekBar radius = dialog.findViewById(R.id.SeekBarDistance);
        // The listener is called by hand around setProgress, as a drag would call it, so the
        // stop-tracking callback runs with 80 set.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(radius).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(radius);
        radius.setProgress(80);
        drag.onStopTrackingTouch(radius);
        waitFor("the corrected radius", () -> radius.getProgress() == 50);
        assertEquals(dashboard.getString(R.string.location_korrektur_umkreis), ShadowToast.getTextOfLatestToast());
        screenshot(dialog.getWindow().getDecorView(), "location-dialog");

        ((CheckBox) dialog.findViewById(R.id.cbSaveHomeAdress)).setChecked(true);
        dialog.findViewById(R.id.btUebernehmen).performClick();
        TextView city = dashboard.findViewById(R.id.tvCity);
        waitFor("the new place in the drawer", () -> city.getText().toString().startsWith("63065 Offenbach am Main"));
        assertEquals(dashboard.getString(R.string.location_umkreis_info) + " 50 km", ((TextView) dashboard.findViewById(R.id.tvUmkreis)).getText().toString());
        // The saved location file must now name the new place.
        assertTrue(SaveData.GetInstance(dashboard).Read(BaseActivity.LOCATION_FILE).contains("Offenbach"));
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeContainer);
        RecyclerView offers = dashboard.findViewById(R.id.recyclerView);
        // Accepting must start the offers refresh at once, so this is checked without a wait.
        assertTrue("the offers reload", swipe.isRefreshing());
        waitFor("the reloaded offers", () -> !swipe.isRefreshing() && offers.getAdapter().getItemCount() > 0);

        tapInDrawer(dashboard, R.id.navHeaderInfoRechts);
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance must show the home saved through the first one.
        assertTrue(again != dialog);
        TextView savedHome = again.findViewById(R.id.txtHeimadresseInfo);
        waitFor("the saved home", () -> savedHome.getText().toString().contains("63065 Offenbach am Main"));
        again.findViewById(R.id.btAbbrechen).performClick();

        // The drawer's other header button takes the place from the device location, so the city
        // shown must follow this new position.
        setDeviceLocation(49.99903, 8.27358);
        tapInDrawer(dashboard, R.id.navHeaderInfoLinks);
        waitFor("the place the device is at", () -> city.getText().toString().startsWith("55116 Mainz"));
        screenshot(dashboard, "location-gps");
    }

    /**
     * Overwrites the search field and presses the search button; callers wait for the result
     * themselves.
     */
    private static void search(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.searchText)).setText(text);
        dialog.findViewById(R.id.btSearchUserLocation).performClick();
    }
}
