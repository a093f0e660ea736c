/*
 * Shows a paged grid of offers loaded from the server, with pull-to-refresh, endless scrolling and
 * a saved product filter. onCreate reads the stored filter and starts the first load through
 * setProdutsToList. On its first non-empty response, that method builds the adapter, grid layout
 * manager, recycler view and scroll listener. Later pages, reloads and filter changes go through
 * setNextProdutsToList, which appends to the existing adapter. Both paths call
 * getApiDataFromServer, which cancels the previous request and sends the shared mCurrentPage with
 * the filter. RespAllDataList mirrors the shown items so the span lookup can size each cell by
 * position.
 */
package de.garsario.androidapp.PrimalActivities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Promotion.PromotionAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.BaseActivity;
import de.garsario.androidapp.DialogViews.ProductFilterDialog;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.LocaleHelper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Model.Filter.ProductFilter;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;

import java.util.ArrayList;

public class PromotionActivity extends BaseActivity implements DownloadCallback, IReloadActivityData
{
    /**
     * Replaced by each successful first load; setDefaultDataAfterNewLoadData resets its paging
     * state when page 1 is fetched again.
     */
    private EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Items in display order, read by the span lookup through the adapter position; cleared on
     * reload or filter change and appended to on every non-empty response.
     */
    private  ArrayList<ResponsAllClass> RespAllDataList;
    /**
     * Held so the next call to getApiDataFromServer can cancel the running request before starting
     * a new one.
     */
    private DownloadCallback mCallbackCheck;
    private HttpsService mHttpsServiceCheck;
    private String error = "";
    private boolean mDownloading = false;

    /**
     * Page number sent with the next request: starts at 1, goes back to 1 on reload or filter
     * change, and rises by one after each non-empty page, so after the first page the scroll
     * listener asks for page 2.
     */
    private int mCurrentPage = 1;

    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Stays null until the first non-empty response; setFilterData and reloadData use that to
     * choose between the first-load path and the append path.
     */
    private PromotionAdapter mPromotionAdapter = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private  ProductFilter mProductFilter = null;


