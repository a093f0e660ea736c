/*
 * Shows a paged grid of SmallPrice entries for one FavoriteProduct, fetched from the
 * "GetClusterProducts" endpoint with the product ID, page, location and a perimeter. Becoming
 * visible without data, pulling to refresh, or scrolling to the end of the list leads to
 * addDataToList, which waits 1500 ms and then calls GetApiData. GetApiData cancels any running
 * download and starts an HttpsService whose callback parses the JSON into mDataList, advances
 * mPage and hands the list to the adapter. The swipe indicator is switched on when a load starts
 * and off when a download finishes or fails.
 */
package de.garsario.androidapp.Fragments.Product;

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

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Product.OtherSizesPageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.databinding.FragmentOtherSizesBinding;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * favProdObj must be restored from the arguments or the saved state before any load runs, because
 * GetApiData reads its ProductID.
 */
public class OtherSizesFragment extends Fragment {
    public static final String TAG = "OtherSizesFragment";
    private static final String URL_KEY = "UrlKey";
    private static final String OBJ_KEY = "ObjectKey";
    private OtherSizesPageAdapter mOtherSizesPageAdapter;
    /**
     * Static, so it is shared by every instance and holds the activity that last ran onCreateView
     * or onActivityCreated; the download callbacks use it as their context.
     */
    private static FragmentActivity mFragmentActivity;

    /**
     * Stays null until the first download callback runs, so setUserVisibleHint treats null as
     * "nothing loaded yet"; clearing it elsewhere empties it but does not set it back to null.
     */
    private ArrayList<SmallPrice> mDataList;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private GridLayoutManager mGridLayoutManager;

    //Download
    private DownloadCallback mCallback;
    private HttpsService mHttpsService;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Page sent with the next request: it starts at 1, goes up by one after each parsed response
     * and is set back to 1 by reloadFragment.
     */
    private int mPage = 1;
    protected FavoriteProduct favProdObj = null;
    public FragmentOtherSizesBinding binding;

    //region Load Data
    public static OtherSizesFragment getInstance(FragmentManager fm, String url ) {
        // Reuses a fragment already registered under TAG, so the url argument only takes effect
        // when a new instance is created.
        OtherSizesFragment f = (OtherSizesFragment) fm.findFragmentByTag(TAG);

        if (f == null) {
            f = new OtherSizesFragment();
            Bundle b = new Bundle();
            b.putString(URL_KEY, url);
            f.setArguments(b);
            // The fragment is added by tag only, with no container view.
            fm.beginTransaction().add(f, TAG).commit();
        }
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Make sure that we are currently visible
        if (isVisibleToUser) {
            // Loads only the first time the page becomes visible; later visibility changes leave
            // the current data as it is.
            if(mDataList == null){
                addDataToList(mPage,true);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(OBJ_KEY, favProdObj);

    }

    private void getDataFromBundle(Bundle savedInstanceState)
    {
        if(savedInstanceState != null) {
            try {
                // A ClassCastException or any other error is logged, and favProdObj keeps its
                // previous value.
                favProdObj = (FavoriteProduct) savedInstanceState.getSerializable(OBJ_KEY);
            }
            catch (Exception ex){
                Log.e(TAG,"getDataFromBundle()==>> " + ex.getMessage());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentActivity = getActivity();

        getDataFromBundle(savedInstanceState);

        // The null check makes the refresh listener and the colours get set up only once per
        // instance, even if onActivityCreated runs again.
        if(swipeContainer == null){
            // Looked up in this fragment's own view, and only once per fragment instance.
            swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainerOtherSizes);

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(swipeContainer != null){
                        swipeContainer.setRefreshing(true);
                    }
                    reloadFragment();
                }
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }



        if(mOtherSizesPageAdapter!=null)
        {
            mOtherSizesPageAdapter.notifyDataSetChanged();
        }

        // Passes the application and a screen title to PiwikClass.Screen each time the activity is
        // created.
        PiwikClass.Screen(mFragmentActivity.getApplication(), "Andere Größen Product", "Andere Größen Product");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentActivity = getActivity();

        final Bundle argData = getArguments();

        if (argData!=null){
            // The arguments bundle is read with OBJ_KEY, the same key used for the saved state.
            getDataFromBundle(argData);
        }

        int ColumnCount;

        int orientation = getResources().getConfiguration().orientation;
        // nur bei SuperCompactSymbol 3 mal anzeigen lassen
        if (UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
            ColumnCount = Helper.CalculateNrOfColumns(getContext(), (float) 130.0);
            if (ColumnCount<3){
                ColumnCount = 3;
            }
        }
        else if (UserSettingsObj.getCompactSymbol(mFragmentActivity)) {
            ColumnCount = Helper.CalculateNrOfColumns(getContext(), (float) 130.0);
            if (ColumnCount<2){
                ColumnCount = 2;
            }
        }
        else{
            ColumnCount = Helper.CalculateNrOfColumns(getContext(), (float) 155.0);
        }

        binding = DataBindingUtil.inflate( inflater, R.layout.fragment_other_sizes, container, false);

        //region Setup RecycleView
        mGridLayoutManager = new GridLayoutManager(getActivity(), ColumnCount);
        // With 3 columns, an item whose HasGoldSeal is set fills 2 of the 3 spans in the default
        // mode; in either compact mode every item fills one span.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                SmallPrice obj = null;
                try {

                    try {
                        // If mDataList is null or position is out of range, obj stays null, the
                        // next line throws, and the outer catch falls back to a span of 1.
                        obj = mDataList.get(position);
                    } catch (Exception e) {
                        Log.e(TAG, "onCreateView: " + e.getMessage());
                    }

                    if (obj.HasGoldSeal && !UserSettingsObj.getCompactSymbol(mFragmentActivity) && !UserSettingsObj.getSuperCompactSymbol(mFragmentActivity))
                        return 2;
                    return 1;
                } catch (Exception ex) {
                    Log.e("Grosse ERROR: ", " / Position: " + position + "/ Message: " + ex.getMessage());
                    return 1;

                }
            }

        });

