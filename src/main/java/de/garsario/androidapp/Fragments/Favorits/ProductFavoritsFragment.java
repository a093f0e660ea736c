/*
 * Shows the user's favorite products in a grid and lets one favorite be removed at a time.
 * getInstance puts the favorites and alarm data into static fields, then returns the fragment
 * already registered under TAG or a new one. onCreateView builds the grid and a
 * ProductsPageAdapter over those static objects, and onActivityCreated keeps the host activity and
 * connects pull-to-refresh to FavoritsActivity.reloadData. deleteFavorit asks the Favorit
 * singleton to delete the product and, on success, removes it from the shared list and rebinds the
 * adapter. Since the data lives in static fields, every instance shares it and getInstance must
 * run before onCreateView for the grid to show current data.
 */
package de.garsario.androidapp.Fragments.Favorits;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.Favorits.ProductsPageAdapter;
import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.SpacesItemDecoration;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.MainActivity;
import de.garsario.androidapp.Model.Favorits.AlarmInfo;
import de.garsario.androidapp.Model.Favorits.FavoriteInfos;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.FavoritsActivity;
import de.garsario.androidapp.R;
import de.garsario.androidapp.databinding.FragmentPromotionFavoritsBinding;

public class ProductFavoritsFragment extends Fragment {

    //<editor-fold desc="Properties">
    public static final String TAG = "ProductFavoritsFragment";
    private ProductsPageAdapter mProductsPageAdapter = null;
    private GridLayoutManager mGridLayoutManager = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static host activity, assigned in onActivityCreated; deleteFavorit, the refresh listener and
     * onStart read it, so it is null until that callback has run.
     */
    protected static FragmentActivity mFragmentActivity;
    private static View mFragmentView;
    private SwipeRefreshLayout swipeContainer;
    public FragmentPromotionFavoritsBinding binding;


    // Handling Favorit
    private static FavoriteInfos mFavoriteInfos;
    /**
     * Static like mFavoriteInfos, so each getInstance call replaces it for all instances; onStart
     * treats both fields being null as lost state.
     */
    private static AlarmInfo mAlarmInfo;

    private DownloadCallback mCallback;
    private HttpsService mHttpsService;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public ProductFavoritsFragment() {

    }

    /**
     * The static fields are assigned before the lookup, so even a reused fragment shows the new
     * data when its view is next built. A newly created fragment is only found by later calls once
     * the caller adds it under TAG.
     */
    public static ProductFavoritsFragment getInstance(FragmentManager manager, FavoriteInfos mFavoriteInfoss, AlarmInfo mAlarmInfos) {
        mFavoriteInfos = mFavoriteInfoss;
        mAlarmInfo = mAlarmInfos;
        ProductFavoritsFragment fragment = (ProductFavoritsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null)
            fragment = new ProductFavoritsFragment();
        return fragment;
    }
    //</editor-fold>

    //<editor-fold desc="Method">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the root view and the container
        // attaches it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_promotion_favorits, container, false);

        int orientiaton = getResources().getConfiguration().orientation;
        int cols = Helper.CalculateNrOfColumns(getContext(), 150);

        // Kept in a field so forceAdapterToRefresh can attach the same manager again after
        // clearing it.
        mGridLayoutManager = new GridLayoutManager(getActivity(), cols);

        binding.recyclerView.setLayoutManager(mGridLayoutManager);

        int value = getResources().getDimensionPixelSize(R.dimen.padding_3);
        binding.recyclerView.addItemDecoration(new SpacesItemDecoration(value));

        // Each onCreateView inflates a fresh binding, so these decorations do not pile up on one
        // RecyclerView.
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(3));


        // An empty FavoriteInfos stands in for null data so the adapter gets an object, and it is
        // stored in the static field that deleteFavorit later iterates.
        if (mFavoriteInfos == null) {
            mFavoriteInfos = new FavoriteInfos();
        }
        mProductsPageAdapter = new ProductsPageAdapter(mFavoriteInfos, mAlarmInfo, getActivity().getApplicationContext(), getActivity(), this);
        binding.recyclerView.setAdapter(mProductsPageAdapter);

        mFragmentView = binding.getRoot();
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything that uses mFragmentActivity depends on this assignment having happened.
        mFragmentActivity = getActivity();

        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) mFragmentActivity.findViewById(R.id.swipeContainerFavoritsPromotions);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the host is not a FavoritsActivity, the cast throws, the exception is logged,
                // and no toast appears.
                try {
                    ((FavoritsActivity) mFragmentActivity).reloadData();
                    Toast.makeText(mFragmentActivity, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.e(TAG, "onActivityCreated / onRefresh: " + ex.getMessage());
                }
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Records a screen view through PiwikClass.Screen, using the same text for both arguments.
        PiwikClass.Screen(mFragmentActivity.getApplication(), "Produkt Favorits", "Produkt Favorits");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void deleteFavorit(final FavoriteProduct mObj) {
        // The local list changes only when the callback reports true. A false result leaves the
        // grid as it is.
        Favorit.getInstance().deleteFavorit(mFragmentActivity, mObj.ProductID, AppEnum.FavoritsEnum.Product, new ICallBackAll<Boolean>() {
            @Override
            public void callback(Boolean result) {
                if (result) {
                    // The counter stays at 0 for the first element and is incremented before every
                    // later comparison, so it ends at the matching position. For example, with
                    // ProductIDs [5, 8, 9] and a deleted 8, the first pass checks index 0, the
                    // second index 1 and matches, so remove(1) runs. Only the first match is
                    // removed.
                    int getIndex = 0;
                    boolean bFirst = true;
                    boolean bFound = false;
                    for (FavoriteProduct mFavoritProduct : mFavoriteInfos.Products) {
                        if (!bFirst) {
                            getIndex++;
                        }
                        if (mFavoritProduct.ProductID == mObj.ProductID) {
                            bFound = true;
                            break;
                        }
                        bFirst = false;
                    }
                    if (bFound) {
                        // Removes by position, relying on the index that the loop built.
                        mFavoriteInfos.Products.remove(getIndex);
                    }

                    // Runs even when no entry matched, so the grid is redrawn either way.
                    forceAdapterToRefresh();
                    mProductsPageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Setting the adapter and layout manager to null and back makes the RecyclerView drop its item
     * views and lay out again from the adapter. Any exception is swallowed, including the one
     * raised when binding is still null before onCreateView.
     */
    public void forceAdapterToRefresh() {
        try {
            if (binding.recyclerView == null || mProductsPageAdapter == null) {
                return;
            }
            binding.recyclerView.setAdapter(null);
            binding.recyclerView.setLayoutManager(null);
            binding.recyclerView.setAdapter(mProductsPageAdapter);
            binding.recyclerView.setLayoutManager(mGridLayoutManager);

            mProductsPageAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    /**
     * Abort the in-progress download, if any.
     */
    public void cancelDownloadApiData() {
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }

    public void addDataToList(int position) {

    }



    @Override
    public void onStart() {
        super.onStart();

        try {
            // Both fields are null only if getInstance never supplied data. Then, if the host is a
            // MainActivity, restartApp is called and then closeYpiApp, and any exception is
            // logged.
            if (mFavoriteInfos == null && mAlarmInfo == null) {
                if (mFragmentActivity instanceof MainActivity) {
                    ((MainActivity) mFragmentActivity).restartApp();
                    ((MainActivity) mFragmentActivity).closeYpiApp();
                }
            }
        } catch (Exception ex) {
            Log.e("Store/onStart", ex.getMessage());
        }
    }
    //</editor-fold>
}
