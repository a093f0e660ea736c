/*
 * Shows the user's favorite stores in a grid and removes one favorite on request. getInstance
 * writes the favorites and alarm data into static fields and returns the fragment registered under
 * TAG, or a new one. onCreateView feeds a StoresPageAdapter from those fields, and
 * onActivityCreated keeps the host activity and routes pull-to-refresh to
 * FavoritsActivity.reloadData. deleteFavorit converts the store to a QuickStore for the Favorit
 * singleton and, after a successful delete, removes it from mFavoriteInfos.Stores and rebinds the
 * grid. The static fields are shared by all instances, and getInstance has to be called before the
 * view is built.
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
import de.garsario.androidapp.Adapters.Favorits.StoresPageAdapter;
import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.SpacesItemDecoration;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.MainActivity;
import de.garsario.androidapp.Model.Favorits.AlarmInfo;
import de.garsario.androidapp.Model.Favorits.FavoriteInfos;
import de.garsario.androidapp.Model.Favorits.FavoriteStore;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.FavoritsActivity;
import de.garsario.androidapp.R;
import de.garsario.androidapp.databinding.FragmentStoreFavoritsBinding;

public class StoreFavoritsFragment extends Fragment {

    //<editor-fold desc="Properties">
    public static final String TAG = "StoreFavoritsFragment";
    private StoresPageAdapter mStoresPageAdapter = null;
    private GridLayoutManager mGridLayoutManager = null;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Static host activity, set in onActivityCreated and used by deleteFavorit, the refresh
     * listener and onStart; it is null before that callback.
     */
    protected static FragmentActivity mFragmentActivity;
    private static View mFragmentView;
    public FragmentStoreFavoritsBinding binding;


    // Handling Favorit
    private static FavoriteInfos mFavoriteInfos;
    /**
     * Replaced for every instance by each getInstance call; onStart treats this field and
     * mFavoriteInfos both being null as missing data.
     */
    private static AlarmInfo mAlarmInfo;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public StoreFavoritsFragment() {

    }

    /**
     * Data is stored before the lookup, so a fragment found by TAG picks up the new objects on its
     * next onCreateView. A fresh fragment is found by later lookups only after the caller adds it
     * under TAG.
     */
    public static StoreFavoritsFragment getInstance(FragmentManager manager, FavoriteInfos mFavoriteInfoss, AlarmInfo mAlarmInfos) {
        mFavoriteInfos = mFavoriteInfoss;
        mAlarmInfo = mAlarmInfos;
        StoreFavoritsFragment fragment = (StoreFavoritsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null)
            fragment = new StoreFavoritsFragment();
        return fragment;
    }
    //</editor-fold>

    //<editor-fold desc="Method">

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // deleteFavorit and onStart read mFragmentActivity, so they rely on this assignment.
        mFragmentActivity = getActivity();

        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) mFragmentActivity.findViewById(R.id.swipeContainerFavoritsStores);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A host that is not a FavoritsActivity makes the cast throw; the exception is
                // logged and no toast appears.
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

        // Sends a screen view through PiwikClass.Screen, with the store screen name used for both
        // arguments.
        PiwikClass.Screen(mFragmentActivity.getApplication(), "M\u00e4rkte Favorits", "M\u00e4rkte Favorits");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int orientiaton = getResources().getConfiguration().orientation;
        // The column count is worked out before inflating; the product list passes 150 here
        // instead of 155.
        int cols = Helper.CalculateNrOfColumns(getContext(), 155);

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_store_favorits, container, false);

        // Stored so forceAdapterToRefresh can reattach the same manager.
        mGridLayoutManager = new GridLayoutManager(getActivity(), cols);
        binding.recyclerView.setLayoutManager(mGridLayoutManager);

        int value = getResources().getDimensionPixelSize(R.dimen.padding_2);
        binding.recyclerView.addItemDecoration(new SpacesItemDecoration(value));

        // A new binding is inflated on each call, so these decorations never stack on one
        // RecyclerView.
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(2));

        // Null data becomes an empty FavoriteInfos, which is written back to the static field that
        // deleteFavorit walks.
        if (mFavoriteInfos == null) {
            mFavoriteInfos = new FavoriteInfos();
        }
        mStoresPageAdapter = new StoresPageAdapter(mFavoriteInfos, mAlarmInfo, getActivity().getApplicationContext(), getActivity(), this);
        binding.recyclerView.setAdapter(mStoresPageAdapter);
        mFragmentView = binding.getRoot();
        return mFragmentView;
    }

    public void deleteFavorit(final FavoriteStore mObj) {
        // Favorit.deleteStoreFavorit takes a QuickStore, so the favorite is converted first.
        QuickStore quickStore = TransformObjectHelper.favoriteStoreToQuickStore(mObj);
        Favorit.getInstance().deleteStoreFavorit(mFragmentActivity, quickStore, new ICallBackAll<Boolean>() {
            @Override
            public void callback(Boolean result) {
                if (result) {
                    // The counter is not incremented on the first element and is incremented
                    // before each later check, so it equals the position of the match. For
                    // example, with StoreIds [3, 7] and a deleted 7, index 0 fails, index 1
                    // matches, and remove(1) runs. Only the first match is removed.
                    int getIndex = 0;
                    boolean bFirst = true;
                    boolean bFound = false;
                    for (FavoriteStore mFavoritStore : mFavoriteInfos.Stores) {
                        if (!bFirst) {
                            getIndex++;
                        }
                        if (mFavoritStore.StoreId == mObj.StoreId) {
                            bFound = true;
                            break;
                        }
                        bFirst = false;
                    }
                    if (bFound) {
                        mFavoriteInfos.Stores.remove(getIndex);
                    }

                    // Runs whether or not a match was found, so the grid is always rebound after a
                    // successful delete.
                    forceAdapterToRefresh();
                    mStoresPageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Clearing and then restoring the adapter and layout manager forces the RecyclerView to
     * rebuild its item views. Any exception is swallowed, including the one thrown while binding
     * is still null.
     */
    public void forceAdapterToRefresh() {
        try {
            if (binding.recyclerView == null || mStoresPageAdapter == null) {
                return;
            }
            binding.recyclerView.setAdapter(null);
            binding.recyclerView.setLayoutManager(null);
            binding.recyclerView.setAdapter(mStoresPageAdapter);
            binding.recyclerView.setLayoutManager(mGridLayoutManager);

            mStoresPageAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void addDataToList(int position) {

    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Both fields are null only when getInstance supplied no data. In that case a
            // MainActivity host gets restartApp followed by closeYpiApp, and any exception is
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