        binding.recyclerView.setLayoutManager(mGridLayoutManager);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(1));


        // mDataList may still be null here; the adapter gets its data later through
        // setAdapterData.
        mOtherSizesPageAdapter = new OtherSizesPageAdapter(mFragmentActivity, mDataList);

        binding.recyclerView.setAdapter(mOtherSizesPageAdapter);


        mScrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {

                Toast.makeText(mFragmentActivity, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
                // mPage has already been incremented by the last response, so this asks for the
                // next page; because each response clears mDataList first, the new page replaces
                // the items shown instead of being added to them.
                addDataToList(mPage,true);

            }
        };

        binding.recyclerView.addOnScrollListener(mScrollListener);

        return binding.getRoot();
    }

    public void reloadFragment() {
        try {
            // This throws if mScrollListener is still null, which happens before onCreateView; the
            // catch below then logs it and the reload is skipped.
            setDefaultDataAfterNewLoadData();

            if(swipeContainer != null){
                swipeContainer.setRefreshing(true);
            }

            forceAdapterToRefresh();

            mPage = 1;
            // Calls the overload with showLoading false, because the indicator was already
            // switched on above.
            addDataToList(mPage);
        } catch (Exception ex){
            Log.e("ProductsFragment","reloadFragment(): " + ex.getMessage());
        }
    }

    private void addDataToList(int page_to_call){
        addDataToList(page_to_call,false);
    }

    /**
     * Loads the given page from the API after a short delay
     */
    private void addDataToList(final int nPage,boolean showLoading) {

        // Setting the indicator to false and then true leaves it refreshing, whatever state it was
        // in before.
        if(showLoading) {
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
                swipeContainer.setRefreshing(true);
            }
        }

        // The no-argument Handler posts to the looper of the calling thread; every caller shown
        // here runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mOtherSizesPageAdapter != null)
                {
                    mOtherSizesPageAdapter.notifyDataSetChanged();
                }

                //Get Data from API
                GetApiData(nPage);

            }
        }, 1500);

    }
    //endregion
    private void GetApiData(int nPage)
    {
        // mPage is set here so that the request below, which reads mPage instead of its page
        // parameter, sends the same page number.
        mPage = nPage;
        GetApiData(favProdObj.ProductID, nPage);
    }

    private void GetApiData(int productId, int page)
    {
        // Cancelling first means a newer request replaces an older one that has not finished.
        cancelDownload();

        // Static field: it is shared by every HttpsServiceParameter and overwritten on each
        // request.
        HttpsServiceParameter.activity = mFragmentActivity;

        HttpsServiceParameter parameters = new HttpsServiceParameter();
        parameters.PostRequestMethod = false;
        parameters.Url = AppObject.MAIN_API_URL() + "GetClusterProducts";

        parameters.ParameterList.put("page", mPage);
        parameters.ParameterList.put("productId", productId);
        // The distance is multiplied by 1000, so a distance of 5 is sent as 5000.
        parameters.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);
        parameters.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        parameters.ParameterList.put("longitude", AppObject.Instance().getLongitude());

        parameters.SetAuthentifizierungsParam( Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());

        Log.e(TAG, "Path: " + Helper.getPath(parameters));

        mCallback = new DownloadCallback(){
            @Override
            public void updateFromDownload(Object result) {
                try {
                    if (mDataList == null) {
                        mDataList = new ArrayList<>();

                    }
                    // Each response replaces the list contents. The adapter holds this same list
                    // once setAdapterData has run.
                    mDataList.clear();

                    Type listType = new TypeToken<ArrayList<SmallPrice>>() {
                    }.getType();
                    GsonRequest<SmallPrice> req = new GsonRequest<>(mFragmentActivity);



                    ArrayList<SmallPrice> mTrandingPrices = req.GetGsonListRequest(result.toString(),new SmallPrice(), listType);

                    mDataList.addAll(mTrandingPrices);

                    // A page of 6 items or fewer stops further load-more calls; for example, 6
                    // items stop them and 7 items allow them.
                    if (mDataList.size() <= 6)
                        mScrollListener.setStopp(true);
                    else
                        mScrollListener.setStopp(false);

                    mPage++;

                    // An empty result keeps the adapter unchanged and only hides the indicator.
                    if (mDataList.size() > 0) {
                        setAdapterData(mDataList);
                    }
                    else if(swipeContainer!=null) {
                        swipeContainer.setRefreshing(false);
                    }
                }
                catch (Exception ex){
                    if(swipeContainer!=null){
                        swipeContainer.setRefreshing(false);
                    }
                    android.util.Log.e("ProdFrag", "GetApiData: " + ex.getMessage());
                }

            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager = (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Returns null when there is no active network.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public void finishDownloading() {
                // Hides the indicator after the download ends, even when updateFromDownload did
                // nothing.
                if(swipeContainer!=null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        };

        mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
        mHttpsService.execute(parameters);

    }

    private void setAdapterData(ArrayList<SmallPrice> dataList) {

        // The adapter is given the list and then notified, so the grid redraws with the new items.
        mOtherSizesPageAdapter.RefreshSampleAdapter(dataList);
        mOtherSizesPageAdapter.notifyDataSetChanged();

        if(swipeContainer!=null) {
            swipeContainer.setRefreshing(false);
        }
    }

    private void setDefaultDataAfterNewLoadData(){

        mPage = 1;

        if (mOtherSizesPageAdapter != null){
            mOtherSizesPageAdapter.clearListData();
        }

        // Resets the scroll listener's paging state so that load-more can fire again after a
        // reload.
        mScrollListener.setDefaultparameter();
    }

    /**
     * Removing and then reattaching the adapter and layout manager makes the RecyclerView throw
     * away its current views and bind them again.
     */
    public void forceAdapterToRefresh() {
        try {
            if(binding.recyclerView != null&&mOtherSizesPageAdapter != null) {
                binding.recyclerView.setAdapter(null);
                binding.recyclerView.setLayoutManager(null);

                binding.recyclerView.setAdapter(mOtherSizesPageAdapter);
                binding.recyclerView.setLayoutManager(mGridLayoutManager);
                mOtherSizesPageAdapter.notifyDataSetChanged();

                if (mDataList != null) {
                    // The list is cleared after reattaching; the grid stays empty until the next
                    // response fills it.
                    mDataList.clear();
                }
            }
        }
        catch (Exception ex){}

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void cancelDownload() {
        // Does nothing if no download has been started yet.
        if(mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }


}
