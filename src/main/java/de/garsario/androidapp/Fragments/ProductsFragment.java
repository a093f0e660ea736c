/*
 * Shows a paged, endlessly scrolling grid of offers that loads pages from the API and adds each
 * one to a growing list. A load starts 1.5 seconds after the activity is created, on
 * pull-to-refresh and whenever the scroll listener asks for more. GetApiData picks a GET request
 * without a filter or a POST request with the saved or given filter. Its callback sorts and
 * appends the page, then advances mPage. Failed responses are retried on the main-thread handler,
 * and onDestroy clears pending retries and cancels the running download.
 */
package de.garsario.androidapp.Fragments;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import de.garsario.androidapp.Adapters.Top.TopPageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.AppRater.AppRater;
import de.garsario.androidapp.BaseActivity;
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
import de.garsario.androidapp.ShoppingList;
import de.garsario.androidapp.databinding.FragmentProductsBinding;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductsFragment extends Fragment {
    //region REgion Section
    private static final String STATE_LIST = "mListe";
    /**
     * Bundle key for the list of every page loaded so far, saved alongside the current page list.
     */
    private static final String STATE_LIST_All_DATA = "mListeAllData";
    private static final String STATE_PAGE = "mPage";
    public  static final  String TAG = "ProductsFragment";
    private static final String URL_KEY = "UrlKey";
    /**
     * Items of the page most recently received. After a successful response it is appended to
     * RespAllDataList.
     */
    private ArrayList<ResponsAllClass> RespAllPageList;
    /**
     * All items loaded since the last reset, in load order. getSpanSize indexes it by adapter
     * position to pick item widths.
     */
    private ArrayList<ResponsAllClass> RespAllDataList;
    private DownloadCallback mCallback;
    private HttpsService mHttpsService;
    private List<String> mStringList;
    public  FragmentProductsBinding binding;
    private TopPageAdapter mTopPageAdapter;
    /**
     * Static, so it is shared by all instances. It is reassigned in onCreateView and
     * onActivityCreated, and every toast, service call and log uses it.
     */
    protected static FragmentActivity mFragmentActivity;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Filter used by the latest request. Retries and scroll-triggered loads reuse it, so they keep
     * the same GET or POST form.
     */
    private TopFilterClass mTopFilterClass=null;
    private int mLoadedItems =0;
    /**
     * Next page to request, starting at 1. Each successful response increments it, so the next
     * load asks for the following page.
     */
    private int mPage=1;
    private  String mError="";
    private String ErrorTag = "ProductsFragment";
    private  Map<String, Boolean> savedList = null;
    private  Gson gson=null;
    /**
     * Bound to the main looper so that delayed loads and retries run on the UI thread. onDestroy
     * removes them all at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    int mLoadCount = 0;    //number of retries after a failed download
    //endregion
    //region Public Section
    public static ProductsFragment getInstance(FragmentManager fm) {
        // Reuses a fragment the manager already holds under TAG, so callers must add it with TAG
        // for it to be found again.
        ProductsFragment fragment = (ProductsFragment) fm.findFragmentByTag(TAG);
        return (fragment == null ? new ProductsFragment() : fragment);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentActivity = (FragmentActivity) getActivity();
        try {
            // The refresh layout is looked up in the activity's view tree, not through the
            // binding. If the layout is absent, pull-to-refresh is simply not wired.
            swipeContainer = mFragmentActivity.findViewById(R.id.swipeContainer);
            if (swipeContainer != null) {
                swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if(swipeContainer!=null)
                            swipeContainer.setRefreshing(true);
                        reloadFragment();
                    }
                });
                // Configure the refreshing colors
                swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
            }

            // Starts the first load, which addDataToList delays by 1500 ms.
            addDataToList();
        } catch (Exception ex) {
            Helper.errorLogging(ex, TAG + "/onActivityCreated", mFragmentActivity);
        }
        //Piwik
        Application mApplication = (Application) mFragmentActivity.getApplication();
        // Reports a screen view for the offers screen to the analytics helper on each activity
        // creation.
        PiwikClass.Screen(mApplication,"TOP_Angebote","TOP_Angebote");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement DownloadCallback, or the cast throws ClassCastException.
        // GetApiData later replaces this field with its own callback.
        mCallback = (DownloadCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        // Removes the pending 1500 ms initial load and any 5000 ms retry, so no load starts after
        // the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        cancelDownloadApiData();
        super.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists and the page number are saved so that onCreate can restore them after
        // recreation, such as a rotation.
        outState.putSerializable(STATE_LIST, RespAllPageList);
        outState.putSerializable(STATE_LIST_All_DATA, RespAllDataList);
        outState.putInt(STATE_PAGE, mPage);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                RespAllPageList = (ArrayList<ResponsAllClass>) savedInstanceState.getSerializable(STATE_LIST);
                RespAllDataList = (ArrayList<ResponsAllClass>) savedInstanceState.getSerializable(STATE_LIST_All_DATA);
                // Falls back to page 1 when the bundle has no saved page.
                mPage = savedInstanceState.getInt(STATE_PAGE, 1);
            } catch (Exception ex) {
                Log.e("ProdFrag/onCreate"+this.ErrorTag,ex.getMessage());
                Helper.errorLogging(ex, TAG + "/onCreate", mFragmentActivity);
            }
        }
    }
    protected void addDataToList() {
        try {
            // Uses the shared main-thread handler so that onDestroy can remove this delayed call.
            final Handler handler = mHandler;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GetApiData(mTopFilterClass);
                }
            }, 1500);
        } catch (Exception ex) {
            Helper.errorLogging(ex, TAG + "/addDataToList", mFragmentActivity);
        }
    }

    public void reloadFragment() {
        try {
            // Resetting first sets mPage to 1 and empties both lists, so the following load starts
            // from the first page instead of appending.
            setDefaultDataAfterNewLoadData();
            if(swipeContainer!=null)
                swipeContainer.setRefreshing(true);
            forceAdapterToRefresh();
            addDataToList();
        } catch (Exception ex) {
            Log.e("ProductsFragment", "reloadFragment(): " + ex.getMessage());
            Helper.errorLogging(ex, TAG + "/reloadFragment", mFragmentActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentActivity = getActivity();
        // Inflate the layout xml
        binding = DataBindingUtil.inflate(inflater,R.layout.fragment_products, container, false);
        try {
            AppRater.app_launched(mFragmentActivity);
        } catch (Exception ex) {
            Log.e("ProductsFragment", "onCreateView(): " + ex.getMessage());
        }
        try {
            int nr = 0;
            // Three layouts: super compact and compact both pass 130 to the column helper, with at
            // least 3 and at least 2 columns. Normal mode passes 155 with no minimum. For example,
            // a result of 2 in super-compact mode is raised to 3.
            int orientiation = getResources().getConfiguration().orientation;
            if (UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
                nr = Helper.CalculateNrOfColumns(getContext(), 130);
                if (nr < 3) nr = 3;
            } else if (UserSettingsObj.getCompactSymbol(mFragmentActivity)) {
                nr = Helper.CalculateNrOfColumns(getContext(), 130);
                if (nr < 2) nr = 2;
            } else
                nr = Helper.CalculateNrOfColumns(getContext(), 155);

            mGridLayoutManager = new GridLayoutManager(getActivity(), nr);
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Default width of one column. Any exception below, such as a position with no
                    // entry in RespAllDataList, also ends at 1.
                    int nr = 1;
                    try {
                        ResponsAllClass ResObj = null;
                        try {
                            ResObj = RespAllDataList.get(position);
                        } catch (Exception ex) {
                            Log.e("ProdFrag/onCreateView"+ErrorTag,ex.getMessage());
                        }
                      
                        try {
                            if (ResObj.PFN.length() <= 10)
                                ResObj.PFN.substring(0, 9);
                            else {
                                String Name = ResObj.PFN;
                            }
                        } catch (Exception ex) {
                            Log.e("Obj ERROR: ", " / Position: " + position + "/ Message: " + ex.getMessage());
                        }
                        // An item with HGS set takes two columns, but only in normal mode. In
                        // either compact mode every item takes one column.
                        if ((ResObj.HGS) && !UserSettingsObj.getCompactSymbol(mFragmentActivity) && !UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
                            nr = 2;
                        } else
                            nr = 1;
                    } catch (Exception ex) {
                        Log.e("Grosse ERROR: ", " / Position: " + position + "/ Message: " + ex.getMessage());
                        nr = 1;
                    }

                    return nr;
                }
            });
            binding.recyclerView.setLayoutManager(mGridLayoutManager);
            binding.recyclerView.addItemDecoration(new DividerItemDecoration(1));
            mStringList = new ArrayList<>();
            // Restored state decides the adapter's list: the page list when no accumulated list
            // exists, the accumulated list when it exists.
            if (RespAllDataList == null)   //first Loading RespAllDataList == null  then RespAllPageList has value
                mTopPageAdapter = new TopPageAdapter(RespAllPageList, getActivity());
            if (RespAllDataList != null)
                mTopPageAdapter = new TopPageAdapter(RespAllDataList, getActivity());
            binding.recyclerView.setAdapter(mTopPageAdapter);
            // Each time the listener asks for more, the next page (mPage) is loaded with the
            // current filter, after a short loading toast.
            mScrollListener = new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int currentPage, int totalItemsCount) {
                    Toast.makeText(mFragmentActivity, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
                    GetApiData(mTopFilterClass);
                }
            };
            binding.recyclerView.addOnScrollListener(mScrollListener);
        } catch (Exception ex) {
            Helper.errorLogging(ex, TAG + "/onCreateView", mFragmentActivity);
        }
        return binding.getRoot();
    }
    /**
     * Builds the unfiltered GET request. The distance is multiplied by 1000, so a distance of 5 is
     * sent as perimeter 5000, together with the user's coordinates and the next page number.
     */
    private HttpsServiceParameter serviceParameterGet()
    {
        HttpsServiceParameter param = new HttpsServiceParameter();
        param.PostRequestMethod =  false;
        param.Url = AppObject.MAIN_API_URL() + "OffersEndlessScroll";
        param.ParameterList.put("perimeter",AppObject.Instance().getDistance() * 1000);
        param.ParameterList.put("latitude",AppObject.Instance().getLatitude() );
        param.ParameterList.put("longitude",AppObject.Instance().getLongitude() );
        param.ParameterList.put("page",mPage);
        param.ParameterList.put("sealsOnly", true);

        param.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
        return param;
    }
    /**
     * Same request as the GET form, but sent as POST with "str"-prefixed keys and an optional
     * filter.
     */
    private HttpsServiceParameter serviceParameterPOST(TopFilterClass topFilterClass)
    {
        HttpsServiceParameter param = new HttpsServiceParameter();
        param.PostRequestMethod =  true;
        param.Url = AppObject.MAIN_API_URL() + "OffersEndlessScrollPost";

        param.ParameterList.put("strPerimeter",AppObject.Instance().getDistance() * 1000);
        param.ParameterList.put("strLatitude",AppObject.Instance().getLatitude() );
        param.ParameterList.put("strLongitude",AppObject.Instance().getLongitude() );
        param.ParameterList.put("strPage",mPage);
        param.ParameterList.put("sealsOnly", true);
        String url = Helper.createFilterString(topFilterClass.Filter);
        // The filter and its positive/negative flag are sent only when the helper builds a
        // non-empty filter string from topFilterClass.Filter. Otherwise the POST carries just
        // location and page.
        if(!url.equals("")) {
            param.ParameterList.put("filter", url);
            param.ParameterList.put("isPosFilter", topFilterClass.isFilterPositiv);
        }
        param.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
        Helper.getPath(param);
        return param;
    }
    /**
     * Resets the loaded data and loads again starting at the given page.
     * @param filter
     * @param page
     */
    public void GetApiData(TopFilterClass filter,int page)
    {
        // Reset must come before setting the page, because the reset puts mPage back to 1 and
        // would overwrite the requested page.
        setDefaultDataAfterNewLoadData();
        mPage = page;
        forceAdapterToRefresh();
        GetApiData(filter);
    }

    public  void GetApiData(TopFilterClass filter)
    {
        try{
        if(swipeContainer!=null)
            swipeContainer.setRefreshing(true);

        // Cancels any running download so that two responses cannot append pages at the same time.
        cancelDownloadApiData();
        if(filter == null)
        {
            // With no filter given, the filter saved by the store filter dialog is read and
            // deserialized. An empty stored string leaves the filter null.
            String jsonString = SaveData.GetInstance(mFragmentActivity.getApplicationContext()).Read(UserStoreFilterDialog.FILTER_NAME);
            if(!jsonString.equals(""))
            {
                if(gson==null)
                    gson = new Gson();

                Type type = new TypeToken<TopFilterClass>() {}.getType();
                filter = gson.fromJson(jsonString,type);
            }
        }
        // A filter with no entries counts as no filter, which selects the GET request below.
        if(filter!=null&&filter.Filter.size()==0)
            filter = null;
        this.mTopFilterClass = filter;

        // Replaces any callback set in onAttach, so download results for this fragment are handled
        // here rather than by the host activity.
        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                // A null result or one containing "Error Code" counts as a failure and is retried
                // while mLoadCount is at most 7; the next failure gives up with a toast. Each retry
                // asks for the same page again five seconds later.
                if(result==null || result.toString().contains("Error Code")) {
                    if (mLoadCount >= 8) {
                        mLoadCount = 0;
                        Toast.makeText(mFragmentActivity, getResources().getString(R.string.info_no_server_response), Toast.LENGTH_SHORT).show();
                    } else {
                        mLoadCount++;
                        // The first retry is silent. From the second on, a toast shows the retry
                        // count before the reload text, for example "2" followed by the string.
                        if (mLoadCount > 1)
                            Toast.makeText(mFragmentActivity, mLoadCount + getResources().getString(R.string.info_reloaded_data), Toast.LENGTH_SHORT).show();
                        final Handler handler = mHandler;
                        // The retry reads mTopFilterClass when it runs and does not change mPage,
                        // so the same page with the same filter is requested again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GetApiData(mTopFilterClass);
                            }
                        }, 5000);
                    }
                }
                else
                {
                    // A success resets the retry count, so later failures get the full number of
                    // retries again.
                    mLoadCount = 0;
                        try {
                            GsonRequest<ResponsAllClass> gson = new GsonRequest<>(mFragmentActivity);
                            // Parses the JSON array into offers and passes it through
                            // Helper.SortShowData before it is used as the current page.
                            RespAllPageList = Helper.SortShowData(gson.GetGsonListRequest(result.toString(), new ResponsAllClass(), new TypeToken<ArrayList<ResponsAllClass>>() {}.getType()));
                        }
                        catch (Exception ex)
                        {
                            Log.e("ProdFrag/GetApiData"+ErrorTag,ex.getMessage());
                        }
                        if (RespAllDataList == null) {
                            RespAllDataList = new ArrayList<ResponsAllClass>();
                        }
                        // A null page becomes an empty list, so the addAll and adapter refresh
                        // below still work.
                        if(RespAllPageList==null)
                            RespAllPageList = new ArrayList<ResponsAllClass>();
                        // Appends the new page to the accumulated list that getSpanSize reads,
                        // keeping span lookups in step with adapter positions.
                        RespAllDataList.addAll(RespAllPageList);
                        mTopPageAdapter.RefreshSampleAdapter(RespAllPageList);
                        mTopPageAdapter.notifyDataSetChanged();
                        // Advances the page only after a successful response, so a failure or
                        // retry never skips a page.
                        mPage++;

                        try {
                            if ((BaseActivity) mFragmentActivity instanceof BaseActivity) {
                                // If the activity holds a non-empty email parameter, the
                                // registration dialog is opened after the data arrives. Any
                                // exception here is ignored.
                                if (!((BaseActivity) mFragmentActivity).mEmailParameter.equals(""))
                                    ((BaseActivity) mFragmentActivity).startRegistrierungsDialog();
                            }
                        } catch (Exception ex) {

                        }
                        // Asks the host to refresh its location info. If the activity is not a
                        // ShoppingList, the ClassCastException is swallowed and nothing happens.
                        try {
                            ((ShoppingList) mFragmentActivity).setLocationInfo();
                        } catch (Exception ex) {

                        }
                    }

            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public void finishDownloading() {
                // Stops the pull-to-refresh spinner when the download ends, whatever the result.
                if(swipeContainer!=null)
                    swipeContainer.setRefreshing(false);
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Gives the download service the device's current active network, which may be
                // null when there is no connection.
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }
        };

        // Both branches create a fresh service with the same callback. Only the request differs:
        // GET without a filter, POST with one.
        if(mTopFilterClass==null) {
            mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
            mHttpsService.execute(serviceParameterGet());
        }
        else
        {
            mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
            mHttpsService.execute(serviceParameterPOST(mTopFilterClass));
        }
    }
    catch (Exception ex)
    {
        Helper.errorLogging(ex, TAG + "/GetApiData", mFragmentActivity);
    }
    }

    public void cancelDownloadApiData(){
        // Does nothing before the first load, when no service exists yet.
        if(mHttpsService!=null)
            mHttpsService.cancel(true);
    }
    //endregion

    //region Private Section
    private void setLocationData() {
        try {
            TextView textView = getActivity().findViewById(R.id.tvCity);
            // Joins postal code, city and state with single spaces into one line for the tvCity
            // view.
            String locationText =
                    AppObject.Instance().getUserLocationObj().PostalCode + " " +
                            AppObject.Instance().getUserLocationObj().City + " " +
                            AppObject.Instance().getUserLocationObj().State;
            textView.setText(locationText);
        } catch (Exception ex) {
            Helper.errorLogging(ex, TAG + "/setLocationData", mFragmentActivity);
        }
    }

    private void setDefaultDataAfterNewLoadData() { //setzt alle wichtigen daten wieder auf anfang um neu laden zu können
        try {
            // Back to page 1, so the next request starts the list over.
            this.mPage=1;
            // The lists are cleared in place, not replaced, so any holder of these same list
            // objects sees them empty.
            if(RespAllPageList!=null)
                RespAllPageList.clear();
            if(RespAllDataList!=null)
                RespAllDataList.clear();
            if(mTopPageAdapter!=null)
                mTopPageAdapter.clearListData();
            // Resets the scroll listener's own paging counters, so loading more can trigger again
            // from the top. Before onCreateView this listener is null and the exception is logged.
            mScrollListener.setDefaultparameter();
        }
        catch (Exception ex)
        {
            Helper.errorLogging(ex, TAG + "/setDefaultDataAfterNewLoadData", mFragmentActivity);
        }
    }

    public void forceAdapterToRefresh() {
        try {
            if (binding.recyclerView != null && mTopPageAdapter != null) {
                // to force recyclerview to redraw
                binding.recyclerView.setAdapter(null);
                binding.recyclerView.setLayoutManager(null);
                binding.recyclerView.setAdapter(mTopPageAdapter);
                binding.recyclerView.setLayoutManager(mGridLayoutManager);
                mTopPageAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Helper.errorLogging(ex, TAG + "/forceAdapterToRefresh", mFragmentActivity);
        }
    }
    //endregion
}
