/*
 * Walks the product-group screen reached from the dashboard's left drawer: rows are tapped with
 * real touch events, back goes through onBackPressed or the back image, and each step waits on the
 * visible row names or on the adapter's item count while the backend answers. names reads only
 * rows that are laid out, scrollToEnd scrolls by a huge offset to trigger paging, and pullDown
 * calls the refresh listener the way the widget would. idle runs what is due now, idleFor advances
 * the main looper over a stretch of real time.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.garsario.androidapp.Adapters.ProductGroup.ProdCategLastLevelsAdapter;
import de.garsario.androidapp.DialogViews.PromotionDialog;
import de.garsario.androidapp.PrimalActivities.ProductGroupsActivity;

/** The product group tree, back, the product grid with paging, pull-to-refresh. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoriesTest {

    /**
     * Top-level names in display order; names returns an ordered list, so the order is part of the
     * check.
     */
    private static final List<String> ROOT = Arrays.asList("Alle", "Lebensmittel", "Getränke", "Drogerie");

    @Test
    public void treeLevelByLevelBackThenAllOpensThePagedGrid() {
        ProductGroupsActivity groups = openCategories();
        RecyclerView list = groups.findViewById(R.id.recycler_view_product_group);
        TextView title = groups.findViewById(R.id.txtCategorie);
        // Holds only when exactly these four rows are laid out, not when they are a subset.
        waitFor("the root level", () -> names(list).equals(ROOT));

        // Position 2 is "Getränke" in ROOT.
        tap(list, 2);
        waitFor("the level below Getränke", () -> names(list).equals(Arrays.asList("Alle", "Kaffee & Tee", "Säfte", "Wasser")));
        assertEquals("Getränke", title.getText().toString());
        screenshot(groups, "categories_level");

        // the first back shows the root again
        groups.onBackPressed();
        waitFor("the root level again", () -> names(list).equals(ROOT));
        // Not finishing: the first back goes up a level instead of closing the screen.
        assertFalse(groups.isFinishing());

        // "All" of the root: all 16 products, 10 a page
        tap(list, 0);
        // The grid is told apart by its adapter type; 10 is the first page of the 16 products.
        waitFor("the product grid", () -> list.getAdapter() instanceof ProdCategLastLevelsAdapter && list.getAdapter().getItemCount() == 10);
        screenshot(groups, "categories_grid");
        scrollToEnd(list);
        // Page 2 adds the last 6: 10 + 6 = 16.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 16);
        scrollToEnd(list);
        idleFor(3000);
        scrollToEnd(list);
        idleFor(3000);
        // Two more scrolls with 3 s of idling each; a repeated page 2 would give 16 + 6 = 22.
        assertEquals("page 3 is empty and page 2 is not asked for again", 16, list.getAdapter().getItemCount());

        // a product with offers nearby opens the offer dialog
        list.scrollToPosition(0);
        // Row 1 must be laid out again, since tap finds its view by position.
        idle();
        tap(list, 1);
        // Checked right after tap, whose idle has already run the click handler.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromotionDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // back from the grid shows the root, the next back leaves
        groups.onBackPressed();
        waitFor("the root level from the grid", () -> names(list).equals(ROOT));
        groups.onBackPressed();
        // The second back, from the root, finishes the activity.
        assertTrue(groups.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsTheLevelsOrTheGridOnceAndStops() {
        ProductGroupsActivity groups = openCategories();
        RecyclerView list = groups.findViewById(R.id.recycler_view_product_group);
        SwipeRefreshLayout swipe = groups.findViewById(R.id.swipeContainer_product_group);
        waitFor("the root level", () -> names(list).equals(ROOT));
        tap(list, 1);
        // Waits on one known name only; the full list is then captured and serves as the expected
        // rows after the refresh.
        waitFor("the level below Lebensmittel", () -> names(list).contains("Milchprodukte"));
        List<String> food = names(list);
        pullDown(swipe);
        // Both conditions, so the refresh has to end with the spinner off and the same rows back.
        waitFor("the same level again, spinner stopped", () -> !swipe.isRefreshing() && names(list).equals(food));
        groups.onBackPressed();
        waitFor("the root level", () -> names(list).equals(ROOT));

        tap(list, 0);
        waitFor("the product grid", () -> list.getAdapter() instanceof ProdCategLastLevelsAdapter && list.getAdapter().getItemCount() == 10);
        pullDown(swipe);
        waitFor("page 1 again, spinner stopped", () -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 10);
        // Cleared after the refresh, so only requests caused by the next scroll are counted.
        ShadowLog.clear();
        scrollToEnd(list);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 16);
        // Counts the activity's log lines for this tag that contain "page="; a second request for
        // the same scroll would make it 2.
        long pageRequests = ShadowLog.getLogsForTag("ProductGroupsActivity").stream().filter(l -> l.msg.contains("page=")).count();
        assertEquals("one scroll, one page request", 1, pageRequests);
    }

    @Test
    public void backImageFromTheGridThenAllAgainStartsAtPageOne() {
        ProductGroupsActivity groups = openCategories();
        RecyclerView list = groups.findViewById(R.id.recycler_view_product_group);
        waitFor("the root level", () -> names(list).equals(ROOT));
        tap(list, 0);
        waitFor("the product grid", () -> list.getAdapter() instanceof ProdCategLastLevelsAdapter && list.getAdapter().getItemCount() == 10);
        // The on-screen back image, a path apart from onBackPressed.
        groups.findViewById(R.id.backImg).performClick();
        waitFor("the root level", () -> names(list).equals(ROOT));
        tap(list, 0);
        waitFor("the product grid again", () -> list.getAdapter() instanceof ProdCategLastLevelsAdapter && list.getAdapter().getItemCount() > 0);
        // Waits for any items, then 2 s more so a late page 2 would have arrived; exactly 10 shows
        // paging started over at page 1.
        idleFor(2000);
        assertEquals("page 1 again", 10, list.getAdapter().getItemCount());
    }

    /** Dashboard, left drawer "categories", as the user gets there. */
    static ProductGroupsActivity openCategories() {
        AppDashboard dashboard = launch(new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class).putExtra("isFirstStart", true));
        ((NavigationView) dashboard.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(R.id.nav_categories, 0);
        // Starts the intent the dashboard started as a new activity; the dashboard itself stays
        // alive.
        return launch(nextStarted(dashboard));
    }

    static List<String> names(RecyclerView list) {
        // Only attached children are read; rows without txtGroupName, such as product tiles, are
        // skipped, so on the grid the list is empty.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtGroupName);
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }

    /** A finger tap on the row at position (down and up on the list, as the touch screen delivers it). */
    static void tap(RecyclerView list, int position) {
        // findViewByPosition gives null for a row that is not laid out, so callers first make the
        // row visible.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Centre of the row in the list's coordinates, which is where the list expects touch
        // positions; a row with top 200 and height 100 gives y = 250.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a click rather than a scroll or long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click on ACTION_UP, so the looper has to run before the click takes
        // effect.
        idle();
    }

    static void scrollToEnd(RecyclerView list) {
        // 100000 px exceeds any list height; the list stops at its last row and its scroll
        // listeners fire.
        list.scrollBy(0, 100000);
        idle();
    }

    /** What the widget does when the list is pulled down past its threshold: spinner on, then its listener. */
    static void pullDown(SwipeRefreshLayout swipe) {
        try {
            // mListener is private; if the widget's field has another name, this fails the test.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // setRefreshing alone never calls the listener, so both steps are done here, spinner
            // first as the widget does.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs only tasks already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Bounded by wall-clock time; each pass takes at least 10 ms, so idleFor(3000) makes at
        // most 300 passes, or up to 15 s of looper time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
