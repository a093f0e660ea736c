/*
 * Shows a grid of coupon offers loaded page by page from the app's API, with pull-to-refresh and
 * loading on scroll. When the fragment becomes visible, GetApiData(int) either redraws the cached
 * list or starts a download. GetApiData() sends a GET request, or a POST request when a stored
 * store filter with entries exists, and the callback it installs gives the parsed list to the
 * adapter and advances mPage. A swipe refresh clears the list, resets paging and loads page 1
 * after a 1.5 second delay through the shared Handler, which onDestroy empties. The loaded list is
 * carried across recreation in the saved instance state.
 */
package de.garsario.androidapp.Fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Top.CouponsPageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DialogViews.UserStoreFilterDialog;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.TopFilterClass;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.databinding.FragmentCouponsBinding;

import java.util.ArrayList;

public class CouponsFragment extends Fragment {
    public static final String TAG = "CouponsFragment";
    /**
     * Set to true in onCreateView; nothing in this class sets it back to false.
     */
    public static Boolean isPageOpen = false;
    /**
     * Static, so every instance shares the last activity and root view assigned here.
     */
    private static FragmentActivity mFragmentActivity;
    private static View mFragmentView;
    private static final String URL_KEY = "UrlKey";
    private static final String STATE_LIST  = "mListe";
    /**
     * One-based page number sent as "page" or "strPage"; it goes up by one after each download
     * callback and is reset to 1 on reload.
     */
    private int mPage = 1;
    private final Handler mHandler = new Handler();
    private HttpsService mHttpsService;
    private DownloadCallback mCallback;
    private ArrayList<ResponsAllClass> RespAllList;
    /**
     * Static, so a filter loaded by checkFilter stays in place across fragment instances until
     * checkFilter finds its Filter list empty and sets it back to null.
     */
    public static TopFilterClass mTopFilterClass;
    private Gson gson= null;
    public FragmentCouponsBinding binding;
    private GridLayoutManager mGridLayoutManager;
    private CouponsPageAdapter mCouponsPageAdapter;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Returns the fragment already registered under TAG, or a new one; a new instance is not added
     * to the manager here.
     */
    public static CouponsFragment getInstance(FragmentManager fm){
        CouponsFragment couponsFragment = (CouponsFragment) fm.findFragmentByTag(TAG);

        if(couponsFragment == null){
            couponsFragment = new CouponsFragment();
        }
        return couponsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DownloadCallback or this cast throws; GetApiData later
        // replaces this field with its own callback.
        mCallback = (DownloadCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        // Cancel before the base teardown so a pending download does not update a destroyed
        // fragment, and a pending delayed load is dropped.
        mHandler.removeCallbacksAndMessages(null);
        cancelDownload();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentActivity = getActivity();
        // The swipe container is looked up in the activity's view hierarchy, not in this
        // fragment's binding.
        swipeContainer = mFragmentActivity.findViewById(R.id.swipeContainerCoupon);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFragment();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        PiwikClass.Screen(mFragmentActivity.getApplication(), "TOP_Coupons", "TOP_Coupons");
    }

    @Override
    public void onSaveInstanceState(Bundle currentState) {
        super.onSaveInstanceState(currentState);
        // If nothing has loaded yet, RespAllList is null and null is what gets saved.
        currentState.putSerializable(STATE_LIST, RespAllList);
    }

    @Override
    public void onCreate(Bundle dataBundle) {
        super.onCreate(dataBundle);
        if(dataBundle != null){
            try{
                // If the cast or lookup fails, the error is logged and RespAllList stays null, so
                // the adapter is built over a null list.
                RespAllList =  (ArrayList<ResponsAllClass>) dataBundle.getSerializable(STATE_LIST);
            }catch (Exception ex){
                Log.e("CouponsFrag/onCreate", ex.getMessage());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mFragmentActivity = getActivity();
        isPageOpen = true;
        int layoutRows;

        int screenOrientation = getResources().getConfiguration().orientation;

        // Column count depends on the display setting: super compact and compact both use 130f,
        // with at least 3 and 2 columns respectively, while the default uses 250f with no minimum.
        // If the helper returns 1, super compact gives 3 columns and compact gives 2.
        if (UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
            layoutRows = Helper.CalculateNrOfColumns(getContext(), 130f);
            if (layoutRows < 3) {
                layoutRows = 3;
            }
        } else if (UserSettingsObj.getCompactSymbol(mFragmentActivity)) {
            layoutRows = Helper.CalculateNrOfColumns(getContext(), 130f);
            if (layoutRows < 2) {
                layoutRows = 2;
            }

        } else {
            layoutRows = Helper.CalculateNrOfColumns(getContext(), 250f);
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_coupons, container, false);
        mGridLayoutManager = new GridLayoutManager(getActivity(), layoutRows);
        binding.recyclerView.setLayoutManager(mGridLayoutManager);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(1));
        // The adapter gets the current RespAllList reference, which is null after a fresh create.
        mCouponsPageAdapter = new CouponsPageAdapter(RespAllList, getActivity().getApplicationContext(), getActivity());
        binding.recyclerView.setAdapter(mCouponsPageAdapter);

        // the next page loads when the list is scrolled near its end, as in ProductsFragment
        mScrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                Toast.makeText(mFragmentActivity, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
                // Unlike the visibility path, this always downloads at the current mPage, without
                // checking the cached list first.
                GetApiData();
            }
        };
        binding.recyclerView.addOnScrollListener(mScrollListener);
        mFragmentView = binding.getRoot();
        return mFragmentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the list already holds items, becoming visible only redraws it and no request is
        // sent.
        if (isVisibleToUser) {
            GetApiData(mPage);
        }
    }

    /**
     * Order matters: forceAdapterToRefresh and setDefaultDataAfterNewLoadData empty the list
     * first, so the delayed GetApiData(1) finds no cached items and always downloads.
     */
    public void reloadFragment() {
        forceAdapterToRefresh();
        setDefaultDataAfterNewLoadData();
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }

        Handler handler = mHandler;
        final Runnable r = new Runnable() {
            public void run() {
                mPage = 1;
                GetApiData(mPage);
            }
        };
        // Posting through mHandler lets onDestroy drop this delayed load if the fragment goes away
        // within the 1500 ms.
        handler.postDelayed(r, 1500);
    }

