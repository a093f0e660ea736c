package de.garsario.androidapp.ViewPagers;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.garsario.androidapp.Fragments.Store.MediaStoreFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Neu erstelle Detailseiten in der Produktliste
 * Wird verwendet um mehrere Mrakt Fragmente (im Produktdetails) hinzuzufügen
 */
public class ProductViewPagerAdapter extends FragmentPagerAdapter implements Serializable {
    private FragmentManager fragmentManager = null;
    /**
     * Stays -1 only until the constructor sets it.
     */
    private int mProductId = -1;

    //Liste der Views
    private final List<Fragment> mFragmentList = new ArrayList<>();
    //Liste der ViewsTitel für die Tabs im View
    private final List<String> mFragmentTitleList = new ArrayList<>();
    //Liste wo alle angezeigten Views drin stehen
    private final List<Fragment> mFragmentListHidden = new ArrayList<>();

    public ProductViewPagerAdapter(FragmentManager fm, int productId) {
        super(fm);
        this.fragmentManager = fm;
        this.mProductId = productId;
    }

    @Override
    public Fragment getItem(int position) {
        // Only fragments passed to addFragment are returned; mProductId is not applied to them
        // here.
        return mFragmentList.get(position);
    }

    //Initalisiert ein Fragment für die Adapterklasse
    private Fragment getFragmentInstance(int position) {
        return MediaStoreFragment.getInstance(this.fragmentManager, "", this.mProductId);
    }

    //Fügt dem ViewPager eine neue Seite hinzu
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public int getCount() {
        // The count comes from the title list, kept the same length as mFragmentList by
        // addFragment.
        return mFragmentTitleList.size();
    }

    //Liefert dem ViewPager den Seitenname
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Appended on every call, so the list can hold the same fragment more than once.
        Fragment f = (Fragment) super.instantiateItem(container, position);

        // Sichtbare Fragment zur Liste hinzu
        mFragmentListHidden.add(f);

        return f;
    }
}
