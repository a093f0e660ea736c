/*
 * Robolectric tests of StoreActivity, the screen for one store. The main test opens the last row
 * of the stores list. It then walks the screen's pager: brochures, offers with the favourites
 * filter switched on and off, and the category browser down to a group's offers. After that it
 * uses the report-store action, the favourite menu item and the map item. Every test starts from
 * the same Frankfurt position set before it. The second test builds a single
 * StoreProdCategPromAdapter tile directly to check how a doubly sealed price is styled.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static de.garsario.androidapp.OffersStoresTest.count;
import static de.garsario.androidapp.OffersStoresTest.fab;
import static de.garsario.androidapp.OffersStoresTest.fromDrawer;
import static de.garsario.androidapp.OffersStoresTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import de.garsario.androidapp.Adapters.Store.StoreProdCategPromAdapter;
import de.garsario.androidapp.Fragments.Store.MediaStoreFragment;
import de.garsario.androidapp.Fragments.Store.ProductsStoreFragment;
import de.garsario.androidapp.ImageGalleryGlide.GalleryGlideActivity;
import de.garsario.androidapp.Maps.MapStoreActivity;
import de.garsario.androidapp.Model.SmallPriceShort;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.PrimalActivities.StoresActivity;
import standin.backend.Backend;

/** The store screen, opened from the stores list. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreScreenTest {

    @Before
    public void inFrankfurt() {
        // Runs before each test, so stores and offers are always listed for the same point.
        OffersStoresTest.setLocation(50.114184, 8.678512);
    }

    /**
     * Returns the first attached fragment of the given type from the support FragmentManager. With
     * none it throws an AssertionError naming the class, rather than letting a null reach the
     * caller.
     */
    private static <T> T fragment(StoreActivity store, Class<T> type) {
        for (Object f : store.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Counts through the adapter rather than the child views, and treats a RecyclerView without an
     * adapter as empty, so it can be polled before data arrives.
     */
    private static int items(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void storeScreenShowsMediaProductsCategoriesAndItsActions() {
        StoresActivity stores = launch(fromDrawer(R.id.nav_maerkte));
        // More than one store is required because the last row is opened; its QuickStore extra
        // then supplies every expected value below.
        waitFor("the stores", () -> count(stores) > 1);
        RecyclerView rows = list(stores);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.stores_list_click).performClick();
        Intent opened = shadowOf(stores).getNextStartedActivity();
        QuickStore obj = (QuickStore) opened.getSerializableExtra("quick_store_obj");
        StoreActivity store = launch(opened);

        // The title must be ResN, the address Str, and the offer line PrC, a space and the
        // page_products label, e.g. PrC 12 gives "12 " followed by that label.
        assertEquals(obj.ResN, store.getSupportActionBar().getTitle().toString());
        assertEquals(obj.Str, ((TextView) store.findViewById(R.id.store_adresse)).getText().toString());
        assertEquals(obj.PrC + " " + store.getString(R.string.page_products), ((TextView) store.findViewById(R.id.store_angebote)).getText().toString());

        RecyclerView media = fragment(store, MediaStoreFragment.class).binding.recyclerView;
        // Both an adapter item and a laid-out child are needed, since the click goes to the first
        // child view's card_view_top_page_media.
        waitFor("the store's brochures", () -> items(media) > 0 && media.getChildCount() > 0);
        media.getChildAt(0).findViewById(R.id.card_view_top_page_media).performClick();
        assertEquals(GalleryGlideActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = store.findViewById(R.id.pager);
        // Page 1 holds ProductsStoreFragment, whose list is looked up only after switching to it.
        pager.setCurrentItem(1);
        RecyclerView products = fragment(store, ProductsStoreFragment.class).binding.recyclerView;
        waitFor("the store's offers", () -> items(products) > 0);
        screenshot(store, "store-products");
        // The favourites button is pressed twice: first it must empty the list, as nothing is a
        // favourite yet, then it must bring the offers back.
        fab(store, R.string.sort_favoriten);
        waitFor("no favourite offers yet", () -> items(products) == 0);
        fab(store, R.string.sort_favoriten);
        waitFor("all offers again", () -> items(products) > 0);

        pager.setCurrentItem(2);
        ListView levels = store.findViewById(R.id.listViewContent);
        waitFor("the top groups", () -> levels.getAdapter() != null && levels.getAdapter().getCount() > 1);
        // ListView creates no child rows until it is measured and laid out, so it is forced to
        // 1080 by 1500 pixels before getChildAt is used.
        levels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        levels.layout(0, 0, 1080, 1500);
        // Row 0 is the "all" entry, and its count must equal the store's PrC.
        assertEquals(store.getString(R.string.prod_categ_store_all), ((TextView) levels.getChildAt(0).findViewById(R.id.txtLevelName)).getText().toString());
        assertEquals(String.valueOf(obj.PrC), ((TextView) levels.getChildAt(0).findViewById(R.id.txtLevelCount)).getText().toString());
        // The number of top-level rows is kept so the return through txtZurueck can be checked
        // against it.
        int groups = levels.getAdapter().getCount();
        GridView offers = store.findViewById(R.id.gridViewContent);
        // a top group without sub groups opens its offers straight away
        int leaf = 1;
        // Scans from row 1 for the row named Drogerie. The loop has no upper bound, so if that row
        // is missing getChildAt yields null and the test ends with an exception.
        while (!"Drogerie".equals(((TextView) levels.getChildAt(leaf).findViewById(R.id.txtLevelName)).getText().toString()))
            leaf++;
        // performItemClick gets no view and uses the row index as both position and id.
        levels.performItemClick(null, leaf, leaf);
        waitFor("the top leaf's offers", () -> offers.getVisibility() == View.VISIBLE && offers.getAdapter() != null && offers.getAdapter().getCount() > 0);
        store.findViewById(R.id.txtZurueck).performClick();
        waitFor("the top groups again", () -> levels.getVisibility() == View.VISIBLE && levels.getAdapter().getCount() == groups);
        levels.performItemClick(null, 1, 1);
        // Either a changed row count or a hidden list counts as progress, since a click on row 1
        // may replace the rows or show something else.
        waitFor("the sub groups", () -> levels.getAdapter().getCount() != groups || levels.getVisibility() != View.VISIBLE);
        levels.performItemClick(null, 1, 1);
        waitFor("the group's offers", () -> offers.getVisibility() == View.VISIBLE && offers.getAdapter() != null && offers.getAdapter().getCount() > 0);
        screenshot(store, "store-category-offers");
        store.findViewById(R.id.txtZurueck).performClick();

        fab(store, R.string.store_filiale_melden);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The mail must be the last one in Backend.mails(), and its field at index 2 must contain
        // the store's street Str.
        waitFor("the notice mail", () -> !Backend.mails().isEmpty() && Backend.mails().get(Backend.mails().size() - 1)[2].contains(obj.Str));

        shadowOf(store).clickMenuItem(R.id.action_store_favorit);
        // The favourite mark is awaited on the activity's mObj.IsSFav flag.
        waitFor("the store favourite", () -> store.mObj.IsSFav);
        StoresActivity again = launch(fromDrawer(R.id.nav_maerkte));
        waitFor("the stores again", () -> count(again) > 0 && list(again).getChildCount() > 0);
        // A fresh stores list must show this store first, with " *" appended to its name.
        assertEquals(obj.ResN + " *", ((TextView) list(again).getChildAt(0).findViewById(R.id.txtStoreName)).getText().toString());
        assertEquals(obj.Str, ((TextView) list(again).getChildAt(0).findViewById(R.id.txtAdresse)).getText().toString());

        shadowOf(store).clickMenuItem(R.id.action_store_location);
        Intent map = shadowOf(store).getNextStartedActivity();
        assertEquals(MapStoreActivity.class.getName(), map.getComponent().getClassName());
        // Default 0 means a missing ResellerGroupIdValue extra fails unless ResGId itself is 0.
        assertEquals(obj.ResGId, map.getIntExtra("ResellerGroupIdValue", 0));
    }

    @Test
    public void aBronzeAndGoldOfferInACategoryKeepsThePlainPrice() {
        // An empty QuickStore is enough here because the activity only serves as the adapter's
        // context.
        StoreActivity store = launch(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                .putExtra("quick_store_obj", new QuickStore()));
        SmallPriceShort offer = new SmallPriceShort();
        // The offer carries both HBSeal and HGSeal; the tile is inflated into a FrameLayout
        // parent.
        offer.HBSeal = true;
        offer.HGSeal = true;
        ArrayList<SmallPriceShort> list = new ArrayList<>();
        list.add(offer);
        View tile = new StoreProdCategPromAdapter(list, store).getView(0, null, new FrameLayout(store));
        TextView price = tile.findViewById(R.id.product_price);
        // A null typeface counts as not bold, so either a default or a non-bold face passes.
        assertTrue(price.getTypeface() == null || !price.getTypeface().isBold());
    }
}