    private void GetApiData(int page) {
        if (RespAllList != null && RespAllList.size() > 0) {
            mCouponsPageAdapter.notifyDataSetChanged();
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
        } else {
            // mPage is only overwritten when a download is actually started.
            mPage = page;
            GetApiData();
        }
    }

    private HttpsServiceParameter serviceParameterGet() {
        HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
        httpsServiceParameter.PostRequestMethod = false;
        httpsServiceParameter.Url = AppObject.MAIN_API_URL() + "OffersEndlessScroll";

        //get Parameter
        httpsServiceParameter.ParameterList.put("perimeter", (AppObject.Instance().getDistance() * 1000));
        httpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        httpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        // The current mPage is read when the request is built, so it must be set before
        // GetApiData() runs.
        httpsServiceParameter.ParameterList.put("page", mPage);
        httpsServiceParameter.ParameterList.put("mCouponOnly", true);

        //Check User Autentificat
        httpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
        return httpsServiceParameter;
    }

    /**
     * Compared with the GET request, this one uses "str"-prefixed keys and adds "sealsOnly";
     * "filter" and "isPosFilter" are sent only when the filter string is not empty.
     */
    private HttpsServiceParameter serviceParameterPOST(TopFilterClass mTopFilterClass) {
        HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
        httpsServiceParameter.PostRequestMethod = true;

        httpsServiceParameter.Url = AppObject.MAIN_API_URL() + "OffersEndlessScrollPost";

        //get Parameter
        httpsServiceParameter.ParameterList.put("strPerimeter", (AppObject.Instance().getDistance() * 1000));
        httpsServiceParameter.ParameterList.put("strLatitude", AppObject.Instance().getLatitude());
        httpsServiceParameter.ParameterList.put("strLongitude", AppObject.Instance().getLongitude());
        httpsServiceParameter.ParameterList.put("strPage", mPage);

        //SetOnlySeals
        httpsServiceParameter.ParameterList.put("sealsOnly", true);
        httpsServiceParameter.ParameterList.put("mCouponOnly", true);

        //SetFilter
        String filterQuery = Helper.createFilterString(mTopFilterClass.Filter);

        if (!filterQuery.equals("")) {
            httpsServiceParameter.ParameterList.put("filter", filterQuery);
            httpsServiceParameter.ParameterList.put("isPosFilter", mTopFilterClass.isFilterPositiv);
        }
        //Check User Autentificat
        httpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
        return httpsServiceParameter;
    }