    /**
     * When no page has been shown yet (an empty first page), the first load runs again with the new
     * filter. Otherwise the order is: reset paging, relayout, empty the adapter, then fetch page 1
     * with the new filter.
     */
    public void setFilterData(ProductFilter data){
	mProductFilter = data;

	if (mPromotionAdapter == null) {
	    setProdutsToList(mProductFilter);
	    return;
	}


	setDefaultDataAfterNewLoadData();

	forceAdapterToRefresh();

	mPromotionAdapter.clearDataList();

	setNextProdutsToList(mProductFilter);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
	super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	try{

	    // With no saved state, the intent extras or an empty bundle are used so there is always a
	    // bundle to carry the layout id.
	    if (savedInstanceState == null){
		Intent i = getIntent();
		savedInstanceState = i.getExtras() != null ? i.getExtras() : new Bundle();
	    }

	    // Must be put before super.onCreate, since that call receives this bundle.
	    savedInstanceState.putInt("myActivitiID", R.layout.activity_promotion);

	    super.onCreate(savedInstanceState);

	    ActivityName = "PromotionActivity";


	    RelativeLayout ll = (RelativeLayout) findViewById(R.id.ProducteContainerId);
	    LayoutInflater Linf = getLayoutInflater();
	    View Lout = Linf.inflate(R.layout.content_producte, null, false);
	    ll.addView(Lout);


	    // Overwrites mProductFilter with the stored filter, which can be null when nothing usable
	    // was read; the check further down then falls back to an empty filter.
	    setProductFilterFromLocal();

	    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
	    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
	    {
		@Override
		public void onRefresh()
		{
		    reloadData();
		}
	    });

	    mSwipeRefreshLayout.setColorSchemeResources(
		    android.R.color.holo_blue_bright,
		    android.R.color.holo_green_light,
		    android.R.color.holo_orange_light,
		    android.R.color.holo_red_light);

	    // The spinner is switched on before the first request; the response callback switches it
	    // off.
	    mSwipeRefreshLayout.setRefreshing(true);


	    if (mProductFilter == null)
		mProductFilter = new ProductFilter();

	    setProdutsToList(mProductFilter);

	    getSupportActionBar().setTitle(getResources().getString(R.string.page_products));

	    reloadThisActivity();

	}catch (Exception ex){
	    errorLogging(ex,  "PromotionActivity/onCreate");
	}

    }

   /**
    * Reads the JSON string stored under ProductFilterDialog.PRODUCT_FILTER and parses it with
    * GsonRequest; if that throws, the error is only logged and mProductFilter keeps its previous
    * value.
    */
   protected void setProductFilterFromLocal(){
	try{
	    String st = SaveData.GetInstance(getApplicationContext()).Read(ProductFilterDialog.PRODUCT_FILTER);
	    GsonRequest<ProductFilter> gs = new GsonRequest<ProductFilter>(this);
	    mProductFilter = gs.GetGsonObjRequest(st, new ProductFilter(), new TypeToken<ProductFilter>()
	    {
	    }.getType());
	}
	catch (Exception ex)
	{
	    String st = "setProductFilterFromLocal(): " + ex.getMessage();
	    Log.e("PromotionActivity", st);
	}
    }


    @Override
    protected void onRestart()
    {
	super.onRestart();
	try{
	    // Clears the BaseActivity lists before iniShoppingList fills them again, so entries are
	    // not added twice after returning to the activity.
	    store.clear();
	    deptList.clear();
	    iniShoppingList();

	}catch (Exception ex){
	    Toast.makeText(this, "PromotionActivity/onRestart/Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
	    errorLogging(ex,  "PromotionActivity/onRestart");
	}
    }

    /**
     * Resets paging before anything else so the request that follows asks for page 1; with no
     * adapter yet it retries the first-load path instead of appending.
     */
    public void reloadData()
    {
	try{

	    Toast.makeText(this, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();

	    setDefaultDataAfterNewLoadData();

	    if (mSwipeRefreshLayout != null)
		mSwipeRefreshLayout.setRefreshing(true);

	    forceAdapterToRefresh();

	    if (mPromotionAdapter == null) {
		setProdutsToList(mProductFilter);
		return;
	    }

	    mPromotionAdapter.clearDataList();

	    setNextProdutsToList(mProductFilter);

	}catch (Exception ex){
	    errorLogging(ex,  "PromotionActivity/reloadData");
	}
    }

    public void reloadThisActivity()
    {
	super.reloadThisActivity(this);
    }

    /**
     * First-load path: the callback fills RespAllDataList, builds the grid once data arrives and
     * advances the page; an empty response leaves the adapter null so a later reload or filter
     * change tries this path again.
     */
    private void setProdutsToList(ProductFilter mProductFilter1)
    {
	try{
	    getApiDataFromServer(mProductFilter1, new ICallBackAll<ArrayList<ResponsAllClass>>()
	    {
		@Override
		public void callback(ArrayList<ResponsAllClass> data){

		    if (RespAllDataList == null)
			RespAllDataList = new ArrayList<>();

		    // The list from getApiDataFromServer is already sorted, and it goes through
		    // Helper.SortShowData once more before being mirrored here.
		    RespAllDataList.addAll(Helper.SortShowData(data));

		    try
		    {
			iniShoppingList();
		    }
		    catch (Exception ex)
		    {
			Toast.makeText(PromotionActivity.this, "iniShoppingList/Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
			errorLogging(ex,  "PromotionActivity/setProdutsToList/iniShoppingList");
		    }

		    try
		    {
			int orientation = getResources().getConfiguration().orientation;

			// Column count depends on the display setting: super compact uses width 130 with at
			// least 3 columns, compact uses 130 with at least 2, and normal uses 155 with no
			// minimum, so a result of 2 in super compact becomes 3.
			int NrOfColumns;

			if (UserSettingsObj.getSuperCompactSymbol(PromotionActivity.this))
			{
			    NrOfColumns = Helper.CalculateNrOfColumns(getApplicationContext(), 130);
			    if (NrOfColumns < 3)
				NrOfColumns = 3;
			}
			else
			{
			    if (UserSettingsObj.getCompactSymbol(PromotionActivity.this))
			    {
				NrOfColumns = Helper.CalculateNrOfColumns(getApplicationContext(), 130);
				if (NrOfColumns < 2)
				    NrOfColumns = 2;
			    }
			    else
			    {
				NrOfColumns = Helper.CalculateNrOfColumns(getApplicationContext(), 155);
			    }
			}


			if (data.size() > 0)
			{
			    // The adapter is created once, with the first page's list; later pages reach it
			    // through RefreshSampleAdapter.
			    if (mPromotionAdapter == null){
				mPromotionAdapter = new PromotionAdapter(data, PromotionActivity.this);
			    }
			    // The span lookup reads RespAllDataList at call time, so it follows items appended
			    // later without being rebuilt.
			    if (mGridLayoutManager == null)
			    {
				mGridLayoutManager = new GridLayoutManager(PromotionActivity.this, NrOfColumns);

				mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
				{
				    @Override
				    public int getSpanSize(int position)
				    {
					try{
					    ResponsAllClass rac =null;
					    try{
						rac = RespAllDataList.get(position);
					    }
					    catch (Exception ex)
					    {
						Log.e("PromotionActivity","setProdutsToList(): " + ex.getMessage());
					    }

					    // HGS items span two columns only in normal mode. If the lookup failed,
					    // rac is null and the dereference throws; the outer catch then returns a
					    // span of 1.
					    if (rac.HGS && !UserSettingsObj.getCompactSymbol(PromotionActivity.this) && !UserSettingsObj.getSuperCompactSymbol(PromotionActivity.this)){
						return 2;
					    }else
						return 1;

					}catch(Exception ex){

					    Log.e("PromotionActivity",  "Grosse ERROR: / Position: " + position + "/ Message: " + ex.getMessage());

					    errorLogging(ex,  "PromotionActivity/setProdutsToList/mGridLayoutManager");

					    return 1;
					}
				    }
				});
			    }
			    else
			    {
				Toast toast = Toast.makeText(PromotionActivity.this, "Error: dataList = 0", Toast.LENGTH_SHORT);
				toast.show();
			    }

			    // The recycler view is wired only once; later calls keep the existing layout
			    // manager and adapter.
			    if (mRecyclerView == null)
			    {
				mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
				mRecyclerView.setLayoutManager(mGridLayoutManager);
				mRecyclerView.addItemDecoration(new DividerItemDecoration(1));
				mRecyclerView.setAdapter(mPromotionAdapter);
			    }
			    // further pages use the filter currently set on the activity
			    mScrollListener = new EndlessRecyclerOnScrollListener()
			    {
				@Override
				public void onLoadMore(int current_page, int totalItemsCount)
				{
				    setNextProdutsToList(mProductFilter);

				}
			    };

			    mRecyclerView.addOnScrollListener(mScrollListener);
			    // The first page has been shown, so the next request asks for page 2.
			    mCurrentPage++;

			    if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
			}
			else
			{
			    if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);

			    Toast toast = Toast.makeText(PromotionActivity.this, "Error: data = null", Toast.LENGTH_SHORT);
			    toast.show();
			}
		    }
		    catch (Exception e)
		    {
			if (mSwipeRefreshLayout != null)
			    mSwipeRefreshLayout.setRefreshing(false);

			Toast.makeText(PromotionActivity.this, "mGridLayoutManager/Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			errorLogging(e,  "PromotionActivity/setProdutsToList_1");
		    }
		}
	    });
	}catch (Exception e){
	    errorLogging(e,  "PromotionActivity/setProdutsToList");
	}
    }

    /**
     * Append path for scrolling, reloads and filter changes; it relies on the adapter created by
     * setProdutsToList, and with a null adapter the call on it throws and is logged.
     */
    private void setNextProdutsToList(ProductFilter mProductFilter1)
    {
	try
	{
	    if (mSwipeRefreshLayout != null)
		mSwipeRefreshLayout.setRefreshing(true);

	    getApiDataFromServer(mProductFilter1, new ICallBackAll<ArrayList<ResponsAllClass>>()
	    {
		@Override
		public void callback(ArrayList<ResponsAllClass> data)
		{
		    try
		    {
			if (data.size() > 0)
			{
			    if (RespAllDataList == null)
				RespAllDataList = new ArrayList<ResponsAllClass>();

			    RespAllDataList.addAll(data);

			    // New items go to the adapter and to RespAllDataList in the same order, which
			    // keeps span lookups by position in step with what is shown.
			    mPromotionAdapter.RefreshSampleAdapter(data);

			    mPromotionAdapter.notifyDataSetChanged();

			    mCurrentPage++;
			}

			// The spinner stops on every response, an empty page included.
			if (mSwipeRefreshLayout != null)
			    mSwipeRefreshLayout.setRefreshing(false);

		    }catch (Exception e){
			errorLogging(e,  "PromotionActivity/setNextProdutsToList_2");
		    }

		    try
		    {
			// Runs after every response, an empty page included, and its failure is caught
			// separately so it cannot undo the list update above.
			setLocationInfo();
		    }
		    catch (Exception ex)
		    {
			errorLogging(ex,  "PromotionActivity/setNextProdutsToList_1");
			String st = "GetApiData()/setLocationData(): " + ex.getMessage();
			Log.e("PromotionActivity", st);
		    }



		}
	    });
	}
	catch (Exception ex)
	{
	    errorLogging(ex,  "PromotionActivity/setNextProdutsToList");
	}
    }

    /**
     * Cancels any request still held in mHttpsServiceCheck, then sends a new one. If parsing the
     * response throws, the error is only logged and callBack is never invoked, so neither the list
     * nor the spinner is updated.
     */
    private void getApiDataFromServer(ProductFilter pf, final ICallBackAll<ArrayList<ResponsAllClass>> callBack)
    {
	try{
	    cancelDownloadApiData();

	    mCallbackCheck = new DownloadCallback<String>()
	    {

		@Override
		public void updateFromDownload(String result)
		{
		    try{
			GsonRequest<ResponsAllClass> gs = new GsonRequest<>(PromotionActivity.this);

			callBack.callback(Helper.SortShowData(gs.GetGsonListRequest(result, new ResponsAllClass(), new TypeToken<ArrayList<ResponsAllClass>>()
			{
			}.getType())));
		    }
		    catch (Exception e)
		    {
			String st = e.getMessage();
			Log.e("ShopL/loadSearchStore", st);
		    }
		}

		@Override
		public void onProgressUpdate(int progressCode, int percentComplete)
		{

		}

		@Override
		public NetworkInfo getActiveNetworkInfo()
		{
		    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		    return networkInfo;
		}

		@Override
		public void finishDownloading()
		{

		}
	    };

	    mHttpsServiceCheck = new HttpsService(this, mCallbackCheck, true);

	    // The page number is read from mCurrentPage at the moment of the call, so a reset must
	    // happen before this runs.
	    mHttpsServiceCheck.execute(serviceParameterGet(mCurrentPage, pf));

	}catch (Exception ex){
	    errorLogging(ex,  "PromotionActivity/getApiDataFromServer");
	}
    }

    /**
     * Builds a GET request to OffersEndlessScroll from the location, distance and filter flags. If
     * any step throws, the error is logged and the partly filled parameters are still returned.
     */
    private HttpsServiceParameter serviceParameterGet(int currentPage, ProductFilter pf)
    {
	HttpsServiceParameter httpsp = new HttpsServiceParameter();
	try
	{
	    httpsp.PostRequestMethod = false;
	    httpsp.Url = AppObject.MAIN_API_URL() + "OffersEndlessScroll";
	    httpsp.ParameterList.put("page", currentPage);
	    httpsp.ParameterList.put("isTopAdvertising", false);
	    httpsp.ParameterList.put("latitude", AppObject.Instance().getLatitude());
	    httpsp.ParameterList.put("longitude", AppObject.Instance().getLongitude());
	    // The distance is multiplied by 1000 before sending, so a distance of 5 is sent as 5000.
	    httpsp.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);

	    // searchTerm is only added for a non-empty search text; a null ProductSuche throws here
	    // and lands in the catch.
	    if (pf.ProductSuche.equals("") != true)
		httpsp.ParameterList.put("searchTerm", pf.ProductSuche);

	    httpsp.ParameterList.put("sealsOnly", pf.NurPicks);
	    httpsp.ParameterList.put("mCouponOnly", pf.NurCoupons);
	    httpsp.ParameterList.put("mAdditionOnly", pf.NurZugabe);
	    httpsp.ParameterList.put("favouriteStoresOnly", pf.NurFavoritenmaerkte);
	    httpsp.ParameterList.put("favouriteProductsOnly", pf.NurFavoritenprodukte);

	    httpsp.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());

	    String st = Helper.getPath(httpsp);
	    Log.e("Path:", st);
	}
	catch (Exception e)
	{
	    errorLogging(e,  "PromotionActivity/serviceParameterGet");
	}
	return httpsp;
    }


    /**
     * The page and list are reset before the listener call, so they still take effect when
     * mScrollListener is still null and that call throws.
     */
    private void setDefaultDataAfterNewLoadData(){
	try{

	    this.mCurrentPage = 1;
	    if (this.RespAllDataList != null)
		this.RespAllDataList.clear();

	    this.mScrollListener.setDefaultparameter();

	}catch(Exception ex){
	    errorLogging(ex,  "PromotionActivity/setDefaultDataAfterNewLoadData");
	}

    }

    /**
     * Detaching and reattaching the adapter and layout manager makes the recycler view drop its
     * laid-out cells and bind them again; before the first load this does nothing.
     */
    public void forceAdapterToRefresh(){
	try{
	    if (mRecyclerView == null || mPromotionAdapter == null)
		return;

	    mRecyclerView.setAdapter(null);
	    mRecyclerView.setLayoutManager(null);
	    mRecyclerView.setAdapter(mPromotionAdapter);
	    mRecyclerView.setLayoutManager(mGridLayoutManager);

	    mPromotionAdapter.notifyDataSetChanged();

	}catch (Exception ex){
	    errorLogging(ex,  "PromotionActivity/forceAdapterToRefresh");
	}

    }

    @Override
    public void cancelDownloadApiData(){
	if (mHttpsServiceCheck != null){
	    mHttpsServiceCheck.cancel(true);
	}
    }

    @Override
    public void onBackPressed()
    {
	super.onBackPressed();
    }


    @Override
    public void updateFromDownload(Object result)
    {

    }

    @Override
    public NetworkInfo getActiveNetworkInfo()
    {
	// Same lookup as in the anonymous callback of getApiDataFromServer, but it uses the activity
	// context rather than the application context.
	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	return networkInfo;
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete)
    {
	try{

	    // Codes -1 to 3 each show a toast; any other code shows nothing.
	    switch (progressCode)
	    {
		// You can add UI behavior for progress updates here.
		case -1:
		    Toast.makeText(PromotionActivity.this, "Progress.ERROR", Toast.LENGTH_SHORT).show();
		    break;
		case 0:
		    Toast.makeText(PromotionActivity.this, "Progress.CONNECT_SUCCESS", Toast.LENGTH_SHORT).show();
		    break;
		case 1:
		    Toast.makeText(PromotionActivity.this, "Progress.GET_INPUT_STREAM_SUCCESS", Toast.LENGTH_SHORT).show();
		    break;
		case 2:
		    Toast.makeText(PromotionActivity.this, "Progress.PROCESS_INPUT_STREAM_IN_PROGRESS", Toast.LENGTH_SHORT).show();
		    break;
		case 3:
		    Toast.makeText(PromotionActivity.this, "Progress.PROCESS_INPUT_STREAM_SUCCESS", Toast.LENGTH_SHORT).show();
		    break;
	    }

	}catch (Exception ex){
	    errorLogging(ex,  "PromotionActivity/onProgressUpdate");
	}
    }

    @Override
    public void finishDownloading()
    {
	mDownloading = false;
    }
}
