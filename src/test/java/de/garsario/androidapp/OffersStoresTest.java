/*
 * Tests the offers list (PromotionActivity) and the stores list (StoresActivity), both started
 * from the dashboard drawer. Each test sets the position and radius on the AppObject singleton
 * first. Loading is asynchronous, so the tests wait on the adapter count and the swipe spinner
 * rather than on fixed delays. Shared helpers open the FAB speed dial by entry title, count
 * adapter items, and enter filter text through ProductFilterDialog. The filter is saved in
 * SaveData, so a newly opened offers list starts with the last filter.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DialogViews.ProductFilterDialog;
import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.PrimalActivities.PromotionActivity;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.PrimalActivities.StoresActivity;
import de.garsario.androidapp.SaveData.SaveData;
import io.github.yavski.fabspeeddial.FabSpeedDial;

/** The offers list with its filter and the stores list with its sort, from the drawer. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersStoresTest {

    @Before
    public void inFrankfurt() {
        // Frankfurt coordinates with a 10 km radius; the stores test widens the radius afterwards.
        setLocation(50.114184, 8.678512);
    }

    static void setLocation(double latitude, double longitude) {
        // The radius is stored as a string in kilometres, and every test resets it here before it
        // moves the position.
        AppObject.Instance().setDistance("10");
        AppObject.Instance().setLatitude(latitude);
        AppObject.Instance().setLongitude(longitude);
    }

    /** Opens the dashboard as the welcome screen does and picks a drawer entry; returns the intent it starts. */
    static Intent fromDrawer(int navId) {
        // The isFirstStart extra is passed as the welcome screen passes it.
        AppDashboard dashboard = launch(new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class)
                .putExtra("isFirstStart", true));
        // Acts as a tap on the drawer entry. The dashboard starts the list screen, and nextStarted
        // returns that intent without running it.
        dashboard.leftNavigationView.getMenu().performIdentifierAction(navId, 0);
        return nextStarted(dashboard);
    }

    /** Opens the FAB speed dial and taps the entry with the given title. */
    static void fab(Activity activity, int titleId) {
        // Child 1 of the speed dial is the toggle button. Clicking it fills child 0 with the entry
        // buttons, which are only looked up after the click.
        FabSpeedDial dial = activity.findViewById(R.id.fabDashboard);
        dial.getChildAt(1).performClick();
        LinearLayout items = (LinearLayout) dial.getChildAt(0);
        // Entries are matched by their localised title text. The first match is clicked, and no
        // match fails the test with the missing title.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((Button) items.getChildAt(i)).getText().toString().equals(activity.getString(titleId))) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        fail("no FAB entry " + activity.getString(titleId));
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    static int count(Activity activity) {
        RecyclerView rv = list(activity);
        // Returns 0 while the list or its adapter does not exist yet, so waitFor conditions can
        // poll before the first page binds.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String names(Activity activity) {
        StringBuilder sb = new StringBuilder();
        RecyclerView rv = list(activity);
        // Only rows that are laid out are visited, not the whole adapter. Names are joined with a
        // trailing '|', and the split in the test drops the trailing empty string.
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.product_name)).getText()).append('|');
        }
        return sb.toString();
    }

    private static void filter(Activity activity, String word) {
        fab(activity, R.string.filter);
        // The dialog that fab just opened is the latest one; any other dialog type fails the cast.
        ProductFilterDialog dialog = (ProductFilterDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ProductSuche)).setText(word);
        // Closing the dialog is what applies the typed word and saves it, as the SaveData check
        // below confirms.
        dialog.findViewById(R.id.imgCloseFilterDialog).performClick();
    }

    @Test
    public void offersListPagesOpensAnOfferAndFiltersByTheSavedFilter() {
        PromotionActivity offers = launch(fromDrawer(R.id.nav_angebote));
        waitFor("the first page of offers", () -> count(offers) > 0);
        int firstPage = count(offers);
        // Scrolling to the last item of the first page makes the list ask for the next page, so
        // the count must grow past firstPage.
        list(offers).scrollToPosition(firstPage - 1);
        waitFor("the next page", () -> count(offers) > firstPage);

        list(offers).scrollToPosition(0);
        // Rows are laid out again only after the scroll back, so the tap waits for a child to
        // exist.
        waitFor("the tiles", () -> list(offers).getChildCount() > 0);
        list(offers).getChildAt(0).findViewById(R.id.mPromotionLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromotionDialog);
        // Dismissing the offer dialog keeps getLatestDialog pointing at the filter dialog that
        // filter() opens next.
        ShadowDialog.getLatestDialog().dismiss();

        filter(offers, "Kaffee");
        waitFor("the coffee offers", () -> count(offers) > 0 && names(offers).contains("Kaffee"));
        screenshot(offers, "offers-filtered");
        // Every row shown after filtering must name coffee, either as "Kaffee" or as "Espresso".
        for (String name : names(offers).split("\\|")) assertTrue(name, name.contains("Kaffee") || name.contains("Espresso"));
        assertTrue(SaveData.GetInstance(offers).Read(ProductFilterDialog.PRODUCT_FILTER).contains("Kaffee"));

        filter(offers, "Xylophon");
        SwipeRefreshLayout spinner = offers.findViewById(R.id.swipeContainer);
        // A word that matches nothing never adds rows, so the end of loading shows only as the
        // spinner stopping.
        waitFor("the empty answer", () -> !spinner.isRefreshing());
        assertEquals(0, count(offers));
    }

    @Test
    public void offersListReopenedWithAFilterThatMatchesNothingLoadsOnceTheFilterChanges() {
        PromotionActivity before = launch(fromDrawer(R.id.nav_angebote));
        // The first screen saves a filter that matches nothing. The second launch reads it back,
        // so its first page is empty.
        filter(before, "Xylophon");
        PromotionActivity offers = launch(fromDrawer(R.id.nav_angebote));
        SwipeRefreshLayout spinner = offers.findViewById(R.id.swipeContainer);
        waitFor("the empty first page", () -> !spinner.isRefreshing());
        assertEquals(0, count(offers));

        // Clearing the filter must restart loading even though the first page came back empty.
        filter(offers, "");
        waitFor("all offers", () -> count(offers) > 0);
    }

    private static int offersIn(View row) {
        // txtOffers starts with the count followed by a space, so "12 …" gives 12. Text without a
        // leading number throws NumberFormatException.
        return Integer.parseInt(((TextView) row.findViewById(R.id.txtOffers)).getText().toString().split(" ")[0]);
    }

    @Test
    public void storesListShowsTheStoresSortsThemAndOpensOne() {
        // A 50 km radius yields more than one page of 10 stores, which the paging check needs.
        AppObject.Instance().setDistance("50");
        StoresActivity stores = launch(fromDrawer(R.id.nav_maerkte));
        waitFor("the stores", () -> count(stores) > 0);
        screenshot(stores, "stores");
        list(stores).scrollToPosition(count(stores) - 1);
        waitFor("the second page (10 stores a page)", () -> count(stores) > 10);
        View row = list(stores).getChildAt(0);
        assertFalse(((TextView) row.findViewById(R.id.txtStoreName)).getText().toString().isEmpty());
        assertFalse(((TextView) row.findViewById(R.id.txtAdresse)).getText().toString().isEmpty());
        // The offers text must start with a number and a space, which offersIn relies on.
        assertTrue(((TextView) row.findViewById(R.id.txtOffers)).getText().toString().matches("\\d+ .*"));

        fab(stores, R.string.menu_text_sort);
        RadioGroup radio = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group_store_sort);
        ((android.widget.RadioButton) radio.getChildAt(1)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCloseSortDialog).performClick();
        SwipeRefreshLayout spinner = stores.findViewById(R.id.swipeContainer);
        // Waiting for at least two rows makes sure the comparison loop has a pair to check.
        waitFor("the sorted stores", () -> count(stores) > 0 && !spinner.isRefreshing() && list(stores).getChildCount() > 1);
        RecyclerView rows = list(stores);
        // Each laid-out row must have no more offers than the row above it; rows that are not laid
        // out are not checked.
        for (int i = 1; i < rows.getChildCount(); i++)
            assertTrue("row " + i, offersIn(rows.getChildAt(i - 1)) >= offersIn(rows.getChildAt(i)));

        rows.getChildAt(0).findViewById(R.id.stores_list_click).performClick();
        Intent store = nextStarted(stores);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getSerializableExtra("quick_store_obj") instanceof QuickStore);
    }

    @Test
    public void storesListFirstEmptyLoadsWhenTheUserComesBackElsewhere() {
        // No stores lie within the radius of this position, so the first page comes back empty.
        setLocation(53.5511, 9.9937);
        Intent intent = fromDrawer(R.id.nav_maerkte);
        // Built with its own controller instead of launch, so the test can drive the lifecycle
        // itself.
        ActivityController<StoresActivity> controller = Robolectric.buildActivity(StoresActivity.class, intent).setup();
        StoresActivity stores = controller.get();
        SwipeRefreshLayout spinner = stores.findViewById(R.id.swipeContainer);
        waitFor("the empty first page", () -> !spinner.isRefreshing());
        assertEquals(0, count(stores));

        setLocation(50.114184, 8.678512);
        // Going through stop and restart makes the screen load again on resume, this time with the
        // new location now in AppObject.
        controller.pause().stop().restart().start().resume();
        waitFor("the stores near the new location", () -> count(stores) > 0);
    }
}