    /**
     * Reads the stored filter JSON only while the static filter is null; an empty stored string
     * means no filter was saved.
     */
    private void checkFilter() {
        if (mTopFilterClass == null) {
            String jsonObjekt = SaveData.GetInstance(mFragmentActivity.getApplicationContext()).Read(UserStoreFilterDialog.FILTER_NAME);
            if (!jsonObjekt.equals("")) {
                // The Gson instance is created on first use and reused by later calls.
                if (gson == null) {
                    gson = new Gson();
                }

                TypeToken<TopFilterClass> typeToken = new TypeToken<TopFilterClass>() {
                };
                mTopFilterClass = gson.fromJson(jsonObjekt, typeToken.getType());
            }
        }

        if (mTopFilterClass != null) {
            // A filter with no entries is discarded, so GetApiData falls back to the plain GET
            // request.
            if (mTopFilterClass.Filter.size() == 0) {
                mTopFilterClass = null;
            }
        }
    }

    /**
     * Turns the spinner on, cancels the previous download, sets the static activity on
     * HttpsServiceParameter, builds GET or POST parameters and starts a new HttpsService with a
     * freshly built callback.
     */
    public void GetApiData() {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }
        // Cancelling first keeps an earlier request's callback from overwriting the list after
        // this one is sent.
        cancelDownload();
        HttpsServiceParameter.activity = mFragmentActivity;
        HttpsServiceParameter param;

        checkFilter();

        if (mTopFilterClass == null) {
            param = serviceParameterGet();
        } else {
            param = serviceParameterPOST(mTopFilterClass);
        }

        Log.e("CouponsFragment/Path:", Helper.getPath(param));

        // This replaces the callback that onAttach took from the host activity.
        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                try{
                    GsonRequest<ResponsAllClass> gsonRequest = new GsonRequest<>(mFragmentActivity);
                    // If parsing throws, RespAllList keeps its previous value, and the adapter
                    // refresh and page increment below still run.
                    RespAllList = Helper.SortShowData(gsonRequest.GetGsonListRequest(result.toString(), new ResponsAllClass(), new TypeToken<ArrayList<ResponsAllClass>>() {}.getType()));
                }catch (Exception ex){
                    Log.e("CouponsFrag/GetApiData", ex.getMessage());
                }

                mCouponsPageAdapter.RefreshSampleAdapter(RespAllList);
                mCouponsPageAdapter.notifyDataSetChanged();
                mPage = mPage + 1;
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Takes the activity again if the static field has been cleared.
                if (mFragmentActivity == null) {
                    mFragmentActivity = getActivity();
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {
            }

            @Override
            public void finishDownloading() {
                // Hides the spinner turned on by GetApiData or reloadFragment.
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        };

        mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
        mHttpsService.execute(param);
    }

    /**
     * Takes the adapter and layout manager off the RecyclerView and puts them back, notifies the
     * adapter, then empties RespAllList; any exception thrown here is caught and ignored.
     */
    public void forceAdapterToRefresh(){
        try{
            if(binding.recyclerView != null && mCouponsPageAdapter != null){
                binding.recyclerView.setAdapter(null);
                binding.recyclerView.setLayoutManager(null);
                binding.recyclerView.setAdapter(mCouponsPageAdapter);
                binding.recyclerView.setLayoutManager(mGridLayoutManager);
                mCouponsPageAdapter.notifyDataSetChanged();
                if(RespAllList != null){
                    RespAllList.clear();
                }
            }
        }catch (Exception ex){

        }
    }


    /**
     * Asks the most recently started download, if there is one, to cancel.
     */
    public void cancelDownload() {
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }

    /**
     * Resets paging to its starting state: page 1, the scroll listener's own state through
     * setDefaultparameter, and empty data in both the list and the adapter.
     */
    private void setDefaultDataAfterNewLoadData(){
        mPage = 1;
        if (mScrollListener != null) {
            mScrollListener.setDefaultparameter();
        }
        if(RespAllList != null){
            RespAllList.clear();
        }
        if(mCouponsPageAdapter != null){
            mCouponsPageAdapter.clearListData();
        }
    }
}
