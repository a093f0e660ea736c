/*
 * Robolectric tests that drive the favourites screen the way a user would. Each test launches the
 * dashboard, marks products or stores as favourites through the same Favorit singleton the product
 * and store screens use, opens the favourites screen from the drawer menu, and then acts on rows
 * of its two RecyclerViews. The static helpers carry the shared steps: fromDrawer waits for the
 * load, row finds a holder by its text, answer presses a button of the latest dialog, and pull
 * fakes a swipe. Dialogs are always read through ShadowDialog.getLatestDialog, so each answer must
 * come right after the click that opened its dialog.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.PrimalActivities.FavoritsActivity;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import standin.backend.Backend;

/** The favourites screen from the drawer, its rows, pull-to-refresh and a missing answer. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritsTest {

    /**
     * Runs before each test and puts a radius of "10" and fixed coordinates into the AppObject
     * singleton, which outlives single tests, so every test starts from the same location values.
     */
    @Before
    public void inFrankfurt() {
        AppObject.Instance().setDistance("10");
        AppObject.Instance().setLatitude(50.114184);
        AppObject.Instance().setLongitude(8.678512);
    }

    /**
     * All favourites are stored before the screen opens, so the lists must show what was set
     * elsewhere. Every row action then runs on the same screen instance, and later steps rely on
     * earlier ones.
     */
    @Test
    public void favouritesSetElsewhereShowWithTheirRowActions() {
        AppDashboard dashboard = dashboard();
        favourite(dashboard, 3);
        favourite(dashboard, 8);
        favouriteStore(dashboard, 2);
        favouriteStore(dashboard, 6);
        FavoritsActivity favs = fromDrawer(dashboard);
        RecyclerView products = list(favs, R.id.swipeContainerFavoritsPromotions);
        RecyclerView stores = list(favs, R.id.swipeContainerFavoritsStores);
        screenshot(favs, "favourites-products");
        // Counted before any delete, so the later wait can expect exactly one row fewer.
        int productCount = products.getAdapter().getItemCount();
        View joghurt = row(products, R.id.product_name, "Hofgut Joghurt Natur 500 g");
        assertNotNull(row(products, R.id.product_name, "Tropica Bananen 1000 g"));
        assertNotNull(row(stores, R.id.adresse, "Berger Straße 120"));
        ((ViewPager) favs.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(favs, "favourites-stores");

        joghurt.findViewById(R.id.mPromotionLayout).performClick();
        Intent product = shadowOf(favs).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // The started intent carries the favourite as a serialized FavoriteProduct; its ProductID
        // must be the 3 that was favourited first.
        assertEquals(3, ((FavoriteProduct) product.getSerializableExtra("quick_product_obj")).ProductID);

        // The backend keys the shopping list by the app's UUID, so the size is read before the
        // click to expect exactly one more entry after it.
        String uuid = AppObject.Instance().getUUID(favs).toString();
        int listSize = Backend.shoppingListSize(uuid);
        joghurt.findViewById(R.id.LLayoutShoppinglist).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the shopping list entry", () -> Backend.shoppingListSize(uuid) == listSize + 1);

        // Deleting takes a long press plus a confirmation. The negative answer comes first and the
        // same row view is pressed again, so only the second, positive round may remove the
        // product.
        joghurt.findViewById(R.id.LLayoutDelete).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        joghurt.findViewById(R.id.LLayoutDelete).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the product gone", () -> products.getAdapter().getItemCount() == productCount - 1);
        // row returns null when no adapter position shows the text, so null proves the product
        // left the adapter.
        assertNull(row(products, R.id.product_name, "Hofgut Joghurt Natur 500 g"));

        View offenbach = row(stores, R.id.adresse, "Frankfurter Straße 40");
        assertEquals("Offenbach am Main", ((TextView) offenbach.findViewById(R.id.stadt)).getText().toString());
        // Red before the switch and the blue colour after it; alarmColour turns the background
        // into these resource ids.
        assertEquals(R.color.backgroundRed, alarmColour(offenbach));
        offenbach.findViewById(R.id.LLayoutAlarmStop).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the store alarm off", () -> alarmColour(offenbach) == R.color.backgroundYpiBlue);
        offenbach.findViewById(R.id.stores_item_click).performClick();
        Intent store = shadowOf(favs).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // StId 6 is the store favourited second, found here by its address row.
        assertEquals(6, ((QuickStore) store.getSerializableExtra("quick_store_obj")).StId);
        int storeCount = stores.getAdapter().getItemCount();
        // Unlike the product, the store row is removed by the long press alone, with no dialog
        // answered.
        offenbach.findViewById(R.id.LLayoutDelete).performLongClick();
        waitFor("the store gone", () -> stores.getAdapter().getItemCount() == storeCount - 1);
    }

    /**
     * The product alarm is toggled three times, and product 14 is favourited while the screen is
     * open. After the pull, the list must both gain the new row and still show the alarm state
     * left by the last toggle.
     */
    @Test
    public void pullToRefreshShowsWhatChangedAndStops() throws Exception {
        AppDashboard dashboard = dashboard();
        favourite(dashboard, 12);
        FavoritsActivity favs = fromDrawer(dashboard);
        View juice = row(list(favs, R.id.swipeContainerFavoritsPromotions), R.id.product_name, "Sonnenhain Orangensaft 1000 ml");
        // set with its alarm on; off, on and off again
        for (int colour : new int[]{R.color.backgroundYpiBlue, R.color.backgroundRed, R.color.backgroundYpiBlue}) {
            juice.findViewById(R.id.LLayoutAlarmStop).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            // colour is a fresh variable on each pass, so every wait checks the state that round
            // should reach.
            waitFor("the product alarm switched", () -> alarmColour(juice) == colour);
        }
        // Added only after the screen is showing, so it can appear only through the refresh.
        favourite(dashboard, 14);

        SwipeRefreshLayout swipe = favs.findViewById(R.id.swipeContainerFavoritsPromotions);
        pull(swipe);
        waitFor("the new favourite", () -> row(list(favs, R.id.swipeContainerFavoritsPromotions), R.id.product_name, "Quelltaler Mineralwasser Classic 1500 ml") != null);
        screenshot(favs, "favourites-refreshed");
        // Views are looked up again after the refresh, and the spinner must have stopped once the
        // new row is there.
        assertFalse(((SwipeRefreshLayout) favs.findViewById(R.id.swipeContainerFavoritsPromotions)).isRefreshing());
        View again = row(list(favs, R.id.swipeContainerFavoritsPromotions), R.id.product_name, "Sonnenhain Orangensaft 1000 ml");
        assertEquals(R.color.backgroundYpiBlue, alarmColour(again));
    }

    /**
     * With no active network, the progress dialog opened by the favourites screen must not stay
     * up.
     */
    @Test
    public void withoutAnAnswerTheProgressDialogCloses() {
        AppDashboard dashboard = dashboard();
        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow ConnectivityManager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        dashboard.leftNavigationView.getMenu().performIdentifierAction(R.id.nav_favoriten, 0);
        // The activity is launched from the intent the menu action started, and the latest dialog
        // right after that is taken as its progress dialog.
        launch(nextStarted(dashboard));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the progress dialog closed", () -> !progress.isShowing());
    }

    /**
     * The screen loads normally first; the network goes away only before the pull, so the dialog
     * waited on belongs to the reload.
     */
    @Test
    public void reloadWithoutAnAnswerClosesTheProgressDialog() throws Exception {
        AppDashboard dashboard = dashboard();
        FavoritsActivity favs = fromDrawer(dashboard);
        ConnectivityManager cm = (ConnectivityManager) favs.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(favs.findViewById(R.id.swipeContainerFavoritsPromotions));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the reload's progress dialog closed", () -> !progress.isShowing());
    }

    /**
     * Every test here starts from this dashboard, launched with isFirstStart set to true.
     */
    static AppDashboard dashboard() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class).putExtra("isFirstStart", true));
    }

    /** Picks the drawer entry and waits until the pages are filled. */
    static FavoritsActivity fromDrawer(AppDashboard dashboard) {
        // Runs the drawer menu action directly instead of opening the drawer, then launches the
        // activity that action started.
        dashboard.leftNavigationView.getMenu().performIdentifierAction(R.id.nav_favoriten, 0);
        FavoritsActivity favs = launch(nextStarted(dashboard));
        Dialog progress = ShadowDialog.getLatestDialog();
        // Both conditions are needed: the closed dialog marks the end of the load, and the stores
        // list view existing shows the pager has built its pages.
        waitFor("the favourites", () -> !progress.isShowing() && favs.findViewById(R.id.swipeContainerFavoritsStores) != null);
        // One more idle lets the adapters lay out their rows before callers search them.
        shadowOf(Looper.getMainLooper()).idle();
        return favs;
    }

    /** As the product screen does (favourite, then its alarm). */
    static void favourite(Activity activity, int productId) {
        // A one-element array lets the callback lambda set a flag that the wait can poll; a false
        // result leaves the flag false, so the wait is never satisfied.
        boolean[] done = {false};
        Favorit.getInstance().setFavorit(activity, productId, AppEnum.FavoritsEnum.Product, ok -> done[0] = ok);
        waitFor("favourite " + productId, () -> done[0]);
    }

    /** As the store star does. */
    static void favouriteStore(Activity activity, int storeId) {
        // Only StId is filled in; setStoreFavorit gets nothing else about the store.
        QuickStore store = new QuickStore();
        store.StId = storeId;
        boolean[] done = {false};
        Favorit.getInstance().setStoreFavorit(activity, store, ok -> done[0] = ok);
        waitFor("store favourite " + storeId, () -> done[0]);
    }

    static RecyclerView list(Activity activity, int swipeId) {
        // Each page's SwipeRefreshLayout holds its own view with the id recyclerView, so searching
        // inside the given container picks that page's list.
        return activity.findViewById(swipeId).findViewById(R.id.recyclerView);
    }

    /** The row showing the text in the given view (scrolled into sight), or null. */
    static View row(RecyclerView list, int textId, String text) {
        // Scrolls to each adapter position in turn and idles so the RecyclerView binds a holder
        // there. Positions still without a holder or without a view of textId are skipped, and a
        // missing or empty adapter yields null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView t = holder == null ? null : holder.itemView.findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    static int alarmColour(View row) {
        // Compares the alarm button's ColorDrawable ARGB value with the two resolved colours and
        // returns the matching resource id, so tests can compare against R.color constants. Any
        // other colour comes back as the raw ARGB value, and a background that is not a
        // ColorDrawable throws ClassCastException.
        int colour = ((ColorDrawable) row.findViewById(R.id.LLayoutAlarmStop).getBackground()).getColor();
        return colour == row.getContext().getColor(R.color.backgroundRed) ? R.color.backgroundRed
                : colour == row.getContext().getColor(R.color.backgroundYpiBlue) ? R.color.backgroundYpiBlue : colour;
    }

    /** Taps a button of the dialog just shown (the store rows use androidx dialogs). */
    static void answer(int button) {
        // Framework and androidx AlertDialog have no common type with getButton, so the dialog is
        // cast to whichever it is.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)).performClick();
    }

    /** A finger pulling the list down. */
    static void pull(ViewGroup swipe) throws Exception {
        // All events share one down time t and are spaced by their y value: a down at y 20, moves
        // every 40 px from 40 to 600, and an up at 600 at t + 640 ms.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 600; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 640, MotionEvent.ACTION_UP, x, 600, 0));
        // The circle reports its arrival from View.onAnimationEnd, which a drawn frame calls; Robolectric
        // draws no frames, so that call is made here.
        Method arrived = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so reflection and setAccessible are needed to call
        // it from here.
        arrived.setAccessible(true);
        arrived.invoke(swipe.getChildAt(1));
    }
}
