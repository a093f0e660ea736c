/*
 * Shows a pull-to-refresh, endlessly scrolling list of stores that it fetches page by page from
 * the StoresEndlessScroll endpoint. Every fetch goes through getApiDataFromServer. That method
 * stops the previous request, sends a GET built by serviceParameterGet from mCurrentPage, the
 * location, the perimeter and the sort key, parses the JSON into QuickStore objects, orders them
 * with sortList and then sortFavorits, and hands them to a callback. setStoresToList handles the
 * first page and builds the adapter, layout manager and RecyclerView once; setNextStoresToList
 * passes later pages to that adapter. mCurrentPage rises after each non-empty page and goes back
 * to 1 before every full reload, sort change or restart.
 */
package de.garsario.androidapp.PrimalActivities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Stores.StoresAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.BaseActivity;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * As a DownloadCallback the activity only answers network lookups, shows progress toasts and
 * handles finishDownloading; page data arrives through the separate callback built in
 * getApiDataFromServer.
 */
public class StoresActivity extends BaseActivity implements DownloadCallback, IReloadActivityData {

    /**
     * Replaced on every non-empty first load; its onLoadMore ignores both arguments and fetches
     * the next page from mCurrentPage and mSortSetting.
     */
    private EndlessRecyclerOnScrollListener mScrollListener;
    private StoresAdapter mStoresAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Collects each page received by setStoresToList across calls and is never cleared here; pages
     * from setNextStoresToList are not added to it.
     */
    private ArrayList<QuickStore> QuickStoreDataList;
    private DownloadCallback mCallbackCheck;

    /**
     * Holds the most recent request, so cancelDownloadApiData can stop it before
     * getApiDataFromServer starts a new one.
     */
    private HttpsService mHttpsServiceCheck;
    private boolean mDownloading = false;
    /**
     * One-based number of the next page to request, sent as the page parameter.
     */
    private int mCurrentPage = 1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Changed only by setFilterData; every fetch and the scroll listener read it.
     */
    private AppEnum.StoreSortSetting mSortSetting;

