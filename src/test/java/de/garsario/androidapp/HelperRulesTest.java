/*
 * Unit tests of two static Helper rules the offer lists depend on: the order SortShowData gives to
 * gold and favourite offers, and the validity text validDaysFromProduct picks for a start and end
 * date.
 */
package de.garsario.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import android.app.Activity;

import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.ResponsAllClass;

/** Rules the offer lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    /**
     * Builds an offer with only the gold flag HGS and the favourite flag IsPF set, the two fields
     * the sort is checked on.
     */
    private static ResponsAllClass offer(boolean gold, boolean favourite) {
        ResponsAllClass r = new ResponsAllClass();
        r.HGS = gold;
        r.IsPF = favourite;
        return r;
    }

    @Test
    public void sortShowDataPutsGoldOnEveryFifthSlotAndFavouritesFirst() {
        ArrayList<ResponsAllClass> in = new ArrayList<>();
        for (int i = 0; i < 3; i++) in.add(offer(true, false));
        for (int i = 0; i < 9; i++) in.add(offer(false, false));
        ResponsAllClass favourite = offer(false, true);
        in.add(favourite);

        ArrayList<ResponsAllClass> out = Helper.SortShowData(in);

        assertEquals(13, out.size());
        for (int i = 0; i < out.size(); i++) {
            assertEquals("slot " + i, i % 5 == 0, out.get(i).HGS);
        }
        assertTrue(out.get(1) == favourite);
    }

    @Test
    public void validityTellsAnOfferEndingTodayFromAnExpiredOne() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Today's date is formatted as dd.MM.yyyy, the form the helper is given, so an end date of
        // today must read as valid only today and a past end date as no longer valid.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertEquals(act.getString(R.string.nur_noch_heute_gueltig), Helper.validDaysFromProduct(act, "01.01.2020", today));
        assertEquals(act.getString(R.string.nicht_mehr_gueltig), Helper.validDaysFromProduct(act, "01.01.2020", "05.01.2020"));
    }
}
