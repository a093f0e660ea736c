/*
 * Robolectric tests that drive the shopping list in the dashboard's right drawer the way a user
 * would, and check what it shows against what Backend holds for this device. Each test opens the
 * list through openList. It fills the list by tapping offer tiles (addOffer, tapAdd) and by typing
 * free text (typeEntry). It then reads the drawer's rows, headings, totals and cart badge. The
 * helpers move the main looper forward in steps of simulated time. pullToRefresh and countSent
 * also read the screen's AsyncTask fields by reflection, so an assertion only sees the answer to
 * the request just made. Two fields are shared: screen is the activity all lookups go through, and
 * added holds the tile indexes already used in the current test.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import de.garsario.androidapp.Adapters.Top.TopPageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DrawingInPicture.DrawingShoppingLIcon;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import standin.backend.Backend;

/** The shopping list in the right drawer, reached from the dashboard's cart icon. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-w411dp-h891dp")
public class ShoppingListTest {

    /**
     * The activity whose views every helper reads; showList sets it, and a test may point it at
     * another open activity for a few steps.
     */
    private BaseActivity screen;
    /**
     * Indexes of the offer tiles already added in this test, in the order they were added.
     * addOffer skips these, and the first test re-taps the tile at added.get(0) to provoke the
     * duplicate toast.
     */
    private final List<Integer> added = new ArrayList<>();

    /** Each test is a fresh install: a new process (AppObject) and a new device id, so an empty list on the server. */
    @Before
    public void freshInstall() throws Exception {
        // Nulls the static singleton by reflection, so the next AppObject.Instance() builds a new
        // object and reads the device id again. The static context and activity of
        // HttpsServiceParameter are cleared for the same reason, so nothing leaks in from a
        // previous test.
        java.lang.reflect.Field instance = AppObject.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpsServiceParameter.context = null;
        HttpsServiceParameter.activity = null;
        // a phone's storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void offersFromTwoStoresAndFreeTextShowGroupedWithTotalsAndBadge() {
        openList();
        // The first offer may come from any store; the second must come from a different store, so
        // the list spans two store groups.
        String first = addOffer(rn -> true);
        String second = addOffer(rn -> !rn.equals(first));
        AutoCompleteTextView field = screen.findViewById(R.id.EinkaufLAddElement);
        // Typing "Mi" without confirming only checks that the field's autocomplete adapter has
        // suggestions; nothing is added yet.
        field.setText("Mi");
        assertTrue("suggestions", field.getAdapter().getCount() > 0);
        typeEntry("Milch");
        typeEntry("Kartoffeln");
        // Two offers plus two free-text entries give the badge 4.
        assertBadge("4");
        // Adding the first tile a second time is refused with a toast, so the server must still
        // hold 4 entries afterwards.
        tapAdd(added.get(0));
        assertTrue(ShadowToast.showedToast("Der Artikel ist schon auf der Einkaufsliste."));
        waitFor("4 entries on the server", () -> serverSize() == 4);

        pullToRefresh();
        screenshot(screen, "shoppinglist-loaded");
        // Expected headings are the two store names in alphabetical order, then the free-text
        // group "Mein Eintrag" last. For example, stores "Rewe" and "Aldi" give ["Aldi", "Rewe",
        // "Mein Eintrag"].
        List<String> stores = new ArrayList<>(List.of(first, second));
        Collections.sort(stores);
        stores.add("Mein Eintrag");
        assertEquals(stores, shown(R.id.storeNameHeading));
        assertTrue(shown(R.id.productNameShoppL).containsAll(List.of("Milch", "Kartoffeln")));
        String storeTotal = shown(R.id.gesamt_price_header).get(0);
        // Store totals use a decimal point and a euro sign, such as "Summe: 3.98 €", unlike the
        // overall total checked next.
        assertTrue(storeTotal, storeTotal.matches("Summe: \\d+\\.\\d\\d €"));
        String total = ((TextView) screen.findViewById(R.id.EinkaufLGesammt)).getText().toString();
        assertTrue(total, total.matches("Gesamtbetrag: \\d+,\\d\\d")); // the German device writes a decimal comma
        assertBadge("4");
    }

    @Test
    public void pullingTheListOnTheOffersScreenRedrawsItsBadge() {
        openList();
        AppDashboard dashboard = (AppDashboard) screen;
        typeEntry("Milch");
        waitFor("the entry on the server", () -> serverSize() == 1);
        // Opens the offers screen from the left navigation. nextStarted picks up the intent the
        // dashboard started, launch starts it, and showList opens that screen's drawer.
        dashboard.leftNavigationView.getMenu().performIdentifierAction(R.id.nav_angebote, 0);
        showList(launch(nextStarted(dashboard)));
        waitFor("the entry of this device", () -> shown(R.id.productNameShoppL).size() == 1);
        assertBadge("1");

        BaseActivity offers = screen;
        screen = dashboard; // the dashboard below adds a second entry to the same list
        typeEntry("Kartoffeln");
        waitFor("2 entries on the server", () -> serverSize() == 2);
        // Switching back makes the pull act on the offers screen, which must then load both
        // entries and redraw its own badge.
        screen = offers;
        pullToRefresh();
        assertEquals(2, shown(R.id.productNameShoppL).size());
        assertBadge("2");
    }

    private void assertBadge(String count) {
        // Compares the bitmap of the first menu item's icon with one freshly drawn by
        // DrawingShoppingLIcon for the expected count, at this screen's resolution and density.
        // Bitmap.sameAs compares size, configuration and pixels, so a different count text fails
        // the check.
        BitmapDrawable badge = (BitmapDrawable) screen.menu.getItem(0).getIcon();
        assertTrue(badge.getBitmap().sameAs(DrawingShoppingLIcon.getInstance(screen.getApplication(), screen)
                .editIcon(count, Helper.getDeviceResolution(screen), Helper.getDensity(screen))));
    }

    @Test
    public void theListOfThisDeviceComesBackAfterARestart() throws Exception {
        openList();
        typeEntry("Milch");
        waitFor("the entry on the server", () -> serverSize() == 1);

        freshInstall(); // a new process of the same installation: the device id is read again
        openList();
        // Loading is asynchronous, so the test waits until the restarted dashboard shows the entry
        // again.
        waitFor("the entry of this device", () -> shown(R.id.productNameShoppL).contains("Milch"));
    }

    @Test
    public void checkAndCountAreSavedOnTheServer() {
        openList();
        addOffer(rn -> true);
        waitFor("the entry on the server", () -> serverSize() == 1);
        pullToRefresh();
        String product = shown(R.id.productNameShoppL).get(0);

        // Ticking the checkbox sends the check at once, and "OK" is the toast shown once the
        // server has saved it.
        row(product).findViewById(R.id.CheckedPromotion2).performClick();
        waitFor("the check saved", () -> ShadowToast.showedToast("OK"));
        row(product).findViewById(R.id.manyPlusLayout).performClick();
        // Plus updates the shown count to "2x" immediately; countSent then waits for the delayed
        // send, and the pull proves the server kept the value.
        assertEquals("2x", text(row(product), R.id.priceManyShoppL));
        countSent();
        pullToRefresh();
        assertTrue(((CheckBox) row(product).findViewById(R.id.CheckedPromotion2)).isChecked());
        assertEquals("2x", text(row(product), R.id.priceManyShoppL));

        row(product).findViewById(R.id.manyMinusLayout).performClick();
        assertEquals("1x", text(row(product), R.id.priceManyShoppL));
        countSent();
        pullToRefresh();
        assertEquals("1x", text(row(product), R.id.priceManyShoppL));

        // an own entry counts the same way
        typeEntry("Kartoffeln");
        waitFor("the own entry on the server", () -> serverSize() == 2);
        pullToRefresh();
        row("Kartoffeln").findViewById(R.id.manyPlusLayout).performClick();
        // Free-text rows show their count in userPriceManyShoppL, not in priceManyShoppL as offer
        // rows do.
        assertEquals("2x", text(row("Kartoffeln"), R.id.userPriceManyShoppL));
        countSent();
        pullToRefresh();
        assertEquals("2x", text(row("Kartoffeln"), R.id.userPriceManyShoppL));
        row("Kartoffeln").findViewById(R.id.manyMinusLayout).performClick();
        // No countSent follows this last minus, so only the locally shown count is checked.
        assertEquals("1x", text(row("Kartoffeln"), R.id.userPriceManyShoppL));
    }

    @Test
    public void deleteOneAfterAnEmptyEntryThenCheckedThenAll() {
        openList();
        // Sorting the tile stores makes the first offer come from the alphabetically first store,
        // whose heading is therefore the top group in the drawer.
        List<String> stores = new ArrayList<>(tileStores());
        Collections.sort(stores);
        String first = addOffer(stores.get(0)::equals);
        addOffer(rn -> !rn.equals(first));
        waitFor("2 entries on the server", () -> serverSize() == 2);
        pullToRefresh();
        // An empty text is still submitted and stored as an entry, which raises the server count
        // to 3.
        typeEntry("");
        waitFor("the empty entry on the server", () -> serverSize() == 3);
        idleFor(1000);

        // The first non-empty product row lies under the top heading, which is the first store's
        // group. Deleting it must therefore also remove that now-empty heading.
        String victim = shown(R.id.productNameShoppL).stream().filter(n -> !n.isEmpty()).findFirst().get();
        // A long click on the row's delete area opens a confirmation dialog, and its positive
        // button confirms.
        row(victim).findViewById(R.id.deleteLayout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(R.id.productNameShoppL).contains(victim));
        assertFalse("no empty store left", shown(R.id.storeNameHeading).contains(first));
        waitFor("the entry deleted on the server", () -> serverSize() == 2);

        String kept = shown(R.id.productNameShoppL).stream().filter(n -> !n.isEmpty()).findFirst().get();
        // Only this entry is checked. Confirming Delete All with the preselected choice then
        // removes just the checked entries, taking the server from 2 to 1.
        row(kept).findViewById(R.id.CheckedPromotion2).performClick();
        waitFor("the check saved", () -> ShadowToast.showedToast("OK"));
        screen.findViewById(R.id.DeleteAllLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the checked entry gone", () -> serverSize() == 1);
        assertFalse(shown(R.id.productNameShoppL).contains(kept));

        screen.findViewById(R.id.DeleteAllLayout).performClick();
        // Item 0 of the Delete All choices removes every entry, leaving the drawer with no groups
        // at all.
        choose(0);
        waitFor("all entries gone", () -> serverSize() == 0);
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void optimizerRunsThePreselectedPriceAndMovesAllIntoOneStore() {
        openList();
        String first = addOffer(rn -> true);
        addOffer(rn -> !rn.equals(first));
        // The third offer may come from any store, so the optimizer has more than one store to
        // move entries between.
        addOffer(rn -> true);
        waitFor("3 entries on the server", () -> serverSize() == 3);
        pullToRefresh();

        screen.findViewById(R.id.OptimiererLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog result = waitForDialog(R.id.txtArtGeaendert);
        screenshot(result.getWindow().getDecorView(), "shoppinglist-optimized");
        result.findViewById(R.id.imgClosePromDialog).performClick();
        // The optimized list is only in place once it has groups again and the optimizer's spinner
        // has gone.
        waitFor("the optimized list", () -> list().getExpandableListAdapter().getGroupCount() > 0
                && screen.findViewById(R.id.spinnerOptimizer).getVisibility() == View.GONE);
        // a second run by price changes nothing when the first one was by price
        screen.findViewById(R.id.OptimiererLayout).performClick();
        choose(0);
        result = waitForDialog(R.id.txtArtGeaendert);
        assertEquals("Es wurden 0 Artikel geändert", text(result.getWindow().getDecorView(), R.id.txtArtGeaendert));
        result.findViewById(R.id.imgClosePromDialog).performClick();
        waitFor("the list reloaded", () -> screen.findViewById(R.id.spinnerOptimizer).getVisibility() == View.GONE);

        screen.findViewById(R.id.OptimiererLayout).performClick();
        // Option 3 opens a dialog listing stores. Tapping its first row moves every entry into
        // that store, so the store's name must be the only heading afterwards.
        choose(3);
        Dialog stores = waitForDialog(R.id.ShoppListStoreContent);
        ListView storeList = stores.findViewById(R.id.ShoppListStoreContent);
        View firstStore = storeList.getAdapter().getView(0, null, storeList);
        String store = text(firstStore, R.id.txtStoreName);
        firstStore.performClick();
        waitForDialog(R.id.txtArtGeaendert);
        waitFor("the list in one store", () -> List.of(store).equals(shown(R.id.storeNameHeading)));
    }

    @Test
    public void shareSendsTheListAsTextWithStoreTotals() {
        openList();
        String first = addOffer(rn -> true);
        String second = addOffer(rn -> !rn.equals(first));
        typeEntry("Milch");
        waitFor("3 entries on the server", () -> serverSize() == 3);
        // the loads the additions started come back before the last pull, whose answer the share uses
        pullToRefresh();
        // A wall-clock deadline one second ahead. The second pull only starts after it, so the
        // share text below comes from that pull's answer.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("the earlier loads", () -> System.currentTimeMillis() > settled);
        pullToRefresh();

        screen.findViewById(R.id.TeilenLayout).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the plain-text send intent.
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets .* cross line breaks. Each store must appear in the text followed by its sum
        // in brackets, such as "Aldi (Summe: 1.49 €)".
        assertTrue(text, text.matches("(?s).*" + first + " \\(Summe: \\d+\\.\\d\\d €\\).*"));
        assertTrue(text, text.matches("(?s).*" + second + " \\(Summe: \\d+\\.\\d\\d €\\).*"));
        assertTrue(text, text.contains(" - 1x Milch"));
        assertFalse("no negative sum for free text: " + text, text.contains("-1"));
    }

    // --- helpers: the user's taps ---

    private void openList() {
        // isFirstStart is passed as true on every launch. showList then waits for the first load
        // and opens the right drawer.
        showList(launch(new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class).putExtra("isFirstStart", true)));
    }

    @Test
    public void plusOnTwoRowsWithinFiveSecondsSavesBothCounts() {
        openList();
        String first = addOffer(rn -> true);
        addOffer(rn -> !rn.equals(first));
        waitFor("2 entries on the server", () -> serverSize() == 2);
        pullToRefresh();
        List<String> names = shown(R.id.productNameShoppL);
        // Both plus taps fall inside the same 5 s window. countAnswered waits for the first row's
        // request, and countSent for the second row's after its timer.
        row(names.get(0)).findViewById(R.id.manyPlusLayout).performClick();
        row(names.get(1)).findViewById(R.id.manyPlusLayout).performClick();
        countAnswered(); // the first row's count goes out at once
        countSent();
        pullToRefresh();
        assertEquals("2x", text(row(names.get(1)), R.id.priceManyShoppL));
        assertEquals("the first row's count is not lost", "2x", text(row(names.get(0)), R.id.priceManyShoppL));
    }

    private void showList(BaseActivity activity) {
        // The hidden pBarersparnis progress bar marks the end of the first load. Only then is the
        // drawer opened, and idle lets it lay out.
        screen = activity;
        waitFor("the shopping list loaded", () -> screen.findViewById(R.id.pBarersparnis).getVisibility() == View.GONE);
        screen.findViewById(R.id.action_openRight).performClick();
        idle();
    }

    private int serverSize() {
        // Counts the entries Backend holds under the device UUID that AppObject gives for the
        // current screen; after freshInstall this is read anew.
        return Backend.shoppingListSize(AppObject.Instance().getUUID(screen).toString());
    }

    /** Stores of the offer tiles on the dashboard's TOP tab. */
    private List<String> tileStores() {
        // Waits until the visible TOP tab list exists and has at least one laid-out tile. Only
        // attached child views are read, so indexes are child positions and not adapter positions.
        waitFor("offer tiles", () -> tiles() != null && tiles().getChildCount() > 0);
        List<String> stores = new ArrayList<>();
        for (int i = 0; i < tiles().getChildCount(); i++)
            stores.add(text(tiles().getChildAt(i), R.id.store_photo));
        return stores;
    }

    /** Taps the first offer tile not added yet whose store is accepted and adds it in the offer dialog; returns the store. */
    private String addOffer(Predicate<String> store) {
        List<String> stores = tileStores();
        // Scans the tiles in order and takes the first one that is unused and accepted. For
        // example, stores ["A", "B", "A"] with added [0] and the filter "not A" pick index 1 and
        // return "B".
        for (int i = 0; i < stores.size(); i++) {
            if (!added.contains(i) && store.test(stores.get(i))) {
                tapAdd(i);
                added.add(i);
                return stores.get(i);
            }
        }
        // No tile fits, so the test fails and lists the stores it saw.
        throw new AssertionError("no fitting tile in " + stores);
    }

    private void tapAdd(int tile) {
        tiles().getChildAt(tile).findViewById(R.id.mPromotionLayout).performClick();
        // Tapping the tile's promotion layout opens the offer dialog, which is then the latest
        // dialog. Its add button puts the offer on the list.
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.addShopplist).performClick();
        offer.dismiss();
        // The dialog is dismissed by hand, and 100 ms of idling lets the add request start.
        idle();
    }

    /** Picks an item of the open single-choice dialog and confirms. */
    private void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Builds the item view from the list's adapter and clicks it with the position as its id
        // too, as a tap on that row would. The positive button then confirms.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Dialog waitForDialog(int viewId) {
        // The dialog must also contain viewId, so an earlier dialog that is still the latest one
        // is not taken for the awaited one.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The count goes to the server after a 5 s pause; its reload hides the progress bar again. */
    /** The 5 s of the count's timer, then until the server has answered the count. */
    private void countSent() {
        // Moves the main looper 5 s forward so the count's delayed send fires.
        idleFor(5000);
        countAnswered();
    }

    /** Until the server has answered the last count sent, if any. */
    private void countAnswered() {
        // mHttpsServiceHowMany is the screen's field holding the last count request. Its reload
        // must also have hidden the progress bar before rows are read.
        waitFor("the count saved", () -> answered("mHttpsServiceHowMany")
                && screen.findViewById(R.id.pBarersparnis).getVisibility() == View.GONE);
    }

    /** Whether the last request the screen started through this field, if any, has been answered. */
    private boolean answered(String field) {
        try {
            // Reads the named AsyncTask field of ShoppingList from the current screen. A null
            // field means no request has been started, which counts as answered.
            java.lang.reflect.Field sent = ShoppingList.class.getDeclaredField(field);
            sent.setAccessible(true);
            AsyncTask<?, ?, ?> request = (AsyncTask<?, ?, ?>) sent.get(screen);
            return request == null || request.getStatus() == AsyncTask.Status.FINISHED;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here instead of letting a wait run on.
            throw new AssertionError(e);
        }
    }

    private RecyclerView tiles() {
        // Searches the whole window's view tree, because the tiles sit inside the dashboard's
        // pages.
        return tilesIn(screen.getWindow().getDecorView());
    }

    private void typeEntry(String text) {
        AutoCompleteTextView field = screen.findViewById(R.id.EinkaufLAddElement);
        field.setText(text);
        // IME_ACTION_DONE submits the text as the keyboard's done key would, so an empty text is
        // submitted too.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private void pullToRefresh() {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainerSoppL);
        // The drag runs down the middle of the list: a down event at y=10, moves at y=30, 70, …
        // 990 (25 steps), and an up event at y=1000, with event times spread over one second.
        float x = swipe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1000; y += 40)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        // The spinner's end-of-animation callback, which calls the app's refresh listener, is driven
        // by the display's frame time, which Robolectric does not advance: call that listener here.
        try {
            // mListener is the private field of SwipeRefreshLayout holding the app's refresh
            // listener.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // an earlier load still on its way also ends the spinner: wait for the refresh's own load
        waitFor("the refresh", () -> !swipe.isRefreshing() && answered("mHttpsServiceShoppingL"));
        // After the load has finished, a short idle lets the list redraw its rows.
        idle();
    }

    private ExpandableListView list() {
        return screen.findViewById(R.id.simpleExpandableListView);
    }

    /** Texts of the given view in the list's rows, top to bottom. */
    private List<String> shown(int id) {
        // Only rows currently attached to the ExpandableListView are read. Collapsed or off-screen
        // rows are missing, and rows without the id, such as headings when a product id is asked
        // for, are skipped.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++)
            if (list().getChildAt(i).findViewById(id) != null)
                texts.add(text(list().getChildAt(i), id));
        return texts;
    }

    /** The row showing the given product. */
    private View row(String product) {
        // Returns the first attached row whose product name matches exactly; rows without a
        // product name view are skipped.
        for (int i = 0; i < list().getChildCount(); i++)
            if (list().getChildAt(i).findViewById(R.id.productNameShoppL) != null && text(list().getChildAt(i), R.id.productNameShoppL).equals(product))
                return list().getChildAt(i);
        throw new AssertionError("no row " + product + " in " + shown(R.id.productNameShoppL));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // 100 ms of looper time is enough for posted UI work, but not for network answers or
        // timers.
        idleFor(100);
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis, running every task that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView tilesIn(View v) {
        // Depth-first search for the shown RecyclerView backed by TopPageAdapter; hidden ones,
        // such as those on other tabs, are passed over.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof TopPageAdapter && v.isShown())
            return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (tilesIn(((ViewGroup) v).getChildAt(i)) != null)
                return tilesIn(((ViewGroup) v).getChildAt(i));
        return null;
    }
}
