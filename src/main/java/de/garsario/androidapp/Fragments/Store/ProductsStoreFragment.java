/*
 * Shows a store's offers in a paged grid that loads more when scrolled and reloads on
 * pull-to-refresh. The store id, URL, reseller filter and cached list come from the getInstance
 * arguments or from saved state. When the fragment becomes visible, startThisPage either shows the
 * cached list or calls addDataToList. addDataToList waits 1.5 seconds, then GetApiData builds GET
 * or POST parameters and starts an HttpsService. Its callback parses the JSON into ResponsAllClass
 * items, appends them to RespAllDataList and passes the page to the adapter. The load, refresh and
 * filter paths share mPage, RespAllList and RespAllDataList, and each path resets them before
 * reloading.
 */
package de.garsario.androidapp.Fragments.Store;

import android.app.Application;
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
import de.garsario.androidapp.Adapters.Store.ProductStorePageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPriceShort;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.databinding.FragmentProductsStoreBinding;

import java.util.ArrayList;

public class ProductsStoreFragment extends Fragment {

    /**
     * Serves both as the FragmentManager tag looked up in getInstance and as the log tag.
     */
    public final static String TAG = "ProductsStoreFragment";

    /**
     * The same keys are used for the arguments and for the saved state, so getDataFromBundle can
     * read either bundle.
     */
    private final static String STORE_KEY = "StoreIdKey";
    private final static String URL_KEY = "UrlKey";
    private final static String STATE_LIST = "mListe";
    private final static String STATE_RESELlER_Filter = "mResellerFilter";
    private final static String STATE_RESELlER_NAME  = "mResellerName";
    public FragmentProductsStoreBinding binding;

    ///variable
    private int mStoreId = -1;
    private String URL="";
    private int mPage = 1;
    private String mReselerName="";
    private String mReselerFilter = "";

    /**
     * Holds the page loaded most recently. When it is non-empty, GetApiData shows it again instead
     * of downloading, so each reload path clears it first.
     */
    private ArrayList<ResponsAllClass> RespAllList;
    private ProductStorePageAdapter mProductStorePageAdapter;
    private GridLayoutManager mGridLayoutManager;
    private EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Collects every page loaded so far. getSpanSize indexes it by adapter position, so its order
     * must match the items the adapter shows.
     */
    private ArrayList<ResponsAllClass> RespAllDataList;

    /**
     * Static and reassigned in both onCreateView and onActivityCreated. Toasts, settings lookups,
     * network checks and HttpsService all use it.
     */
    private static FragmentActivity mFragmentActivity;

    ///======Async Task and callBackIt====================
    private HttpsService mHttpsService;
    private DownloadCallback mCallback;
    /**
     * Set in onAttach and cleared after the first onCreateView. The arguments are therefore read
     * once per attach, and later view recreations keep the current fields.
     */
    private boolean isFragmentNewStarted = false;
    //==============

    private boolean mPicksFilter = false;
    private boolean mFavoritFilter = false;
    /**
     * Chooses the request: picks sends a POST, favorite sends a GET with a sealType parameter, and
     * none sends a plain GET.
     */
    private SealType mSealType = SealType.none;
    public enum SealType{
        none,favorite,picks
    }

    /**
     * Returns the fragment already registered under TAG if there is one. Arguments are attached
     * only to a new instance, so the given URL, StoreId and filter have no effect on an existing
     * fragment.
     */
    public static ProductsStoreFragment getInstance(FragmentManager fm, String URL, int StoreId, String ReselerFilter)
    {

        ProductsStoreFragment ProductsStoreFragment = (ProductsStoreFragment) fm.findFragmentByTag(TAG);
        if (ProductsStoreFragment == null) {
            ProductsStoreFragment = new ProductsStoreFragment();
            Bundle use = new Bundle();
            use.putString(URL_KEY, URL);
            use.putInt(STORE_KEY, StoreId);
            use.putString(STATE_RESELlER_Filter,ReselerFilter);
            ProductsStoreFragment.setArguments(use);
        }
        return  ProductsStoreFragment;
    }

    private SwipeRefreshLayout swipeContainer;

    public ProductsStoreFragment() {

    }

