/*
 * Exercises the dashboard's four tabbed lists against the Backend. The cases are paging, loading
 * more on scroll, pull-to-refresh, the offer detail dialog and its buttons, the store filter, and
 * the notice after repeated failed loads. Each tab's RecyclerView is reached through the pager
 * adapter's fragment, so list returns null and count returns zero until that fragment has a view,
 * and the waits poll past that. The idle helper steps the main looper and also lets a little real
 * time pass, so both main-thread timers and replies delivered from other threads can move on.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.DialogViews.PromotionDialogFullScreen;
import de.garsario.androidapp.DialogViews.UserStoreFilterDialog;
import de.garsario.androidapp.Fragments.ExtraProdFragment;
import de.garsario.androidapp.Helper.ChildInfo;
import de.garsario.androidapp.Helper.TouchImageView;
import de.garsario.androidapp.ImageGalleryGlide.GalleryGlideActivity;
import de.garsario.androidapp.Maps.MapStoreActivity;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.ViewPagers.DashboardViewPagerAdapter;
import standin.backend.Backend;

/** Dashboard tabs, offer detail dialog, store filter. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /**
     * Pager positions of the tabs; a freshly opened dashboard shows TOP.
     */
    private static final int EXTRAS = 0, COUPONS = 1, TOP = 2, MEDIA = 3;

    @Test
    public void tabsLoadTheirPagesMoreOnScrollAndRefresh() throws Exception {
        AppDashboard dash = openDashboard();
        ViewPager pager = dash.findViewById(R.id.pager);
        assertEquals(TOP, pager.getCurrentItem());
        CharSequence title = pager.getAdapter().getPageTitle(TOP);
        assertEquals("TOP", title.toString().trim());
        // Besides its text, the TOP title carries exactly one ImageSpan.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length);

        waitFor("TOP page 1", () -> count(dash, TOP) >= 10);
        assertTileShowsOffer(list(dash, TOP).getChildAt(0));
        idle(3); // pages that the screen has room for are loaded at once
        // The count after settling is the baseline: scrolling to its last item must add a page,
        // and a refresh must bring the list back to exactly this count.
        int shown = count(dash, TOP);
        list(dash, TOP).scrollToPosition(shown - 1);
        waitFor("TOP next page", () -> count(dash, TOP) > shown);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragmentView(dash, TOP);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private field is
        // read by reflection and called as a swipe would; this depends on the library keeping that
        // field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh reloads from page one, so once loading has stopped the count must fall back to
        // shown rather than keep the extra page.
        waitFor("TOP refreshed from page 1", () -> count(dash, TOP) == shown && !swipe.isRefreshing());
        screenshot(dash, "dashboard_top");

        pager.setCurrentItem(COUPONS);
        waitFor("coupons", () -> count(dash, COUPONS) > 0);
        assertTileShowsOffer(list(dash, COUPONS).getChildAt(0));
        // scrollThrough stops when a scroll adds nothing; 16 coupons at ten a page means two
        // pages, the second holding six.
        assertEquals("all coupons nearby, 10 a page", 16, scrollThrough(dash, COUPONS));
        pager.setCurrentItem(EXTRAS);
        waitFor("extras", () -> count(dash, EXTRAS) > 0);
        assertTileShowsOffer(list(dash, EXTRAS).getChildAt(0));
        // Eleven extras means a second page holding a single item.
        assertEquals("all Zugaben nearby", 11, scrollThrough(dash, EXTRAS));
        idle(2);
        screenshot(dash, "dashboard_extras");
        int coupons = count(dash, COUPONS), extras = count(dash, EXTRAS);
        // showing a tab again keeps its list as it was
        pager.setCurrentItem(COUPONS);
        pager.setCurrentItem(EXTRAS);
        // Switching away and back, with time to settle, must neither reload nor append to either
        // list.
        idle(3);
        assertEquals(coupons, count(dash, COUPONS));
        assertEquals(extras, count(dash, EXTRAS));

        pager.setCurrentItem(COUPONS);
        pager.setCurrentItem(TOP);
        pager.setCurrentItem(MEDIA);
        waitFor("brochures", () -> count(dash, MEDIA) > 0);
        // The first brochure tile must name its store.
        TextView store = list(dash, MEDIA).getChildAt(0).findViewById(R.id.store_name);
        assertFalse(store.getText().toString().isEmpty());
        idle(2);
        screenshot(dash, "dashboard_media");
    }

    @Test
    public void offerTileOpensTheDetailWhoseButtonsWork() {
        AppDashboard dash = openDashboard();
        waitFor("TOP page 1", () -> count(dash, TOP) >= 10);
        // The second tile, at child index 1, is used; its store label is matched later in the
        // dialog and in the share text.
        View tile = list(dash, TOP).getChildAt(1);
        String store = text(tile, R.id.store_photo);
        tile.findViewById(R.id.mPromotionLayout).performClick();
        PromotionDialog d = (PromotionDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View dv = d.getWindow().getDecorView();
        assertEquals(store, text(dv, R.id.txtStore));
        String name = text(dv, R.id.promotionName);
        // The price must be digits, a dot or comma, two decimals and at least one further
        // character, with a space at each end; the text itself serves as the failure message.
        assertTrue(text(dv, R.id.txtPromotionPrice), text(dv, R.id.txtPromotionPrice).matches(" \\d+[.,]\\d\\d.+ "));
        assertFalse(text(dv, R.id.txtStoreStr).isEmpty());
        assertFalse(text(dv, R.id.txtStoreCity).trim().isEmpty());
        assertFalse(text(dv, R.id.promotionValidity).isEmpty());
        waitFor("the thermometer", () -> d.findViewById(R.id.imageViewThermo).getVisibility() == View.VISIBLE);
        screenshot(dv, "promotion_dialog"); // the first drawing starts the picture's cross-fade
        // After one more second of looper time, a second screenshot under the same name shows the
        // picture after its cross-fade.
        idle(1);
        screenshot(dv, "promotion_dialog");

        d.findViewById(R.id.addFavorits).performClick();
        // The star's state is read as the resource id its drawable was created from, which toggles
        // from blue back to white on the second click.
        waitFor("a blue star", () -> star(d) == R.drawable.star_blue);
        d.findViewById(R.id.addFavorits).performClick();
        waitFor("a white star", () -> star(d) == R.drawable.star_white);

        // The server keeps shopping lists per device UUID, so the entry count is queried with this
        // device's UUID.
        String uuid = AppObject.Instance().getUUID(dash).toString();
        d.findViewById(R.id.addShopplist).performClick();
        waitFor("the entry on the server", () -> Backend.shoppingListSize(uuid) == 1);
        d.findViewById(R.id.addShopplist).performClick(); // the same offer again: refused
        // After two idle seconds the server still holds one entry, and the toast saying the
        // product is already listed was shown.
        idle(2);
        assertEquals(1, Backend.shoppingListSize(uuid));
        assertTrue(ShadowToast.showedToast(dash.getString(R.string.shopp_list_prod_in_list)));
        // The dashboard's own shopping list shows one group, and its first child is the product
        // named in the dialog.
        ExpandableListView shoppingList = dash.findViewById(R.id.simpleExpandableListView);
        assertEquals(1, shoppingList.getExpandableListAdapter().getGroupCount());
        assertEquals(name, ((ChildInfo) shoppingList.getExpandableListAdapter().getChild(0, 0)).getProductName());

        d.findViewById(R.id.addMedia).performClick();
        // Each button's intent is taken right after its click, so the class checked always belongs
        // to that button.
        Intent gallery = nextStarted(dash);
        assertEquals(GalleryGlideActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is opened at a page number above zero.
        assertTrue(gallery.getIntExtra("start_data_page", 0) > 0);
        d.findViewById(R.id.addProduct).performClick();
        assertEquals(ProductActivity.class.getName(), nextStarted(dash).getComponent().getClassName());
        d.findViewById(R.id.proAddMap).performClick();
        Intent map = nextStarted(dash);
        assertEquals(MapStoreActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the offer data under the ResponsAllClassValue extra.
        assertTrue(map.hasExtra("ResponsAllClassValue"));

        d.findViewById(R.id.proDialogZoom).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof PromotionDialogFullScreen);
        // The zoom dialog's picture is a TouchImageView.
        assertTrue(zoom.findViewById(R.id.promotionImgZoom) instanceof TouchImageView);
        zoom.dismiss();

        // a device with its storage mounted and the storage permission granted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(dash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        d.findViewById(R.id.proDialogShare).performClick();
        // Sharing is not finished when the click returns, so the test waits until a chooser intent
        // shows up.
        waitFor("the share chooser", () -> Intent.ACTION_CHOOSER.equals(nextStarted(dash).getAction()));
        Intent chooser = nextStarted(dash);
        // The chooser wraps an ACTION_SEND whose text names the tile's store and which also
        // carries a stream extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(store));
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storeFilterOkWithAllTickedStaysNegativeWhenStoresUntickedElsewhereAreNotNearby() {
        AppDashboard dash = openDashboard();
        waitFor("TOP page 1", () -> count(dash, TOP) >= 10);
        // unticked in another town: none of these is near Frankfurt
        SaveData.GetInstance(dash).Save("CheckedStoreList", "{\"Nordmarkt\":false,\"Ostmarkt\":false,\"Westmarkt\":false,\"Suedmarkt\":false,\"Hafenmarkt\":false}");
        AlertDialog filter = openFilter(dash);
        // With every nearby row ticked, OK must still save isFilterPositiv as false, because the
        // saved unticked stores remain in the choice.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String saved = SaveData.GetInstance(dash).Read(UserStoreFilterDialog.FILTER_NAME);
        assertTrue(saved, saved.contains("\"isFilterPositiv\":false"));
    }

    @Test
    public void extrasTabTappedFirstAfterAFreshStartLoads() throws Exception {
        // Clearing this static field by reflection reproduces a fresh process in which no extras
        // fragment has an activity; tapping Extras must still load it.
        Field activity = ExtraProdFragment.class.getDeclaredField("mFragmentActivity");
        activity.setAccessible(true);
        activity.set(null, null); // as in a new process: no extras page was attached before
        AppDashboard dash = openDashboard();
        waitFor("TOP page 1", () -> count(dash, TOP) >= 10);
        ((ViewPager) dash.findViewById(R.id.pager)).setCurrentItem(EXTRAS);
        waitFor("extras", () -> count(dash, EXTRAS) > 0);
    }

    @Test
    public void storeFilterShowsOnlyTheChosenResellers() {
        AppDashboard dash = openDashboard();
        waitFor("TOP page 1", () -> count(dash, TOP) >= 10);

        AlertDialog filter = openFilter(dash);
        ListView rows = filter.getListView();
        // At least three rows are needed for the rows 0 and 2 that are ticked below.
        assertTrue(rows.getCount() >= 3);
        filter.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // none, then pick two
        List<String> chosen = new ArrayList<>();
        // Ticks rows 0 and 2 by simulated item clicks and records their labels, which the tiles'
        // store labels are compared against.
        for (int i : new int[]{0, 2}) {
            rows.performItemClick(rows.getChildAt(i), i, i);
            chosen.add(rows.getItemAtPosition(i).toString());
        }
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Every TOP tile on screen must belong to a chosen reseller, and the list must not be
        // empty, so an empty screen cannot pass.
        waitFor("TOP of the chosen resellers", () -> count(dash, TOP) > 0 && !storesShown(dash, TOP, R.id.store_photo).isEmpty()
                && chosen.containsAll(storesShown(dash, TOP, R.id.store_photo)));
        screenshot(dash, "dashboard_filtered");

        ViewPager pager = dash.findViewById(R.id.pager);
        pager.setCurrentItem(MEDIA);
        waitFor("brochures", () -> count(dash, MEDIA) > 0);
        // the filter reloads the visible tab: OK again (the choice is kept) while Media is shown
        openFilter(dash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A brochure tile shows a store name that is a prefix of the reseller's row label, hence
        // startsWith rather than equality.
        waitFor("brochures of the chosen resellers", () -> count(dash, MEDIA) > 0 && storesShown(dash, MEDIA, R.id.store_name).stream()
                .allMatch(s -> chosen.get(0).startsWith(s) || chosen.get(1).startsWith(s)));

        // no reseller chosen: the filter falls away, the brochures of all resellers come back
        filter = openFilter(dash);
        // NEGATIVE unticks every row, so OK saves an empty choice.
        filter.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("brochures of other resellers", () -> storesShown(dash, MEDIA, R.id.store_name).stream()
                .anyMatch(s -> !chosen.get(0).startsWith(s) && !chosen.get(1).startsWith(s)));
    }

    @Test
    public void topAndBrochuresGiveUpWithANoticeAfterEightFailedLoads() {
        AppDashboard dash = openDashboard();
        ConnectivityManager cm = (ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network every load fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        // idle(9 * 7) advances 63 seconds of looper time, within which the failed loads must end
        // in the notice toast.
        idle(9 * 7);
        assertTrue(ShadowToast.showedToast(dash.getString(R.string.info_no_server_response)));
        // Resetting the toast record makes the second check prove that Media shows its own notice.
        ShadowToast.reset();
        ((ViewPager) dash.findViewById(R.id.pager)).setCurrentItem(MEDIA);
        idle(9 * 7);
        assertTrue(ShadowToast.showedToast(dash.getString(R.string.info_no_server_response)));
    }

    @Test
    public void aLaterPageThatFailsIsLoadedAgainBelowTheEarlierOnes() {
        AppDashboard dash = openDashboard();
        ConnectivityManager cm = (ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        AppObject.Instance().setDistance("50"); // eleven brochures: two pages
        ViewPager pager = dash.findViewById(R.id.pager);
        for (int tab : new int[]{TOP, MEDIA}) {
            pager.setCurrentItem(tab);
            waitFor("page 1", () -> count(dash, tab) > 0);
            idle(3);
            // For each tab, the network is dropped just while scrolling to the last item triggers
            // the next page, so that load fails; once online again the page must still arrive and
            // be appended below, raising the count above shown.
            int shown = count(dash, tab);
            shadowOf(cm).setActiveNetworkInfo(null);
            list(dash, tab).scrollToPosition(shown - 1);
            idle(1);
            shadowOf(cm).setActiveNetworkInfo(online);
            waitFor("the next page below the earlier ones", () -> count(dash, tab) > shown);
        }
        // AppObject.Instance is shared in the process, so the distance is set back after the loop.
        AppObject.Instance().setDistance("10");
    }

    private static AppDashboard openDashboard() {
        // as WelcomeActivity starts it
        Application app = RuntimeEnvironment.getApplication();
        // isFirstStart is set to true, as on the path from the welcome screen.
        return launch(new Intent(app, AppDashboard.class).putExtra("isFirstStart", true));
    }

    /**
     * In the floating menu, child 1 opens it and child 0 holds the items; the item whose text
     * equals the filter string is clicked. The wait requires an AlertDialog other than the
     * previous one whose list has rows laid out.
     */
    private static AlertDialog openFilter(AppDashboard dash) {
        ViewGroup fab = dash.findViewById(R.id.fabDashboard);
        fab.getChildAt(1).performClick();
        ViewGroup items = (ViewGroup) fab.getChildAt(0);
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i)).getText().toString().equals(dash.getString(R.string.filter)))
                items.getChildAt(i).performClick();
        waitFor("the store filter", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getChildCount() > 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View fragmentView(AppDashboard dash, int tab) {
        ViewPager pager = dash.findViewById(R.id.pager);
        // getItem returns the tab's fragment, and its view stays null until the pager has created
        // it.
        return ((DashboardViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static RecyclerView list(AppDashboard dash, int tab) {
        View v = fragmentView(dash, tab);
        // Returns null, not a list, when the tab has no view yet.
        return v == null ? null : v.findViewById(R.id.recyclerView);
    }

    /** Scrolls the tab's list to its end until no further page comes; returns the count then. */
    private static int scrollThrough(AppDashboard dash, int tab) {
        // Each pass scrolls to the last item and idles two seconds, and the loop ends when the
        // count did not grow. For 16 coupons the passes see 10, 16 and 16, so 16 is returned.
        int before;
        do {
            before = count(dash, tab);
            list(dash, tab).scrollToPosition(before - 1);
            idle(2);
        } while (count(dash, tab) > before);
        return before;
    }

    private static int count(AppDashboard dash, int tab) {
        RecyclerView r = list(dash, tab);
        // Zero also covers a list whose adapter has not been set yet.
        return r == null || r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    private static List<String> storesShown(AppDashboard dash, int tab, int id) {
        List<String> l = new ArrayList<>();
        RecyclerView r = list(dash, tab);
        // Only attached children are read, that is the tiles on screen, not every item in the
        // adapter.
        for (int i = 0; r != null && i < r.getChildCount(); i++)
            l.add(text(r.getChildAt(i), id));
        return l;
    }

    private static void assertTileShowsOffer(View tile) {
        assertFalse(text(tile, R.id.product_name).isEmpty());
        // The tile price is digits, a dot or comma and two decimals, such as 3,49, with nothing
        // around them.
        assertTrue(text(tile, R.id.product_price), text(tile, R.id.product_price).matches("\\d+[.,]\\d\\d"));
        assertFalse(text(tile, R.id.store_photo).isEmpty());
    }

    private static int star(Dialog d) {
        // Reads the resource id that the favourite image's drawable was created from.
        return shadowOf(((ImageView) d.findViewById(R.id.btFavorit)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // Each second is four 250 ms steps of the main looper, each followed by 20 ms of real
        // sleep so background work can deliver; an interrupt sets the flag again and the loop
        // carries on.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
