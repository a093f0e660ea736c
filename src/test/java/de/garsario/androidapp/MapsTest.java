/*
 * Drives the map screens and checks what they draw by reading the private marker and polyline
 * lists that the GoogleMap object holds. The first test opens the map from the dashboard drawer
 * and checks the store markers, the marker for the user's own position, the radius line and the
 * store dialog a marker opens. The second test starts the single-map screen twice, once for a
 * store chain id and once for one offer. map() gets the map through the fragment's async callback
 * and idles the main looper so the callback runs. field() reads a named field by reflection.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.garsario.androidapp.Maps.MapStoreActivity;
import de.garsario.androidapp.Maps.MapsActivity;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.PrimalActivities.StoreActivity;

/** The map of the stores near the user, one chain's map and one offer's store. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

    @Before
    public void inFrankfurt() {
        // Runs FavoritsTest's own setup on a new instance, so these map tests use the same
        // position and radius as the favourites tests.
        new FavoritsTest().inFrankfurt();
    }

    @Test
    public void everyStoreNearTheUserHasAMarkerWhoseTapOpensTheStore() throws Exception {
        AppDashboard dashboard = FavoritsTest.dashboard();
        // Picking the map entry makes the dashboard start MapsActivity; nextStarted hands that
        // intent to launch.
        dashboard.leftNavigationView.getMenu().performIdentifierAction(R.id.nav_karte, 0);
        MapsActivity maps = launch(nextStarted(dashboard));
        View progress = maps.findViewById(R.id.mapProgressBar);
        GoogleMap map = map(maps);
        // field() returns the map's own list object, not a copy, so the waitFor condition below
        // sees markers as the activity adds them.
        List<MarkerOptions> markers = field(map, "mMarkerOptions");
        // A non-empty list alone is not enough, because markers can arrive before the count and
        // radius are final; the hidden progress bar marks the end of loading.
        waitFor("the markers and the radius", () -> progress.getVisibility() == View.GONE && !markers.isEmpty());
        screenshot(maps, "map");
        // seven stores within 10 km (Frischmarkt, Sparkauf and Bio-Eck twice each), then the own position
        Set<String> places = new HashSet<>();
        // The last marker is always the user's own position, so subList leaves it out. Keying by
        // "lat/lng" makes stores drawn at the same spot count once.
        for (MarkerOptions m : markers.subList(0, markers.size() - 1)) {
            places.add(m.getPosition().latitude + "/" + m.getPosition().longitude);
        }
        assertEquals(7, places.size());
        MarkerOptions own = markers.get(markers.size() - 1);
        assertEquals(50.114184, own.getPosition().latitude, 1e-9);
        // The own marker's title ends with the store count and the radius, here " 7 <stores> / 10
        // km".
        assertTrue(own.getTitle(), own.getTitle().endsWith(" 7 " + maps.getString(R.string.page_stores) + " / 10 km"));
        // Exactly one polyline is drawn, the radius around the user.
        assertEquals(1, ((List<?>) field(map, "mPolylines")).size());

        // the Frischmarkt in Offenbach, the second store of its chain
        int offenbach = -1;
        // There is no break, so the last marker within 1e-6 of latitude 50.1042 wins. If none
        // matches, offenbach stays -1 and the get below throws, failing the test.
        for (int i = 0; i < markers.size(); i++) {
            if (Math.abs(markers.get(i).getPosition().latitude - 50.104200) < 1e-6) {
                offenbach = i;
            }
        }
        ((List<Marker>) field(map, "mMarkers")).get(offenbach).showInfoWindow();
        // Showing the info window makes the app open its own store dialog, which is then the
        // latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Frischmarkt", ((TextView) dialog.findViewById(R.id.txtInfoStore)).getText().toString());
        assertEquals("Frankfurter Straße 40", ((TextView) dialog.findViewById(R.id.txtInfoAdresse)).getText().toString());
        // Idling the main looper lets the dialog finish its layout before the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(dialog.getWindow().getDecorView(), "map-store-dialog");
        // The store button starts StoreActivity and passes the chain's QuickStore as an extra; its
        // StId must be 6.
        dialog.findViewById(R.id.btStore).performClick();
        Intent store = nextStarted(maps);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(6, ((QuickStore) store.getSerializableExtra("quick_store_obj")).StId);
    }

    @Test
    public void oneChainFromTheStoreMenuAndOneOffersStore() throws Exception {
        // as the store screen's menu (action_store_location) starts it for a Frischmarkt store
        MapStoreActivity chain = launch(new Intent(RuntimeEnvironment.getApplication(), MapStoreActivity.class)
                .putExtra("isFirstStart", true).putExtra("ResellerGroupIdValue", 11));
        // With ResellerGroupIdValue 11 the screen loads one chain's stores, so it waits on the
        // same progress-bar and marker condition as the nearby map.
        View progress = chain.findViewById(R.id.mapProgressBar);
        List<MarkerOptions> drawn = field(map(chain), "mMarkerOptions");
        waitFor("the chain's markers", () -> progress.getVisibility() == View.GONE && !drawn.isEmpty());
        screenshot(chain, "map-chain");
        // Zeil, Offenbach (Frischmarkt) and Leipziger Straße (Frischmarkt Express)
        assertEquals(3, drawn.size());

        // as the offer dialog starts it
        ResponsAllClass offer = new ResponsAllClass();
        // A bare offer carrying only the reseller name and coordinates is enough for the
        // single-store path.
        offer.RN = "Sparkauf";
        offer.Lat = 50.121800;
        offer.Lng = 8.697200;
        MapStoreActivity one = launch(new Intent(RuntimeEnvironment.getApplication(), MapStoreActivity.class)
                .putExtra("isFirstStart", true).putExtra("ResponsAllClassValue", offer));
        List<MarkerOptions> markers = field(map(one), "mMarkerOptions");
        // There is no waitFor here: once map() has idled the main looper, the single marker,
        // titled with RN, is already drawn and the progress bar is hidden.
        assertEquals(1, markers.size());
        assertEquals("Sparkauf", markers.get(0).getTitle());
        assertEquals(View.GONE, one.findViewById(R.id.mapProgressBar).getVisibility());
    }

    /** The map the activity draws on, as the map fragment hands it out. */
    static GoogleMap map(FragmentActivity activity) {
        // A one-element array, because the lambda cannot assign a local variable.
        GoogleMap[] map = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers the map through the main looper. Without this idle the callback has
        // not run yet, and null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** What the map stand-in keeps to draw (markers, their options, polylines). */
    @SuppressWarnings("unchecked")
    static <T> T field(GoogleMap map, String name) throws Exception {
        // getDeclaredField looks only at GoogleMap itself. A wrong name throws
        // NoSuchFieldException to the test, and a wrong T fails with ClassCastException where the
        // caller assigns the result.
        Field f = GoogleMap.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(map);
    }
}
