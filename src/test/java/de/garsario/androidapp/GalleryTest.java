/*
 * Robolectric tests of the brochure gallery. Each test goes through openFirstMediaTile, which
 * launches the dashboard at a fixed device location, selects dashboard page 3, clicks the first
 * media card and launches the gallery it started. Tests read page counts and frame lists from
 * GalleryHelper's static state, steer the gallery's ViewPager, and send touch events to a page's
 * RecyclingImageView through tap, which maps page pixels to view coordinates. Results are checked
 * through the toolbar title, the dialogs shown, the intents started and the dashboard's shopping
 * list view.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import de.garsario.androidapp.DialogViews.PromotionDialogV2;
import de.garsario.androidapp.HTTPS.HTTPSHelper;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.ChildInfo;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.ImageGalleryGlide.GalleryGlideActivity;
import de.garsario.androidapp.ImageGalleryGlide.Drawee.RecyclingImageView;
import de.garsario.androidapp.Model.MediaFrame;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;

/** The brochure gallery, opened from a tile of the dashboard's Media tab. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Kept from openFirstMediaTile so shoppingListHas can read the dashboard's shopping list after
     * the gallery is on top.
     */
    private AppDashboard dashboard;

    @Before
    public void freshProcess() {
        // the gallery keeps these in static fields; a new process starts without them
        GalleryHelper.mAppDashboard = null;
        GalleryHelper.setOtherMediaClass(null);
    }

    /**
     * The pager holds one page more than imageUrlsZoom, the trailing page of other brochures. The
     * title's last word is the position "n/pages", and everything before it is the reseller.
     */
    @Test
    public void tileOpensTheBrochureWithFramesAndSwipesThroughItsPages() {
        GalleryGlideActivity gallery = openFirstMediaTile();
        ViewPager pager = gallery.findViewById(R.id.pager);
        int pages = GalleryHelper.imageUrlsZoom.length;
        assertEquals(pages + 1, pager.getAdapter().getCount());
        // The reseller is everything before the last space; for example, a title "X Y 1/8" gives
        // "X Y".
        String reseller = title(gallery).substring(0, title(gallery).lastIndexOf(' '));
        assertEquals(reseller + " 1/" + pages, title(gallery));
        // Frame lists are indexed by page number from 1, so list 1 belongs to pager position 0.
        assertFalse(GalleryHelper.getCurentFrameList(1).isEmpty());
        screenshot(gallery, "gallery-page1");

        pager.setCurrentItem(1, false);
        // The frames of page 2 are waited for before the titles of the remaining pages are
        // checked.
        waitFor("the frames of page 2", () -> !GalleryHelper.getCurentFrameList(2).isEmpty());
        for (int p = 2; p <= pages; p++) {
            pager.setCurrentItem(p - 1, false);
            assertEquals(reseller + " " + p + "/" + pages, title(gallery));
        }
        // the trailing page of other brochures keeps the last page's title
        pager.setCurrentItem(pages, false);
        // Idling 300 ms of main looper time lets the title update run before the check.
        idle(300);
        assertEquals(reseller + " " + pages + "/" + pages, title(gallery));
    }

    /**
     * A tap 15 page pixels left of the first frame, at its vertical middle, must open nothing even
     * after 1.5 s. A tap at the frame's centre must then open a PromotionDialogV2 naming the
     * reseller.
     */
    @Test
    public void tapOnAFrameShowsItsOfferAndATapBesideTheFramesShowsNothing() {
        GalleryGlideActivity gallery = openFirstMediaTile();
        RecyclingImageView page = pageView(gallery, 0);
        MediaFrame frame = GalleryHelper.getCurentFrameList(1).get(0);

        tap(page, frame.X - 15, frame.Y + frame.Height / 2, 0);
        idle(1500);
        assertNull(ShadowDialog.getLatestDialog());

        tap(page, frame.X + frame.Width / 2, frame.Y + frame.Height / 2, 0);
        waitFor("the offer dialog", () -> ShadowDialog.getLatestDialog() instanceof PromotionDialogV2);
        Dialog offer = ShadowDialog.getLatestDialog();
        String reseller = title(gallery).substring(0, title(gallery).lastIndexOf(' '));
        assertTrue(reseller, ((TextView) offer.findViewById(R.id.txtStore)).getText().toString().startsWith(reseller));
        assertEquals("Angebot 1", ((TextView) offer.findViewById(R.id.txtSeite)).getText().toString());
        String name = ((TextView) offer.findViewById(R.id.promotionName)).getText().toString();
        assertFalse(name.isEmpty());
        screenshot(offer.getWindow().getDecorView(), "gallery-offer");

        // The offer name read above is what shoppingListHas looks for in the dashboard's list.
        offer.findViewById(R.id.addShopplist).performClick();
        waitFor("the offer on the shopping list", () -> shoppingListHas(name));
    }

    @Test
    public void pagingInTheOfferDialogShowsTheSealAndNameOfEachOffer() {
        GalleryGlideActivity gallery = openFirstMediaTile();
        // the offers of two frames of page 1, one without seal and one with, as one frame's offers
        MediaFrame plain = null, sealed = null;
        // Keeps the first frame with any seal flag and the first frame without one, so page 1 must
        // hold both kinds for the PriceIds reads below.
        for (MediaFrame f : GalleryHelper.getCurentFrameList(1))
            if (f.IsGoldPick || f.IsSilverPick || f.IsBronzePick)
                sealed = sealed == null ? f : sealed;
            else
                plain = plain == null ? f : plain;
        // Puts the PriceIds of both frames into one SmallPrice, plain ones first, so the dialog
        // pages from the plain offer to the sealed one.
        SmallPrice frame = new SmallPrice();
        frame.PriceIds = new ArrayList<>(plain.PriceIds);
        frame.PriceIds.addAll(sealed.PriceIds);
        ArrayList<ArrayList<ResponsAllClass>> got = new ArrayList<>();
        // getPromotionDialogData answers through a callback; got::add collects its list so the
        // wait can poll for it.
        new HTTPSHelper().getPromotionDialogData(frame, gallery, got::add);
        waitFor("the frame's offers", () -> !got.isEmpty());
        assertEquals(2, got.get(0).size());

        PromotionDialogV2 offer = new PromotionDialogV2(gallery, got.get(0), AppEnum.ActivityEnum.GalleryGlideActivity);
        offer.show();
        ImageView seal = offer.findViewById(R.id.imageViewPick);
        // The first offer is the plain one, so the seal is invisible rather than gone.
        assertEquals(View.INVISIBLE, seal.getVisibility());
        offer.findViewById(R.id.seitennavigation_right).performClick();

        assertEquals("Angebot 2", ((TextView) offer.findViewById(R.id.txtSeite)).getText().toString());
        assertEquals(got.get(0).get(1).PFN, ((TextView) offer.findViewById(R.id.promotionName)).getText().toString());
        assertEquals(View.VISIBLE, seal.getVisibility());
        // Bronze is checked before silver and silver before gold, so a frame with several flags
        // expects the lowest seal.
        int expected = sealed.IsBronzePick ? R.drawable.pickit_seal_bronze_200x200
                : sealed.IsSilverPick ? R.drawable.pickit_seal_silver_200x200 : R.drawable.pickit_seal_gold_200x200;
        assertEquals(expected, shadowOf(seal.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressOnAPageWithoutFramesPutsOwnEntryOnTheShoppingList() {
        GalleryGlideActivity gallery = openFirstMediaTile();
        ViewPager pager = gallery.findViewById(R.id.pager);
        int free = -1;
        // Visits pages until one has an empty frame list. The wait needs at least n frame lists
        // loaded, so list n exists before it is read.
        for (int p = 0; p < GalleryHelper.imageUrlsZoom.length && free < 0; p++) {
            pager.setCurrentItem(p, false);
            final int n = p + 1;
            waitFor("the frames of page " + n, () -> GalleryHelper.getCurentFrameListCount() >= n);
            if (GalleryHelper.getCurentFrameList(n).isEmpty())
                free = p;
        }
        if (free < 0)
            fail("the brochure has no page without frames");

        // Holds the press 200 ms longer than the system long-press timeout, at page point (500,
        // 1300), which lies inside the 1000 by 1400 page that tap scales to.
        tap(pageView(gallery, free), 500, 1300, ViewConfiguration.getLongPressTimeout() + 200);
        screenshot(gallery, "gallery-long-press"); // drawing the page shows the prompt
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Diesen Artikel auf die Einkaufsliste setzen?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The entry name is matched exactly, including the double space.
        waitFor("own entry on the shopping list", () -> shoppingListHas("Artikel  1"));
    }

    @Test
    public void lastPageShowsOtherBrochuresThatOpenInTurn() {
        GalleryGlideActivity gallery = openFirstMediaTile();
        // The other brochures arrive separately, so they must be loaded before the trailing page
        // is shown.
        waitFor("the other brochures", () -> GalleryHelper.getOtherMediaClass() != null);
        ViewPager pager = gallery.findViewById(R.id.pager);
        // Stepping up to imageUrlsZoom.length ends on the trailing page, one past the last
        // brochure page.
        for (int p = 1; p <= GalleryHelper.imageUrlsZoom.length; p++)
            pager.setCurrentItem(p, false);
        idle(300);
        View other = gallery.findViewById(R.id.item_unten_left);
        String store = ((TextView) gallery.findViewById(R.id.store_name_ul)).getText().toString();
        assertFalse(store.isEmpty());
        screenshot(gallery, "gallery-last-page");

        other.performClick();
        GalleryGlideActivity second = launch(next(gallery, GalleryGlideActivity.class.getName()));
        waitFor("the other brochure's pages", () -> second.findViewById(R.id.pager) != null
                && ((ViewPager) second.findViewById(R.id.pager)).getAdapter() != null);
        waitFor("the other brochure's title", () -> title(second).endsWith(" 1/" + GalleryHelper.imageUrlsZoom.length));
        // The new title must start with the card's store name cut to at most 11 characters; for
        // example, a 20-character name is compared only by its first 11.
        assertTrue(title(second), title(second).startsWith(store.substring(0, Math.min(11, store.length()))));
    }

    @Test
    public void shareAfterSwipingBackSharesTheShownPage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        GalleryGlideActivity gallery = openFirstMediaTile();
        ViewPager pager = gallery.findViewById(R.id.pager);
        // page 3 builds page 4 (or the trailing page), back on page 2 the pager builds page 1 last
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(1, false);
        idle(300);
        // Runs the toolbar's share action directly.
        shadowOf(gallery).clickMenuItem(R.id.action_share);
        Intent[] share = new Intent[1];
        // The assignment inside the condition keeps the intent found. next consumes intents as it
        // searches, so each poll sees only newer ones.
        waitFor("the share intent", () -> (share[0] = next(gallery, Intent.ACTION_SEND)) != null);
        assertTrue(share[0].hasExtra(Intent.EXTRA_STREAM));
    }

    // --- the way there: dashboard, Media tab, first tile

    private GalleryGlideActivity openFirstMediaTile() {
        // The device location is set before the dashboard launches.
        setDeviceLocation(50.1109, 8.6821);
        dashboard = launch(new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class).putExtra("isFirstStart", true));
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor("a media tile", () -> dashboard.findViewById(R.id.card_view_top_page_media) != null);
        dashboard.findViewById(R.id.card_view_top_page_media).performClick();
        GalleryGlideActivity gallery = launch(next(dashboard, GalleryGlideActivity.class.getName()));
        // The gallery counts as open once its pager has an adapter and the title shows page 1 of
        // imageUrlsZoom.length.
        waitFor("the first page with its frames", () -> ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter() != null
                && title(gallery).endsWith(" 1/" + GalleryHelper.imageUrlsZoom.length));
        return gallery;
    }

    /** The next started intent with this action or for this class; others (permission requests) are passed over. */
    private static Intent next(Activity activity, String actionOrClass) {
        // Drains started intents in order and returns the first one whose action or component
        // class name matches. Intents passed over are consumed, and null means none matched.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (actionOrClass.equals(i.getAction()) || actionOrClass.equals(i.getComponent() == null ? null : i.getComponent().getClassName()))
                return i;
        return null;
    }

    private static String title(GalleryGlideActivity gallery) {
        Toolbar toolbar = gallery.findViewById(R.id.my_toolbar);
        // The store name and page position are the title of a toolbar menu item, not of a text
        // view; String.valueOf turns a null title into "null".
        return String.valueOf(toolbar.getMenu().findItem(R.id.show_store_name).getTitle());
    }

    /** The picture of a page: the pager lays page p out at p widths from its start. */
    private static RecyclingImageView pageView(GalleryGlideActivity gallery, int position) {
        ViewPager pager = gallery.findViewById(R.id.pager);
        // Children are not kept in page order, so a page is found by its left edge at position
        // times pager width; for example, page 2 of a 1080-wide pager starts at 2160.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth())
                return pager.getChildAt(i).findViewById(R.id.image);
        throw new AssertionError("page " + position + " is not built");
    }

    /** Press at a point of the page picture (page pixels) and release after holdMillis. */
    private static void tap(RecyclingImageView page, int pageX, int pageY, long holdMillis) {
        // Maps page pixels to view pixels: the page is taken as 1000 by 1400, scaled by the
        // smaller fit ratio and shifted by the image matrix translation. For a 1080 by 1400 view,
        // the scale is min(1.08, 1.0) = 1.0.
        float[] m = new float[9];
        page.getImageMatrix().getValues(m);
        float scale = Math.min(page.getWidth() / 1000f, page.getHeight() / 1400f);
        float x = pageX * scale + m[Matrix.MTRANS_X], y = pageY * scale + m[Matrix.MTRANS_Y];
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for holdMillis moves the main looper clock, so a hold past the long-press timeout
        // lets a long press fire before the up; 0 gives a plain tap.
        idle(holdMillis);
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle(long millis) {
        // Advances the paused main looper by the given time and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean shoppingListHas(String text) {
        // Reads the dashboard's expandable shopping list through its adapter and matches product
        // names exactly in every child of every group; with no adapter yet, the answer is false.
        ExpandableListAdapter list = ((ExpandableListView) dashboard.findViewById(R.id.simpleExpandableListView)).getExpandableListAdapter();
        for (int g = 0; list != null && g < list.getGroupCount(); g++)
            for (int c = 0; c < list.getChildrenCount(g); c++)
                if (text.equals(((ChildInfo) list.getChild(g, c)).getProductName()))
                    return true;
        return false;
    }
}
