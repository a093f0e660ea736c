/*
 * Supplies a tabbed pager with fragments and titles that callers add in order through addFragment.
 * The two lists are filled side by side, so one index selects both a page and its tab title.
 * getCount follows the title list, and getPageTitle draws an icon before the "TOP" title.
 * instantiateItem records every fragment the base adapter hands out in a third list.
 */
package de.garsario.androidapp.ViewPagers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.garsario.androidapp.Fragments.CouponsFragment;
import de.garsario.androidapp.Fragments.ExtraProdFragment;
import de.garsario.androidapp.Fragments.MediaFragment;
import de.garsario.androidapp.Fragments.ProductsFragment;
import de.garsario.androidapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adpater für den DashboardViewpager
 * Der Viewpager hat die TabLeiste und stellt die Fragments bereit
 */
public class DashboardViewPagerAdapter extends FragmentPagerAdapter implements Serializable {

    /**
     * The manager is kept for getFragmentInstance, which passes it to the fragment factories.
     */
    private FragmentManager fragmentManager;
    /**
     * The activity is used only to load the icon drawable for the "TOP" title.
     */
    private Activity mActivity;

    //Liste der Views
    private final List<Fragment> mFragmentList = new ArrayList<>();
    //Liste der ViewsTitel für die Tabs im View
    private final List<String> mFragmentTitleList = new ArrayList<>();
    //Liste wo alle angezeigten Views drin stehen
    private final List<Fragment> mFragmentListHidden = new ArrayList<>();

    public DashboardViewPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        fragmentManager = fm;
        mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below the number of addFragment calls; a higher one throws
        // IndexOutOfBoundsException.
        return mFragmentList.get(position);
    }

    //Liefert gewünschtes Fragement, wird nicht benötigt, da die Views mit den FragmentList überschrieben werden
    private Fragment getFragmentInstance(int position) {
        // Picks a fragment by tab title and falls back to ProductsFragment for any title it does
        // not know.
        if (this.getPageTitle(position).equals("TOP"))
            return ProductsFragment.getInstance(this.fragmentManager);
        else if (this.getPageTitle(position).equals("Coupons"))
            return CouponsFragment.getInstance(this.fragmentManager);
        else if (this.getPageTitle(position).equals("Zugaben"))
            return ExtraProdFragment.getInstance(this.fragmentManager);
        else if (this.getPageTitle(position).equals("Prospekte"))
            return MediaFragment.getInstance(this.fragmentManager);

        //Default Return
        return ProductsFragment.getInstance(this.fragmentManager);
    }

    @Override
    public int getCount() {
        // addFragment appends to both lists together, so this count always equals the number of
        // fragments.
        return mFragmentTitleList.size();
    }

    //Fügt Views und dessen Titel hinzu
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        //Top Caption mit Symbol anzeige
        if(mFragmentTitleList.get(position).equals("TOP")) {
            // An ImageSpan draws only inside the drawable's bounds, so they are set to its
            // intrinsic size first.
            Drawable image = mActivity.getApplicationContext().getResources().getDrawable(R.drawable.picks_15x15);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            // For "TOP" the text becomes "  TOP". The span over index 0 to 1 replaces the first
            // space with the icon, and the second space separates the icon from the word.
            SpannableString sb = new SpannableString("  " + mFragmentTitleList.get(position));
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        } else {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base adapter may return a fragment that the FragmentManager already holds instead of
        // calling getItem. Each call appends to the list, so a page that is created again appears
        // in it more than once.
        Fragment f = (Fragment) super.instantiateItem(container, position);

        // Sichtbare Fragment zur Liste hinzu
        mFragmentListHidden.add(f);

        return f;
    }
}