    /**
     * mStoresAdapter stays null until a non-empty first page arrives, and pageReload uses that to
     * tell a first load from a reload.
     */
    public StoresActivity() {
        super();
        mStoresAdapter = null;
        mSortSetting = AppEnum.StoreSortSetting.favoriten;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            //--------------------------------------------------------------------------------------------------------------------------------------
//          send layout to BaseActivity
//          --------------------------------------------------------------------------------------------------------------------------------------
            if (savedInstanceState == null) {
                // Without saved state the intent extras are used, or an empty bundle when there
                // are none, so the layout id below always has a bundle to go into.
                savedInstanceState = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            }
            // The layout id is passed to BaseActivity in the bundle under myActivitiID, so it has
            // to be put in before super.onCreate runs.
            savedInstanceState.putInt("myActivitiID", R.layout.activity_stores);
            super.onCreate(savedInstanceState);
            ActivityName = "StoresActivity";
            //--------------------------------------------------------------------------------------------------------------------------------------
//          set content layout
//          --------------------------------------------------------------------------------------------------------------------------------------
            RelativeLayout relativeLayout = findViewById(R.id.StoresContainerId);
            LayoutInflater vi = getLayoutInflater();
            View v = vi.inflate(R.layout.content_stores, null);
            relativeLayout.addView(v);
            //--------------------------------------------------------------------------------------------------------------------------------------
//          set swipeRefreshLayout
//          --------------------------------------------------------------------------------------------------------------------------------------
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
            // A pull-down runs reloadData, which starts again from page 1 with the current sort
            // setting.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadData();
                }
            });
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // The spinner is shown before the first fetch. The callback in setStoresToList hides
            // it on both empty and non-empty pages, but it stays on if parsing fails, because the
            // callback is then never called.
            mSwipeRefreshLayout.setRefreshing(true);
            setStoresToList(mSortSetting);
            getSupportActionBar().setTitle(getResources().getString(R.string.page_stores));
            reloadThisActivity();
        } catch (Exception ex) {
            errorLogging(ex, "StoresActivity/onCreate");
        }
    }

    /**
     * Resets paging, refreshes the attached views, shows a loading toast and hands over to
     * pageReload, which resets and refreshes again before clearing the adapter and refetching.
     */
    @Override
    public void reloadData() {
        try {
            setDefaultDataAfterNewLoadData();
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(true);
            forceAdapterToRefresh();
            Toast.makeText(StoresActivity.this, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
            pageReload();
        } catch (Exception ex) {
            errorLogging(ex, "StoresActivity/reloadData");
        }
    }

    public void reloadThisActivity() {
        super.reloadThisActivity(this);
    }

    private void setStoresToList(final AppEnum.StoreSortSetting sortSetting) {
        try {
            getApiDataFromServer(sortSetting, new ICallBackAll<ArrayList<QuickStore>>() {
                @Override
                public void callback(ArrayList<QuickStore> dataList) {
                    // Each page is appended, so repeated first loads keep growing
                    // QuickStoreDataList.
                    if (QuickStoreDataList == null)
                        QuickStoreDataList = new ArrayList<>();
                    QuickStoreDataList.addAll(dataList);
                    try {
                        iniShoppingList();
                    } catch (Exception ex2) {
                        Toast.makeText(StoresActivity.this, "iniShoppingList/Error:" + ex2.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    try {
                        // Views are built only when the page has stores. An empty first page
                        // leaves mStoresAdapter null, so a later pageReload retries this first
                        // load.
                        if (dataList.size() > 0) {
                            // The adapter takes this page only when it is created; if an adapter
                            // already exists, this page is not handed to it here.
                            if (mStoresAdapter == null)
                                mStoresAdapter = new StoresAdapter(dataList, StoresActivity.this);
                            if (mLinearLayoutManager == null) {
                                mLinearLayoutManager = new LinearLayoutManager(StoresActivity.this);
                                mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            } else
                                Toast.makeText(StoresActivity.this, "Error: dataList = 0", Toast.LENGTH_SHORT).show();
                            if (mRecyclerView == null) {
                                mRecyclerView = findViewById(R.id.recycler_view);
                                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                                mRecyclerView.addItemDecoration(new DividerItemDecoration(StoresActivity.this, DividerItemDecoration.VERTICAL));
                                mRecyclerView.setAdapter(mStoresAdapter);
                            }
                            // A new listener is added on every non-empty first load. When the list
                            // nears its end it fetches the next page with the current
                            // mSortSetting.
                            mScrollListener = new EndlessRecyclerOnScrollListener() {
                                @Override
                                public void onLoadMore(int current_page, int skip) {
                                    setNextStoresToList(mSortSetting);
                                }
                            };
                            mRecyclerView.addOnScrollListener(mScrollListener);
                            // Page 1 is now shown, so the next request asks for page 2.
                            mCurrentPage++;
                            if (mSwipeRefreshLayout != null)
                                mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            if (mSwipeRefreshLayout != null)
                                mSwipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(StoresActivity.this, "Error: data = null", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex3) {
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(StoresActivity.this, "mGridLayoutManager/Error:" + ex3.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {
            errorLogging(ex, "StoresActivity/setStoresToList");
        }
    }

    /**
     * Fetches page mCurrentPage and gives it to the existing adapter through RefreshStoresAdapter.
     * It needs mStoresAdapter to exist; for the scroll listener and pageReload that holds, because
     * both run only after setStoresToList has created the adapter.
     */
    private void setNextStoresToList(final AppEnum.StoreSortSetting sortSetting) {
        try {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(true);
            getApiDataFromServer(sortSetting, new ICallBackAll<ArrayList<QuickStore>>() {
                @Override
                public void callback(ArrayList<QuickStore> dataList) {
                    // An empty page, for example one past the last, leaves mCurrentPage unchanged,
                    // so the next scroll asks for the same page again.
                    if (dataList.size() > 0) {
                        mStoresAdapter.RefreshStoresAdapter(dataList);
                        mStoresAdapter.notifyDataSetChanged();
                        mCurrentPage++;
                    }
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception ex) {
            errorLogging(ex, "StoresActivity/setStoresToList");
        }
    }

    private void getApiDataFromServer(final AppEnum.StoreSortSetting sortSetting, final ICallBackAll<ArrayList<QuickStore>> mICallBackAll) {
        try {
            // Asks any running request to stop before mHttpsServiceCheck is replaced, so a refresh
            // takes over from a pending next-page load.
            cancelDownloadApiData();
            mCallbackCheck = new DownloadCallback<String>() {
                @Override
                public void updateFromDownload(String result) {
                    try {
                        GsonRequest<QuickStore> gsonRequest = new GsonRequest<>(StoresActivity.this);
                        ArrayList<QuickStore> list = gsonRequest.GetGsonListRequest(result, new QuickStore(), new TypeToken<ArrayList<QuickStore>>() {
                        }.getType());
                        // sortList orders the page by the chosen setting, and sortFavorits then
                        // splits it into groups. Both keep the relative order of ties and group
                        // members, so the setting's order holds inside each group.
                        mICallBackAll.callback(sortFavorits(sortList(list, sortSetting)));
                    } catch (Exception ex) {
                        // On a parse or sort error the exception is only logged and the callback
                        // is not run, so the spinner stays on and mCurrentPage does not advance.
                        Log.e("StoresActivity", "getApiDataFromServer(): " + ex.getMessage());
                    }
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                // Progress and finish events are ignored for this callback, so the progress toasts
                // of the activity's own onProgressUpdate do not appear for these fetches.
                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                @Override
                public void finishDownloading() {
                }
            };
            mHttpsServiceCheck = new HttpsService(this, mCallbackCheck, true);
            mHttpsServiceCheck.execute(serviceParameterGet(mCurrentPage, sortSetting));
        } catch (Exception ex) {
            errorLogging(ex, "StoresActivity/getApiDataFromServer");
        }
    }

    private HttpsServiceParameter serviceParameterGet(int page, AppEnum.StoreSortSetting sortSetting) {
        HttpsServiceParameter param = new HttpsServiceParameter();
        try {
            param.PostRequestMethod = false;
            StringBuilder List_Url = new StringBuilder();
            List_Url.append(AppObject.MAIN_API_URL());
            List_Url.append("StoresEndlessScroll");
            param.Url = List_Url.toString();
            param.ParameterList.put("page", page);
            param.ParameterList.put("favoritesOrSimilar", false);
            param.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            param.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            // The distance setting is multiplied by 1000, so a setting of 5 is sent as 5000.
            param.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);
            if (page > 1)
                param.ParameterList.put("page", page);
            // The setting unknown matches none of these three checks, so no sort parameter is
            // sent.
            if (sortSetting == AppEnum.StoreSortSetting.angebote)
                param.ParameterList.put("sort", "Promotions");
            if (sortSetting == AppEnum.StoreSortSetting.entfernung)
                param.ParameterList.put("sort", "Distance");
            if (sortSetting == AppEnum.StoreSortSetting.favoriten)
                param.ParameterList.put("sort", "Favourites");
            // Authentication parameters are added according to whether Helper reports the user as
            // authenticated.
            param.SetAuthentifizierungsParam(Helper.IsUserAutentificad(StoresActivity.this), AppObject.Instance());
            Log.e("Path:", Helper.getPath(param));
        } catch (Exception ex) {
            // On error the partly filled parameters are still returned, and the request is still
            // executed with them.
            errorLogging(ex, "StoresActivity/serviceParameterGet");
        }
        return param;
    }

    /**
     * Sorts the given list in place and returns that same list. Collections.sort is stable, so
     * stores that compare equal keep the server's order.
     */
    private ArrayList<QuickStore> sortList(ArrayList<QuickStore> list, final AppEnum.StoreSortSetting sortSetting) {
        try {
            Collections.sort(list, new Comparator<QuickStore>() {
                @Override
                public int compare(QuickStore dataObject, QuickStore t1) {
                    switch (sortSetting) {
                        case unknown:
                            // Both unknown and angebote put the higher PrC first: a store with PrC
                            // 7 comes before one with PrC 2.
                            if (dataObject.PrC > t1.PrC)
                                return -1;
                            else if (dataObject.PrC < t1.PrC)
                                return 1;
                            else
                                return 0;
                        case favoriten:
                            // Stores with IsSFav come first, then ascending Dist within each
                            // group: a favourite at Dist 3.0 comes before a non-favourite at 0.5,
                            // and among favourites 1.2 comes before 2.0.
                            if (dataObject.IsSFav && !t1.IsSFav)
                                return -1;
                            else if (!dataObject.IsSFav && t1.IsSFav)
                                return 1;
                            else if (dataObject.Dist > t1.Dist)
                                return 1;
                            else if (dataObject.Dist < t1.Dist)
                                return -1;
                            else
                                return 0;
                        // Ascending Dist only, so a store at 0.8 comes before one at 1.5.
                        case entfernung:
                            if (dataObject.Dist > t1.Dist)
                                return 1;
                            else if (dataObject.Dist < t1.Dist)
                                return -1;
                            else
                                return 0;
                        case angebote:
                            if (dataObject.PrC > t1.PrC)
                                return -1;
                            else if (dataObject.PrC < t1.PrC)
                                return 1;
                            else
                                return 0;
                        default:
                            return 0;
                    }
                }
            });
        } catch (Exception ex) {
            errorLogging(ex, "StoresActivity/sortList");
        }
        return list;
    }

    /**
     * Splits the list into three groups, keeping input order within each, and joins them. Stores
     * with PrC 0 go last whatever their IsSFav; the others come first if IsSFav is set and in the
     * middle otherwise. Example: A (PrC 3, IsSFav), B (PrC 0, IsSFav), C (PrC 5, not IsSFav)
     * become A, C, B.
     */
    private ArrayList<QuickStore> sortFavorits(ArrayList<QuickStore> list) {
        ArrayList<QuickStore> OwnFavorites = new ArrayList<>();
        ArrayList<QuickStore> ImportedFavorites = new ArrayList<>();
        ArrayList<QuickStore> TemporaryFavorites = new ArrayList<>();
        ArrayList<QuickStore> result = new ArrayList<>();
        try {
            for (QuickStore store : list)
                if (store.PrC == 0) {
                    TemporaryFavorites.add(store);
                } else {
                    if (store.IsSFav)
                        OwnFavorites.add(store);
                    else
                        ImportedFavorites.add(store);
                }
            if (OwnFavorites.size() > 0)
                result.addAll(OwnFavorites);
            result.addAll(ImportedFavorites);
            result.addAll(TemporaryFavorites);
        } catch (Exception ex) {
            // If an exception occurs, the result holds only the groups added before it.
            errorLogging(ex, "StoresActivity/sortFavorits");
        }
        return result;
    }

    /**
     * Runs before every full reload so the next request asks for page 1 and the scroll listener
     * restarts through setDefaultparameter.
     */
    private void setDefaultDataAfterNewLoadData() {
        mCurrentPage = 1;
        if (mScrollListener != null)
            mScrollListener.setDefaultparameter();
    }

    /**
     * Switches the sort order and reloads page 1 into the emptied adapter. mStoresAdapter is used
     * without a null check, so call this only after a non-empty first load has created the
     * adapter.
     */
    public void setFilterData(AppEnum.StoreSortSetting sortsetting) {
        mSortSetting = sortsetting;
        setDefaultDataAfterNewLoadData();
        forceAdapterToRefresh();
        mStoresAdapter.clearDataList();
        setNextStoresToList(sortsetting);
    }

    /**
     * Detaching and reattaching the adapter and layout manager makes the RecyclerView drop its
     * current views and lay out the adapter's data again. It does nothing before the first
     * non-empty load, and any exception is ignored.
     */
    private void forceAdapterToRefresh() {
        try {
            if (mRecyclerView != null && mStoresAdapter != null) {
                mRecyclerView.setAdapter(null);
                mRecyclerView.setLayoutManager(null);
                mRecyclerView.setAdapter(mStoresAdapter);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                mStoresAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads network state through the activity context, whereas the callback in
     * getApiDataFromServer uses the application context.
     */
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {
        // Codes -1 to 3 each show a toast with a fixed label; any other code shows nothing.
        switch (progressCode) {
            case -1:
                Toast.makeText(StoresActivity.this, "Progress.ERROR", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(StoresActivity.this, "Progress.CONNECT_SUCCESS", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(StoresActivity.this, "Progress.GET_INPUT_STREAM_SUCCESS", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(StoresActivity.this, "Progress.PROCESS_INPUT_STREAM_IN_PROGRESS", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(StoresActivity.this, "Progress.PROCESS_INPUT_STREAM_SUCCESS", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void finishDownloading() {
        mDownloading = false;
    }

    /**
     * Empty because page results go to the anonymous callback created in getApiDataFromServer.
     */
    @Override
    public void updateFromDownload(Object result) {

    }

    @Override
    public void cancelDownloadApiData() {
        if (mHttpsServiceCheck != null)
            mHttpsServiceCheck.cancel(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the activity fetches page 1 again, then clears the inherited store and
        // deptList and rebuilds them through iniShoppingList; a failure there only shows a toast.
        pageReload();
        try {
            store.clear();
            deptList.clear();
            iniShoppingList();
        } catch (Exception ex) {
            Toast.makeText(StoresActivity.this, "onRestart/Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Full reload with the current sort setting. It reuses the existing adapter, empties it and
     * fetches page 1 through setNextStoresToList; before any store was shown it runs the first load
     * again.
     */
    private void pageReload() {
        if (mStoresAdapter == null) {
            setStoresToList(mSortSetting);
            return;
        }
        setDefaultDataAfterNewLoadData();
        forceAdapterToRefresh();
        mStoresAdapter.clearDataList();
        setNextStoresToList(mSortSetting);
    }
}