    //Save;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only RespAllList is saved, not RespAllDataList. After a restore, startThisPage rebuilds
        // RespAllDataList from RespAllList.
        outState.putSerializable(STATE_LIST, RespAllList);
        outState.putInt(STORE_KEY, mStoreId);
        outState.putString(URL_KEY, URL);
        outState.putString(STATE_RESELlER_Filter,mReselerFilter);
        outState.putString(STATE_RESELlER_NAME,mReselerName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isFragmentNewStarted = true;
        // The host context must implement DownloadCallback, or this cast throws
        // ClassCastException. GetApiData later replaces the field with its own callback.
        mCallback = (DownloadCallback)context;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored here and again in onActivityCreated from the same bundle, so both reads
            // give the same values.
            getDataFromBundle(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mFragmentActivity = getActivity();

        Bundle extras = getArguments();
        // Arguments from getInstance never hold STATE_LIST or STATE_RESELlER_NAME. Reading them
        // after a fresh attach sets RespAllList and mReselerName to null and mStoreId to the argument value.
        if (extras != null && isFragmentNewStarted) {
            getDataFromBundle(extras);
        }
        isFragmentNewStarted = false;

        int orientation = getResources().getConfiguration().orientation;

        // Super compact mode calculates with 130 and enforces at least 3 columns, so a result of 2
        // becomes 3. Compact mode uses 130 with at least 2 columns. The default uses 155 with no
        // minimum.
        int nrOfColumns = 0;
        if(UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
            nrOfColumns = Helper.CalculateNrOfColumns(getContext(),130);

            if (nrOfColumns < 3) {
                nrOfColumns = 3;
            }
        }
        else{
            if(UserSettingsObj.getCompactSymbol(mFragmentActivity)){
                nrOfColumns = Helper.CalculateNrOfColumns(getContext(),130);
                if (nrOfColumns < 2) {
                    nrOfColumns = 2;
                }
            }else {
                nrOfColumns = Helper.CalculateNrOfColumns(getContext(), 155);
            }
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_products_store, container, false);

        mGridLayoutManager = new GridLayoutManager(getActivity(), nrOfColumns);
        // If RespAllDataList is null or shorter than the position, Obj stays null, Obj.HGS throws,
        // and the outer catch returns a span of 1.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {

                    ResponsAllClass Obj = null;
                    try
                    {
                        Obj =  RespAllDataList.get(position);
                    }catch (Exception ex){
                        Log.e(TAG, "onCreateView: " + ex.getMessage() );
                    }

                    try {
                        String PFN = Obj.PFN.length()<=10?Obj.PFN.substring(0, 9):Obj.PFN;
                    }catch (Exception ex){
                        Log.e("Obj ERROR: ", " / Position: " + position + "/ Message: " + ex.getMessage());
                    }
                    // Highlighted items span two columns unless a compact layout is active
                    if(Obj.HGS && !UserSettingsObj.getCompactSymbol(mFragmentActivity) && !UserSettingsObj.getSuperCompactSymbol(mFragmentActivity))
                        return 2;
                    else return 1;
                }catch (Exception ex){
                    Log.e( "Grosse ERROR: ", " / Position: " + position+ "/ Message: " + ex.getMessage());
                }
                return 1;
            }
        });

        binding.recyclerView.setLayoutManager(mGridLayoutManager);
        DividerItemDecoration did = new DividerItemDecoration(1);
        binding.recyclerView.addItemDecoration(did);
        // The adapter starts with the list current at this point. Later pages reach it only
        // through RefreshSampleAdapter in setAdapterData.
        mProductStorePageAdapter = new ProductStorePageAdapter(RespAllList,getActivity(),mReselerName);
        binding.recyclerView.setAdapter(mProductStorePageAdapter);

        // onLoadMore ignores its arguments and loads page mPage. Clearing RespAllList first makes
        // GetApiData skip its cached branch and download.
        mScrollListener = new EndlessRecyclerOnScrollListener(){
            @Override
            public void onLoadMore(int current_page, int last_item_loaded) {
                Toast.makeText(mFragmentActivity, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
                RespAllList.clear();
                addDataToList(mPage, true, mSealType);
            }
        };
        binding.recyclerView.addOnScrollListener(mScrollListener);

        return binding.getRoot();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFragmentActivity = getActivity();

        if (savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }
        // The swipe container is looked up in the activity's views, not in the binding. The null
        // check attaches the listener and colours only once per fragment instance.
        if (swipeContainer ==null ){
            swipeContainer = mFragmentActivity.findViewById(R.id.swipeContainerProductsStore);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resets to page 1 and empties both lists before loading, so the refresh
                    // downloads again instead of showing the cache.
                    setDefaultDataAfterNewLoadData();
                    if(swipeContainer!=null)
                        swipeContainer.setRefreshing(true);
                    addDataToList(mPage,true, mSealType);
                }
            });
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        if(swipeContainer!=null)
            swipeContainer.setRefreshing(false);
        // Empties the adapter here. Data returns when setUserVisibleHint calls startThisPage.
        if(mProductStorePageAdapter !=null)
        {
            mProductStorePageAdapter.clearListData();
            mProductStorePageAdapter.notifyDataSetChanged();
        }

        Application application = mFragmentActivity.getApplication();
        // Records a screen view through PiwikClass, passing the same text as both screen name and
        // title.
        PiwikClass.Screen(application,"Store Angebote","Store Angebote");

    }

    /**
     * picks set to true selects SealType.picks and therefore the POST request. False selects none,
     * even if favorites had been chosen before. The view and scroll listener are reset before page
     * 1 loads with the spinner shown.
     */
    public void reloadFragmentData(boolean picks, String ResellerFilter){
        mPicksFilter = picks;
        mReselerFilter = ResellerFilter;
        if(mPicksFilter){
            mSealType = SealType.picks;
        }else{
            mSealType = SealType.none;
        }
        mPage = 1;
        if(RespAllList!=null)
            RespAllList.clear();
        if(RespAllDataList !=null)
            RespAllDataList.clear();
        if(mProductStorePageAdapter!=null)
            mProductStorePageAdapter.clearListData();
        forceAdapterToRefresh();
        if(swipeContainer!=null)
            swipeContainer.setRefreshing(true);
        if(mScrollListener!=null){
            mScrollListener.setDefaultparameter();
        }
        addDataToList(mPage,true,mSealType);
    }

    /**
     * Follows the same reset-and-reload steps as reloadFragmentData. mPicksFilter is left as it
     * was, but mSealType is overwritten, so whichever of the two methods ran last decides the
     * request.
     */
    public void reloadFavoritsData(boolean favorit, String ResellerFilter){
        mFavoritFilter = favorit;
        mReselerFilter = ResellerFilter;
        if(mFavoritFilter){
            mSealType = SealType.favorite;
        }else{
            mSealType = SealType.none;
        }
        mPage = 1;
        if(RespAllList!=null)
            RespAllList.clear();
        if(RespAllDataList !=null)
            RespAllDataList.clear();
        if(mProductStorePageAdapter!=null)
            mProductStorePageAdapter.clearListData();
        forceAdapterToRefresh();
        if(swipeContainer!=null)
            swipeContainer.setRefreshing(true);
        if(mScrollListener!=null){
            mScrollListener.setDefaultparameter();
        }
        addDataToList(mPage,true, mSealType);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Within this class, startThisPage is called only from here, so showing cached data or
        // starting the first load depends on this visibility callback.
        if (isVisibleToUser) {
            startThisPage();
        }
    }

    private void startThisPage()
    {
        // A null RespAllList means nothing is cached, so page 1 is downloaded. Otherwise the
        // cached data is shown again without a request.
        if (RespAllList == null) {
            mPage = 1;
            addDataToList(1,true, mSealType);
        }else{
            if (RespAllDataList == null) {
                RespAllDataList = new ArrayList<>();
            }
            // Fills an empty RespAllDataList from the kept page so span lookups match the items shown.
            if (RespAllDataList.isEmpty()) {
                RespAllDataList.addAll(RespAllList);
            }
            mProductStorePageAdapter.clearListData();
            // Passes the accumulated list, so every page loaded so far is shown, not just the last
            // one.
            setAdapterData(RespAllDataList);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference to the host, or to the download callback that replaced it.
        mCallback = null;
    }

    @Override
    public void onDestroy() {

        // Cancels any running HttpsService before the base class tears the fragment down.
        cancelDownload();
        super.onDestroy();
    }

    /**
     * Get Data from bundle
     * @param extras = Bundle extras
     */
    private void getDataFromBundle(Bundle extras){

        // Each key is read on its own. A missing string key gives null, and a missing STORE_KEY
        // makes mStoreId 0.
        if (extras != null) {
            try{
                RespAllList =(ArrayList<ResponsAllClass>) extras.getSerializable(STATE_LIST);
                mStoreId = extras.getInt(STORE_KEY);
                mReselerFilter = extras.getString(STATE_RESELlER_Filter);
                mReselerName = extras.getString(STATE_RESELlER_NAME);
                URL = extras.getString(URL_KEY);
            }catch (Exception ex){
                Log.e(TAG, "getDataFromBundle()==>> " + ex.getMessage());        //create Log entry
            }
        }
    }

    /**
     * Same as the public overload but does not switch the spinner on.
     */
    private void addDataToList(int Page, SealType sealType){
        addDataToList(Page,false, sealType);
    }
    public void addDataToList(final int page, boolean showSwipeRefresh, SealType sealType){

        if(showSwipeRefresh && swipeContainer != null)
            swipeContainer.setRefreshing(true);
        // The Handler is bound to the calling thread's Looper. GetApiData runs 1500 ms later with
        // the page and seal type captured now.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                GetApiData(page, sealType);
            }
        }, 1500);
    }

    private void GetApiData(final int page, SealType sealType)
    {
        // A non-empty cached page is shown again with no network call. An empty or null list
        // records the page in mPage and downloads.
        if(RespAllList!=null && RespAllList.size() > 0)
        {
            setAdapterData(RespAllList);
        }
        else{
            mPage = page;
            GetApiData(mStoreId, page, sealType);
        }
    }

    private void GetApiData(int IdParameter, final int page,final SealType sealType)
    {

        // Cancels any previous HttpsService before starting a new one.
        cancelDownload();

        HttpsServiceParameter pathParameter;

        if(sealType == SealType.picks){
            pathParameter = serviceParameterPOST(IdParameter, page);
        }else {
           pathParameter = serviceParameterGet(IdParameter, page, sealType);
        }

        // The path is built only for the log. HttpsService receives pathParameter itself.
        String path = Helper.getPath(pathParameter);
        Log.e(TAG, "Path: "+path );

        // Replaces the callback stored in onAttach, so from now on downloads report to this
        // object.
        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                try{
                    ArrayList<SmallPriceShort> Liste = null;
                    // A picks response is parsed as ResponsAllClass, sorted and converted to
                    // SmallPriceShort. Other responses are parsed as SmallPriceShort directly.
                    // Both then go through the same conversion back below.
                    if(sealType == SealType.picks){
                        Liste = TransformObjectHelper.responsAllClassToSmallPriceShort(
                                Helper.SortShowData(
                                        (new GsonRequest<ResponsAllClass>(mFragmentActivity)).GetGsonListRequest(result.toString(), new ResponsAllClass(),
                                                new TypeToken<ArrayList<ResponsAllClass>>() {}.getType())));

                    }else {
                        Liste = (new GsonRequest<SmallPriceShort>(mFragmentActivity)).GetGsonListRequest(result.toString(), new SmallPriceShort(),
                                new TypeToken<ArrayList<SmallPriceShort>>() {
                                }.getType());
                    }

                    // A failed or empty parse becomes an empty list, so an empty page is still
                    // shown and mPage still advances.
                    if (Liste == null) {
                        Liste = new ArrayList<>();
                    }

                    RespAllList = Helper.SortShowData(TransformObjectHelper.smallPriceShortListToResponsAllClassList(Liste));
                    if (RespAllDataList == null) {
                        RespAllDataList = new ArrayList<>();
                    }

                    // Appended so that the positions in RespAllDataList match the grid for
                    // getSpanSize. The adapter receives only the new page.
                    RespAllDataList.addAll(RespAllList);
                    setAdapterData(RespAllList);
                    // Each completed load advances the page. After page 1 is shown, the next
                    // load asks for page 2.
                    mPage++;
                }catch (Exception ex){
                    {if(swipeContainer!=null)
                        swipeContainer.setRefreshing(false);}
                    // On a parse error, mPage is not incremented, so the next load asks for the
                    // same page again.
                    Log.e("ProdFrag", "GetApiData: "+ ex.getMessage() );
                }
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Uses the application context's ConnectivityManager. getActiveNetworkInfo returns
                // null when there is no active network.
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void finishDownloading() {
                {if(swipeContainer!=null)
                    swipeContainer.setRefreshing(false);}
            }
        };

        mHttpsService = new HttpsService(mFragmentActivity,mCallback,true);
        mHttpsService.execute(pathParameter);
    }

    /**
     * Sends a GET to StoreOffersEndlessScroll. The perimeter is the distance times 1000, so a
     * distance of 5 sends 5000. sealType is added only for favorite and is sent as the enum name
     * "favorite". This also sets the static HttpsServiceParameter.activity.
     */
    private HttpsServiceParameter serviceParameterGet(int IdParameter, int page, SealType sealType){

        HttpsServiceParameter.activity = mFragmentActivity;
        HttpsServiceParameter getPath = new HttpsServiceParameter();
        getPath.PostRequestMethod = false;

        getPath.Url = AppObject.MAIN_API_URL() + "StoreOffersEndlessScroll";
        getPath.ParameterList.put("storeId", IdParameter);
        getPath.ParameterList.put("page", page);
        getPath.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);
        getPath.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        getPath.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        if(sealType == SealType.favorite){
            getPath.ParameterList.put("sealType", sealType.toString());
        }

        getPath.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
        return  getPath;
    }

    /**
     * strPage reads mPage, which GetApiData set to the requested page just before calling here.
     * sealsOnly is always true for this POST.
     */
    private HttpsServiceParameter serviceParameterPOST(int IdParameter, int page){

        HttpsServiceParameter parameter = new HttpsServiceParameter();
        parameter.PostRequestMethod = true;
        parameter.Url = AppObject.MAIN_API_URL() + "OffersEndlessScrollPost";

        parameter.ParameterList.put("strPerimeter", AppObject.Instance().getDistance() * 1000);
        parameter.ParameterList.put("strLatitude", AppObject.Instance().getLatitude());
        parameter.ParameterList.put("strLongitude", AppObject.Instance().getLongitude());
        parameter.ParameterList.put("strPage", mPage);
        parameter.ParameterList.put("sealsOnly", true);

        ArrayList<String> filterList = new ArrayList<>();
        filterList.add(mReselerFilter);
        // The only filter entry is mReselerFilter. When createFilterString returns an empty
        // string, neither filter nor isPosFilter is sent.
        String filterValue = Helper.createFilterString(filterList);
        if(!filterValue.equals("")) {
            parameter.ParameterList.put("filter", filterValue);
            parameter.ParameterList.put("isPosFilter", true);
        }
        parameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
        Helper.getPath(parameter);
        return  parameter;
    }

    /**
     * The parameter shadows the field, so whichever list the caller passes in is what gets shown.
     */
    private void setAdapterData(ArrayList<ResponsAllClass> RespAllList){
        mProductStorePageAdapter.RefreshSampleAdapter(RespAllList);
        mProductStorePageAdapter.notifyDataSetChanged();
        // The page counter is advanced by the download callback, not by a re-display.
        if(swipeContainer!=null)
            swipeContainer.setRefreshing(false);
    }
    /**
     * Detaching and reattaching the adapter and layout manager makes the RecyclerView drop its
     * views and bind them again. Exceptions are swallowed, for example when binding is still null
     * before onCreateView.
     */
    public void  forceAdapterToRefresh(){
        try {
            if (binding.recyclerView != null && mProductStorePageAdapter != null) {
                binding.recyclerView.setAdapter(null);
                binding.recyclerView.setLayoutManager(null);
                binding.recyclerView.setAdapter(mProductStorePageAdapter);
                binding.recyclerView.setLayoutManager(mGridLayoutManager);
                mProductStorePageAdapter.notifyDataSetChanged();
            }
        }catch (Exception ex){

        }
    }

    /**
     * Does nothing if no download has been started.
     */
    public  void cancelDownload() {

        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }
    /**
     * Runs only from the refresh listener, which exists only after onCreateView has created
     * mScrollListener, so that listener can be reset directly.
     */
    private void setDefaultDataAfterNewLoadData(){
        mPage = 1;
        if(RespAllList!=null)
            RespAllList.clear();
        if(this.RespAllDataList !=null)
            this.RespAllDataList.clear();
        if(mProductStorePageAdapter!=null)
            mProductStorePageAdapter.clearListData();
        mScrollListener.setDefaultparameter();
    }
    /**
     * Loads nothing. It only rewinds mPage to 1 when no page is cached.
     */
    public void addDataToList(){
        if(RespAllList==null){
            mPage=1;
        }

    }
}
