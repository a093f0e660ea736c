package de.garsario.androidapp.ViewPagers;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.garsario.androidapp.Fragments.Store.MediaStoreFragment;
import de.garsario.androidapp.Fragments.Store.ProdCategStoreFragment;
import de.garsario.androidapp.Fragments.Store.ProductsStoreFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adpater für den StoreViewpager
 * Der Viewpager hat die TabLeiste und stellt die Fragments bereit
 */
public class StoreViewPagerAdapter extends FragmentPagerAdapter implements Serializable {

    private FragmentManager fragmentManager = null;
    /**
     * The defaults -1 and "" are always replaced by the constructor arguments.
     */
    private int mStoreId = -1;
    private String mResellerFilter = "";

    //Liste der Views
    private final List<Fragment> mFragmentList = new ArrayList<>();
    //Liste der ViewsTitel für die Tabs im View
    private final List<String> mFragmentTitleList = new ArrayList<>();
    //Liste wo alle angezeigten Views drin stehen
    private final List<Fragment> mFragmentListHidden = new ArrayList<>();

    public StoreViewPagerAdapter(FragmentManager fm, int storeId, String resellerFilter) {
        super(fm);
        this.fragmentManager = fm;
        this.mStoreId = storeId;
        this.mResellerFilter = resellerFilter;
    }

    @Override
    public Fragment getItem(int position) {
        // Only fragments passed to addFragment are returned; the store id and reseller filter are
        // not applied to them here.
        return mFragmentList.get(position);
    }

    //Liefert gewünschtes Fragement, wird nicht benötigt, da die Views mit den FragmentList überschrieben werden
    private Fragment getFragmentInstance(int position) {
        if (this.getPageTitle(position).equals("Prospekte"))
            return MediaStoreFragment.getInstance(this.fragmentManager, "", this.mStoreId);
        else if (this.getPageTitle(position).equals("Angebote"))
            return ProductsStoreFragment.getInstance(this.fragmentManager, "", this.mStoreId, this.mResellerFilter);
        else if (this.getPageTitle(position).equals("Produktkategorien"))
            return ProdCategStoreFragment.getInstance(this.fragmentManager, "");

        //Default Return
        return MediaStoreFragment.getInstance(this.fragmentManager, "", this.mStoreId);
    }

    @Override
    public int getCount() {
        // The count comes from the title list, kept the same length as mFragmentList by
        // addFragment.
        return mFragmentTitleList.size();
    }

    //Fügt Views und dessen Titel hinzu
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The manager may return an existing fragment; every call appends, so duplicates are
        // possible.
        Fragment f = (Fragment) super.instantiateItem(container, position);

        // Sichtbare Fragment zur Liste hinzu
        mFragmentListHidden.add(f);

        return f;
    }
}
