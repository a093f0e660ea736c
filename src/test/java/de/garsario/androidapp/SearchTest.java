/*
 * Drives SearchActivity, opened from the dashboard's FAB, through suggestions, store and product
 * results, paging, sorting, the shopping list and barcode scans. type() enters text and sends
 * Done. names() and row() read only the rows that are laid out. The sort and camera icons are
 * found by their position next to the search field. Backend's shopping list and mail list confirm
 * effects on the server. A scan is simulated by answering the pending ScanBarcodeActivity request
 * with a Barcode extra. settle() waits out the delayed load-more, because a new request would
 * cancel the search the test starts next.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static de.garsario.androidapp.CategoriesTest.idleFor;
import static de.garsario.androidapp.CategoriesTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.SecundaryActivities.MissingProductPhotoActivity;
import de.garsario.androidapp.SecundaryActivities.ScanBarcodeActivity;
import de.garsario.androidapp.SecundaryActivities.SearchActivity;
import standin.backend.Backend;

/** Search (suggestions, stores, products, paging, sort, cart) and barcode scan. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void suggestionsStoresProductsSortAndCart() {
        // fab returns the intent the dashboard started, and launch runs it as SearchActivity.
        SearchActivity search = launch(fab(openDashboard(), R.string.suche));
        AutoCompleteTextView field = search.findViewById(R.id.searchTextView);

        field.setText("Kaf");
        // Suggestions fill the autocomplete adapter while typing, without a Done.
        waitFor("suggestions", () -> field.getAdapter().getCount() > 0);
        assertEquals("Kaffee Crema ganze Bohne", field.getAdapter().getItem(0));

        RecyclerView list = type(search, "Frischmarkt");
        // Store results are told apart from products by the id of their name view; at least two
        // stores must be named "Frischmarkt".
        waitFor("the stores", () -> names(list, R.id.store_name).size() >= 2);
        assertTrue(names(list, R.id.store_name).contains("Frischmarkt Express"));
        row(list, 0).findViewById(R.id.mPromotionLayout).performClick();
        assertEquals(StoreActivity.class.getName(), nextStarted(search).getComponent().getClassName());
        assertTrue(shadowOf(search).getNextStartedActivity().hasExtra("quick_store_obj"));

        type(search, "Saft");
        waitFor("two juices", () -> names(list, R.id.product_name).size() == 2);
        screenshot(search, "search_products");
        row(list, 0).findViewById(R.id.mPromotionLayout).performClick();
        Intent product = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());

        // Without settle, the load-more of the juice list could land after the sort request and
        // cancel it.
        settle(search);
        // Items 4 and 3 of the sort dialog are price descending and price ascending. With two
        // juices, the first row tells which order is in effect.
        sortBy(search, 4); // Preis absteigend
        waitFor("dearest first", () -> names(list, R.id.product_name).size() == 2 && names(list, R.id.product_name).get(0).contains("Orangensaft"));
        settle(search);
        sortBy(search, 3); // Preis aufsteigend
        waitFor("cheapest first", () -> names(list, R.id.product_name).size() == 2 && names(list, R.id.product_name).get(0).contains("Apfelsaft"));

        String uuid = AppObject.Instance().getUUID(search).toString();
        // Backend counts the entries for this device's UUID, so exactly one entry must be added.
        int before = Backend.shoppingListSize(uuid);
        row(list, 1).findViewById(R.id.addShoppL).performClick();
        waitFor("the entry on the shopping list", () -> Backend.shoppingListSize(uuid) == before + 1);

        // a harmless mistake: an empty search shows nothing and stops the spinner
        settle(search);
        type(search, "");
        waitFor("an empty list", () -> list.getAdapter().getItemCount() == 0 && !((SwipeRefreshLayout) search.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    @Test
    public void aScrollAsksForOnePageAfterASecondSearch() {
        SearchActivity search = launch(fab(openDashboard(), R.string.suche));
        // "n" matches 12 products, two pages' worth. Searching again must reset the list, not
        // append to it, so the count stays 12.
        RecyclerView list = type(search, "n");
        waitFor("both pages of 12 products", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);
        type(search, "n");
        waitFor("both pages again", () -> list.getAdapter().getItemCount() == 12);
        idleFor(1000);
        // The short idle lets the second search's own requests finish before the log is cleared,
        // so only the scroll's requests remain.
        ShadowLog.clear();

        scrollToEnd(list);
        idleFor(5000);
        Set<String> pages = new TreeSet<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("searchProdOnServ/path:"))
            pages.add(l.msg.replaceAll(".*[?&](page=\\d+).*", "$1"));
        assertEquals("one scroll, one page", Set.of("page=3"), pages);
        // Page 3 brings no more products, so the count stays 12.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void barcodeScanFindsTheProductUnknownEanOffersThePhoto() {
        // The camera feature is turned on so the barcode entry starts the scanner.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SearchActivity search = launch(fab(openDashboard(), R.string.barcode));
        TextView result = search.findViewById(R.id.barcode_result);
        RecyclerView list = search.findViewById(R.id.recycler_view);

        // The barcode FAB entry started the scanner for a result, and scanned() answers that
        // pending request.
        scanned(search, "4000000010098");
        assertEquals("EAN: 4000000010098", result.getText().toString());
        waitFor("the product of the EAN", () -> names(list, R.id.product_name).size() == 1);
        assertTrue(names(list, R.id.product_name).get(0).contains("Kaffee Crema ganze Bohne 1000"));

        // A second scan needs a new pending request, which the camera icon starts.
        besideTheField(search, 1).performClick(); // camera icon
        scanned(search, "4006381333931");
        View panel = search.findViewById(R.id.productfoto_send);
        waitFor("the missing product panel", () -> panel.getVisibility() == View.VISIBLE);
        screenshot(search, "search_ean_unknown");
        search.findViewById(R.id.send_missing_product).performClick();
        // The extra carries the unknown EAN to the photo screen.
        Intent photo = nextStarted(search);
        assertEquals("4006381333931", photo.getStringExtra("de.garsario.intent.extra.QUERY"));
        MissingProductPhotoActivity missing = launch(photo);
        assertEquals("EAN: 4006381333931", ((TextView) missing.findViewById(R.id.tvMissingProductEan)).getText().toString());

        // the camera hands back its small picture; it goes to the team as a notice naming the EAN
        int mails = Backend.mails().size();
        missing.findViewById(R.id.btMissingProductFoto).performClick();
        Intent camera = shadowOf(missing).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap taken = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.GREEN);
        // The camera result carries a small bitmap in the "data" extra, 48 by 64 and plain green.
        shadowOf(missing).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        waitFor("the notice", () -> Backend.mails().size() == mails + 1);
        String[] notice = Backend.mails().get(mails);
        assertTrue(notice[1], notice[1].contains("4006381333931"));
        // The picture is Base64 text after the 9-character marker "Base64): " in notice[2]. It
        // decodes back to the same 48 by 64 size.
        byte[] jpeg = Base64.decode(notice[2].substring(notice[2].indexOf("Base64): ") + 9), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(48, sent.getWidth());
        assertEquals(64, sent.getHeight());
        // After sending, the screen finishes and shows a toast.
        waitFor("the screen closed", () -> missing.isFinishing());
        assertTrue(ShadowToast.showedToast(missing.getString(R.string.missing_product_sent)));
    }

    static AppDashboard openDashboard() {
        GalleryHelper.mAppDashboard = null; // a new process: the dashboard of an earlier test is gone
        return launch(new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class).putExtra("isFirstStart", true));
    }

    /** Opens the FAB speed dial of a screen and taps the item titled with the given string. */
    static Intent fab(BaseActivity screen, int title) {
        // Unlike the OffersStoresTest helper, this clicks every matching entry and does not fail
        // on no match. It returns the next started intent, which can be null.
        ViewGroup dial = screen.findViewById(R.id.fabDashboard);
        dial.getChildAt(1).performClick();
        LinearLayout items = (LinearLayout) dial.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((Button) items.getChildAt(i)).getText().toString().equals(screen.getString(title)))
                items.getChildAt(i).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Types the text and presses Done; returns the result list. */
    /**
     * The app keeps one request at a time: the load-more that a new product list asks for (2 s later)
     * would cancel the next search, so the test, like a user who looks at the list, lets it land first.
     */
    static void settle(SearchActivity search) {
        // Advances the main looper's clock past the 2 s delay so the load-more is posted, then
        // waits for its spinner to stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitFor("the load-more", () -> !((SwipeRefreshLayout) search.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    static RecyclerView type(SearchActivity search, String text) {
        AutoCompleteTextView field = search.findViewById(R.id.searchTextView);
        field.setText(text);
        // Done on the field runs the search as the keyboard would; the list view returned is the
        // same one each time.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return search.findViewById(R.id.recycler_view);
    }

    /** The scanner's answer as the system hands it to the waiting search screen. */
    static void scanned(SearchActivity search, String code) {
        // Takes the pending startActivityForResult request; it must target ScanBarcodeActivity.
        Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(ScanBarcodeActivity.class.getName(), scan.getComponent().getClassName());
        Barcode barcode = new Barcode();
        barcode.rawValue = code;
        barcode.displayValue = code;
        // The scanner's result code is CommonStatusCodes.SUCCESS, with the code in both rawValue
        // and displayValue.
        shadowOf(search).receiveResult(scan, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", barcode));
    }

    static void sortBy(SearchActivity search, int item) {
        // The sort icon opens an AlertDialog list, and the item's position doubles as its id in
        // the click.
        besideTheField(search, 2).performClick(); // sort icon
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** The icons right of the search field: 1 camera, 2 sort. */
    static View besideTheField(SearchActivity search, int n) {
        View field = search.findViewById(R.id.searchTextView);
        ViewGroup bar = (ViewGroup) field.getParent();
        // The icons must directly follow the field in the same parent; otherwise the offset picks
        // the wrong view.
        return bar.getChildAt(bar.indexOfChild(field) + n);
    }

    static View row(RecyclerView list, int position) {
        // findViewByPosition returns null for positions that are not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Rows that are not laid out, and rows without the requested view, are skipped. The result
        // can be shorter than the item count, and asking for store_name or product_name picks out
        // one kind of row.
        for (int i = 0; list.getLayoutManager() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView name = row == null ? null : row.findViewById(id);
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }
}
