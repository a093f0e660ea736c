package de.garsario.androidapp.ViewPagers;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.garsario.androidapp.Fragments.Favorits.ProductFavoritsFragment;
import de.garsario.androidapp.Fragments.Favorits.StoreFavoritsFragment;
import de.garsario.androidapp.Model.Favorits.AlarmInfo;
import de.garsario.androidapp.Model.Favorits.FavoriteInfos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adpater für den FavoritsViewpager
 * Der Viewpager hat die TabLeiste und stellt die Fragments bereit
 */
public class FavoritsViewPagerAdapter extends FragmentStatePagerAdapter implements Serializable {

    private FragmentManager fragmentManager;
    private FavoriteInfos mFavoriteInfos;
    private AlarmInfo mAlarmInfo;

    //Liste der Views
    private final List<Fragment> mFragmentList = new ArrayList<>();
    //Liste der ViewsTitel für die Tabs im View
    private final List<String> mFragmentTitleList = new ArrayList<>();
    //Liste wo alle angezeigten Views drin stehen
    private final List<Fragment> mFragmentListHidden = new ArrayList<>();

    public FavoritsViewPagerAdapter(FragmentManager fm, FavoriteInfos mFavoriteInfos, AlarmInfo mAlarmInfo) {
        super(fm);
        this.fragmentManager = fm;
        this.mFavoriteInfos = mFavoriteInfos;
        this.mAlarmInfo = mAlarmInfo;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter may call getItem again after a page's fragment was destroyed;
        // the same stored instance from mFragmentList is returned.
        return mFragmentList.get(position);
    }

    //Liefert gewünschtes Fragement, wird nicht benötigt, da die Views mit den FragmentList überschrieben werden
    private Fragment getFragmentInstance(int position) {
        if (this.getPageTitle(position).equals("ProductFavoritsFragment"))
            return ProductFavoritsFragment.getInstance(this.fragmentManager, this.mFavoriteInfos, this.mAlarmInfo);
        else if (this.getPageTitle(position).equals("StoreFavoritsFragment"))
            return StoreFavoritsFragment.getInstance(this.fragmentManager, this.mFavoriteInfos, this.mAlarmInfo);

        //Default Return
        return ProductFavoritsFragment.getInstance(this.fragmentManager, this.mFavoriteInfos, this.mAlarmInfo);
    }

    @Override
    public int getCount() {
        // The count comes from the title list, which addFragment keeps in step with mFragmentList.
        return mFragmentTitleList.size();
    }

    //Fügt Views und dessen Titel hinzu
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are returned as passed to addFragment, without an icon.
        return mFragmentTitleList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Appended on every instantiation, so a page that is destroyed and recreated is added
        // again.
        Fragment f = (Fragment) super.instantiateItem(container, position);

        // Sichtbare Fragment zur Liste hinzu
        mFragmentListHidden.add(f);

        return f;
    }
}
