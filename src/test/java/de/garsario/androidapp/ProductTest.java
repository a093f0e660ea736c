/*
 * Reaches the product screen as a user does, by searching and tapping a result row, using
 * SearchTest's helpers. It then checks the header, the lists of the three ViewPager tabs (offers,
 * other sizes, similar) and the favourite star. The same start intent is launched three times, so
 * each later visit shows the favourite state as the server kept it rather than as the screen
 * remembered it. star() compares drawables by the resource id they were created from.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static de.garsario.androidapp.SearchTest.fab;
import static de.garsario.androidapp.SearchTest.names;
import static de.garsario.androidapp.SearchTest.openDashboard;
import static de.garsario.androidapp.SearchTest.row;
import static de.garsario.androidapp.SearchTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import de.garsario.androidapp.Fragments.Product.OtherSizesFragment;
import de.garsario.androidapp.Fragments.Product.ProductFragment;
import de.garsario.androidapp.Fragments.Product.SimilarProductFragment;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.SecundaryActivities.SearchActivity;

/** The product screen from a search row: head, tabs offers / other sizes / similar, favourite. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductTest {

    @Test
    public void headTabsAndFavouriteOfTheCoffee() {
        // Searches "Kaffee Crema" and picks the row whose name contains "1000", the 1000 g pack.
        Intent open = fromSearch("Kaffee Crema", "1000");
        ProductActivity product = launch(open);

        // The action bar title shows the brand, not the product name.
        assertEquals("Röstwerk", product.getSupportActionBar().getTitle().toString());
        assertTrue(text(product, R.id.product).contains("Kaffee Crema ganze Bohne 1000"));
        // The normal price must contain a number with two decimals, using either '.' or ',' as the
        // separator.
        assertTrue(text(product, R.id.normalpreis), text(product, R.id.normalpreis).matches(".*\\d+[.,]\\d\\d.*"));
        ImageView photo = product.findViewById(R.id.product_photo);
        waitFor("the picture", () -> photo.getDrawable() != null);

        // adapter_product.getItem(0) gives the offers fragment; its binding holds the list the
        // test waits on.
        RecyclerView offers = ((ProductFragment) product.adapter_product.getItem(0)).binding.recyclerView;
        waitFor("the offers nearby", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() >= 3);
        screenshot(product, "product_offers");

        // Switching to the tab lets its fragment load its list; the test then waits on that list's
        // adapter.
        product.viewPager.setCurrentItem(1);
        RecyclerView sizes = ((OtherSizesFragment) product.adapter_product.getItem(1)).binding.recyclerView;
        // The only other size of this coffee is the 500 g pack.
        waitFor("the 500 g pack", () -> sizes.getAdapter().getItemCount() == 1);

        product.viewPager.setCurrentItem(2);
        RecyclerView similar = ((SimilarProductFragment) product.adapter_product.getItem(2)).binding.recyclerView;
        waitFor("the other coffees", () -> similar.getAdapter() != null && similar.getAdapter().getItemCount() == 2);
        screenshot(product, "product_similar");

        // favourite toggle: the server keeps it, a new visit shows the blue star; a second tap removes it
        waitFor("the product view", () -> product.mProductView != null);
        // The tap comes only after mProductView is set, since the star reflects that loaded
        // product.
        product.findViewById(R.id.llProdFavorit).performClick();
        waitFor("the blue star", () -> star(product) == R.drawable.star_blue);
        // A fresh launch of the same intent shows the blue star, which proves the server kept the
        // favourite.
        ProductActivity again = launch(open);
        waitFor("the blue star on a new visit", () -> again.mProductView != null && star(again) == R.drawable.star_blue);
        again.findViewById(R.id.llProdFavorit).performClick();
        waitFor("the white star", () -> star(again) == R.drawable.star_white);
        ProductActivity third = launch(open);
        waitFor("the white star on a new visit", () -> third.mProductView != null && star(third) == R.drawable.star_white);
    }

    /** Searches like the user and taps the row whose name contains the given text; the intent it starts. */
    static Intent fromSearch(String query, String rowText) {
        SearchActivity search = launch(fab(openDashboard(), R.string.suche));
        RecyclerView list = type(search, query);
        waitFor("the results", () -> names(list, R.id.product_name).stream().anyMatch(n -> n.contains(rowText)));
        // Takes the first name that contains rowText; the waitFor above ensures there is one.
        int position = 0;
        while (!names(list, R.id.product_name).get(position).contains(rowText))
            position++;
        row(list, position).findViewById(R.id.mPromotionLayout).performClick();
        // The row tap starts ProductActivity; that intent is returned, not launched, so callers
        // can launch it more than once.
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    static String text(ProductActivity product, int id) {
        return ((TextView) product.findViewById(id)).getText().toString();
    }

    static int star(ProductActivity product) {
        // getCreatedFromResId gives the drawable resource the star was built from, which is
        // compared with star_blue or star_white.
        return shadowOf(((ImageView) product.findViewById(R.id.btFavorit)).getDrawable()).getCreatedFromResId();
    }
}
