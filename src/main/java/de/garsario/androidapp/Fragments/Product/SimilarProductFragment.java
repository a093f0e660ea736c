/*
 * Shows a grid of products similar to a stored FavoriteProduct (favProdObj) and loads them from
 * the server in two steps. Each load starts in addDataToList, which waits 1.5 seconds and then
 * asks getCommonTagIdsQuick for the product's common tag ids. If that list is not empty, it calls
 * SearchCommon with those ids, excluding the product itself, and hands the parsed SmallPrice list
 * to the adapter. A load can be started by first becoming visible, by swipe-to-refresh
 * (reloadFragment) or by the endless scroll listener. mPage, mDataList, favProdObj and the swipe
 * spinner are shared between these paths and the two download callbacks, and favProdObj must be
 * non-null before any load reaches GetApiData.
 */
package de.garsario.androidapp.Fragments.Product;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Product.SimilarProductPageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.databinding.FragmentSimilarProductBinding;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SimilarProductFragment extends Fragment {

    /**
     * Tag under which getInstance registers the fragment with the FragmentManager and later finds
     * it again.
     */
    public static final String TAG = "SimilarProductFragment";
    public FragmentSimilarProductBinding binding;
    /**
     * Argument key under which getInstance stores its title string.
     */
    private static final String URL_KEY = "UrlKey";

    /**
     * Key of the serialized favProdObj, used both in saved state and in the arguments bundle that
     * getDataFromBundle reads.
     */
    private static final String OBJ_KEY = "ObjectKey";
    private SimilarProductPageAdapter mSimilarProductPageAdapter;
    /**
     * Stays null until the first SearchCommon response arrives, so setUserVisibleHint treats null
     * as "nothing loaded yet"; the span lookup also reads it by position.
     */
    private ArrayList<SmallPrice> mDataList;
    /**
     * Page number the next request will use; it starts at 1, is reset to 1 by a reload and grows
     * by one after each parsed SearchCommon response.
     */
    private int mPage = 1;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private GridLayoutManager mGridLayoutManager;
    protected FavoriteProduct favProdObj = null;
    /**
     * Static, so every instance shares it; it is reassigned in onCreateView and onActivityCreated,
     * and both download callbacks use it.
     */
    private static FragmentActivity mFragmentActivity;
    /**
     * The two running requests are kept in fields only so that cancelDownload can cancel them
     * before a new one starts.
     */
    private HttpsService mHttpsService;
    private HttpsService mHttpsServiceServerData;
    private SwipeRefreshLayout swipeContainer;
    private DownloadCallback mCallback;
    private DownloadCallback mCallbackServerData;

    /**
     * Reuses the fragment already registered under TAG; otherwise it creates one with the title in
     * its arguments and adds it by tag without a container view.
     */
    public static SimilarProductFragment getInstance(FragmentManager fManager, String title) {
        SimilarProductFragment similarProductFragment = (SimilarProductFragment) fManager.findFragmentByTag(TAG);
        if (similarProductFragment == null) {
            similarProductFragment = new SimilarProductFragment();
            Bundle args = new Bundle();
            args.putString(URL_KEY, title);
            similarProductFragment.setArguments(args);

            fManager.beginTransaction()
                    .add(similarProductFragment, SimilarProductFragment.TAG)
                    .commit();
        }
        return similarProductFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Starts the first load only when the fragment becomes visible and no data has arrived
        // yet, so switching back to it does not reload.
        if (isVisibleToUser) {
            if (this.mDataList == null) {
                addDataToList(mPage, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores favProdObj so that onCreate and onActivityCreated can restore it after the
        // fragment is recreated.
        outState.putSerializable(OBJ_KEY, favProdObj);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentActivity = getActivity();
        if (savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }
        if (swipeContainer == null) {
            // The refresh layout is looked up in the activity's view hierarchy rather than through
            // the binding, and only once per instance because of the null check.
            swipeContainer = (SwipeRefreshLayout) mFragmentActivity.findViewById(R.id.swipeContainerSimilarProduct);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(true);
                    }
                    // The spinner is turned on before reloadFragment, which also turns it on
                    // itself; it is switched off again by the download callbacks.
                    reloadFragment();
                }
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
        // Redraws existing rows after the activity is recreated, when the adapter already exists.
        if (this.mSimilarProductPageAdapter != null) {
            this.mSimilarProductPageAdapter.notifyDataSetChanged();
        }
        PiwikClass.Screen(mFragmentActivity.getApplication(), "Ähnliche Artikel Product", "Ähnliche Artikel Product");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentActivity = getActivity();
        // Arguments are applied on every view creation, which replaces favProdObj with whatever
        // the arguments hold under OBJ_KEY.
        Bundle bundle = getArguments();
        if (bundle != null) {
            getDataFromBundle(bundle);
        }
        // Column count depends on the user's symbol size setting: super compact uses 130-unit
        // cells with at least 3 columns, compact uses 130 with at least 2, and normal uses 155
        // with no minimum. For example, if the helper returns 2 in super compact mode, 3 columns
        // are used.
        int columns = 2;
        final int orientation = getResources().getConfiguration().orientation;
        if (UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
            columns = Helper.CalculateNrOfColumns(getContext(), 130.0F);
            if (columns < 3) {
                columns = 3;
            }
        } else if (UserSettingsObj.getCompactSymbol(mFragmentActivity)) {
            columns = Helper.CalculateNrOfColumns(getContext(), 130.0F);
            if (columns < 2) {
                columns = 2;
            }
        } else {
            columns = Helper.CalculateNrOfColumns(getContext(), 155.0F);
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_similar_product, container, false);
        mGridLayoutManager = new GridLayoutManager(getActivity(), columns);
        // Items with HasGoldSeal take two columns, but only in normal symbol mode. If mDataList is
        // still null, the inner catch logs and leaves smallPrice null, the outer catch then
        // catches the resulting NullPointerException, and the item falls back to one column.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    SmallPrice smallPrice = null;
                    try {
                        smallPrice = mDataList.get(position);
                    } catch (Exception ex) {
                        Log.e("ProductsStoreFragment", "onCreateView: " + ex.getMessage());
                    }
                    if (smallPrice.HasGoldSeal && !UserSettingsObj.getCompactSymbol(mFragmentActivity) && !UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
                        return 2; // we want a 2x2 item...
                    }
                } catch (Exception ex) {
                    Log.e("Grosse ERROR: ", " / Position: " + position + "/ Message: " + ex.getMessage());
                }
                return 1; // all the rest are single
            }
        });
        binding.recyclerView.setLayoutManager(mGridLayoutManager);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));
        // The adapter may get a null list here when no data has loaded yet; setAdapterData later
        // hands it the filled list.
        mSimilarProductPageAdapter = new SimilarProductPageAdapter(mFragmentActivity, mDataList);
        binding.recyclerView.setAdapter(mSimilarProductPageAdapter);
        // Ignores the listener's page and count arguments and asks for mPage, which the
        // SearchCommon callback has already advanced.
        mScrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                addDataToList(mPage, true);
            }
        };
        binding.recyclerView.addOnScrollListener(mScrollListener);
        return binding.getRoot();
    }

    /**
     * A value under OBJ_KEY that cannot be cast to FavoriteProduct is only logged, and favProdObj
     * keeps its previous value.
     */
    private void getDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            try {
                favProdObj = (FavoriteProduct) bundle.getSerializable(OBJ_KEY);
            } catch (Exception ex) {
                Log.e("SimilarProductFragment", "getDataFromBundle()==>> " + ex.getMessage());
            }
        }
    }

    /**
     * Order matters here: the page, adapter list and scroll listener are reset first, then the
     * RecyclerView is rebound and mDataList cleared, and only then is page 1 requested. Any
     * exception is logged, for example when mScrollListener is still null before onCreateView has
     * run.
     */
    public void reloadFragment() {
        try {
            setDefaultDataAfterNewLoadData();
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(true);
            }
            forceAdapterToRefresh();
            mPage = 1;
            addDataToList(1, true);
        } catch (Exception ex) {
            Log.e("ProductsFragment", "reloadFragment(): " + ex.getMessage());
        }
    }

    /**
     * Turning the spinner off and then on again restarts its animation. The work runs 1500 ms
     * later on a Handler bound to the calling thread's Looper, and the adapter is redrawn just
     * before the request is made.
     */
    public void addDataToList(final int nPage, boolean bShowloadingHint) {
        if (bShowloadingHint && swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.setRefreshing(true);
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSimilarProductPageAdapter != null) {
                    mSimilarProductPageAdapter.notifyDataSetChanged();
                }
                GetApiData(nPage);
            }
        }, 1500);
    }

    /**
     * Records the requested page in mPage before forwarding the product's ID, so favProdObj must
     * be set by this point.
     */
    private void GetApiData(final int page) {
        mPage = page;
        GetApiData(favProdObj.ProductID, page);
    }

    /**
     * The tag lookup must finish before the search can be built. An empty tag list only stops the
     * spinner and leaves the shown data as it is. An exception thrown inside this callback ends up
     * in the catch of the caller's updateFromDownload.
     */
    private void GetApiData(final int productID, final int page) {
        getCommonTagIdsFromServer(productID, new ICallBackAll<ArrayList<Integer>>() {
            @Override
            public void callback(ArrayList<Integer> commonTagIds) {
                if (commonTagIds.size() > 0) {
                    String originalQuery = favProdObj.ProductName;
                    GetApiData(productID, page, commonTagIds, originalQuery);
                } else {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                }
            }
        });
    }

    private void getCommonTagIdsFromServer(int productID, final ICallBackAll<ArrayList<Integer>> callback) {
        // Cancels both pending requests, so a late answer from an earlier load cannot overtake
        // this one.
        cancelDownload();
        // The activity is set on a static field of HttpsServiceParameter, shared by every request
        // built afterwards.
        HttpsServiceParameter.activity = mFragmentActivity;
        HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
        httpsServiceParameter.PostRequestMethod = false;
        httpsServiceParameter.Url = AppObject.MAIN_API_URL() + "getCommonTagIdsQuick";
        httpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        httpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        httpsServiceParameter.ParameterList.put("productId", productID);

        // Adds authentication parameters depending on whether the user is logged in.
        httpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance(), true);
        Log.e("searchStoreOnServ/path:", Helper.getPath(httpsServiceParameter));
        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                try {
                    ArrayList<Integer> list = new ArrayList<>();
                    Type listType = new TypeToken<ArrayList<Integer>>() {
                    }.getType();
                    // Parses the response text into a list of tag ids and passes it straight to
                    // the caller's callback. Parse or callback failures stop the spinner and are
                    // logged.
                    list = (ArrayList<Integer>) new GsonRequest<ArrayList<Integer>>(mFragmentActivity).GetGsonObjRequest(result.toString(), list, listType);
                    callback.callback(list);
                } catch (Exception ex) {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                    Log.e("SimilarProductFragment", "getCommonTagIdsFromServer: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Lets the download service check connectivity through the application context.
                ConnectivityManager connectivityManager = (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {
            }

            @Override
            public void finishDownloading() {
            }
        };

        // A new service object is created for every request, and the field is overwritten so
        // cancelDownload targets the latest one.
        mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
        mHttpsService.execute(httpsServiceParameter);
    }

    /**
     * Second step of a load: a paged SearchCommon query built from the common tag ids, the product
     * name as originalQuery, and the source product's ID as the one to leave out.
     */
    private void GetApiData(final int excludeProductId, final int page, ArrayList<Integer> commonTagIds, String originalQuery) {
        cancelDownload();
        HttpsServiceParameter.activity = mFragmentActivity;
        HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
        httpsServiceParameter.PostRequestMethod = false;
        httpsServiceParameter.Url = AppObject.MAIN_API_URL() + "SearchCommon";
        // Coordinates are sent cut to at most 8 characters
        String latitude = "" + (AppObject.Instance().getLatitude());
        String longitude = "" + (AppObject.Instance().getLongitude());
        // For example, a latitude of 52.520008123 is sent as "52.52000", while "52.5" is sent
        // unchanged because of the Math.min bound.
        httpsServiceParameter.ParameterList.put("latitude", latitude.substring(0, Math.min(8, latitude.length())));
        httpsServiceParameter.ParameterList.put("longitude", longitude.substring(0, Math.min(8, longitude.length())));
        httpsServiceParameter.ParameterList.put("page", page);
        httpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance(), true);
        // Tag ids are sent as one comma-separated string, for example [3, 17, 42] becomes
        // "3,17,42".
        httpsServiceParameter.ParameterList.put("commonTagIds", TextUtils.join(",", commonTagIds));
        httpsServiceParameter.ParameterList.put("excludeProductIds", excludeProductId);
        httpsServiceParameter.ParameterList.put("originalQuery", originalQuery);
        Log.e("searchStoreOnServ/path:", Helper.getPath(httpsServiceParameter));
        mCallbackServerData = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                try {
                    // Each response replaces the list contents rather than appending to them, so
                    // page 2 takes the place of page 1 in the adapter.
                    if (mDataList == null) {
                        mDataList = new ArrayList<SmallPrice>();
                    }
                    mDataList.clear();
                    ArrayList<SmallPrice> list = new ArrayList<SmallPrice>();
                    Type listType = new TypeToken<ArrayList<SmallPrice>>() {
                    }.getType();
                    list = (ArrayList<SmallPrice>) new GsonRequest<SmallPrice>(mFragmentActivity).GetGsonListRequest(result.toString(), new SmallPrice(), listType);
                    mDataList.addAll(list);
                    // With six items or fewer, the endless scroll listener is told to stop, so 6
                    // items stops further loading and 7 lets it continue.
                    if (mDataList.size() <= 6)
                        mScrollListener.setStopp(true);
                    else
                        mScrollListener.setStopp(false);
                    // The page advances after every parsed response, even when it held no items.
                    mPage++;
                    // An empty result leaves the adapter untouched and only stops the spinner.
                    if (mDataList.size() > 0) {
                        setAdapterData(mDataList);
                    } else {
                        if (swipeContainer != null) {
                            swipeContainer.setRefreshing(false);
                        }
                    }
                } catch (Exception ex) {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                    Log.e("SimilarProductFragment", "getCommonTagIdsFromServer: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager = (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {
            }

            @Override
            public void finishDownloading() {
            }
        };

        mHttpsServiceServerData = new HttpsService(mFragmentActivity, mCallbackServerData, true);
        mHttpsServiceServerData.execute(httpsServiceParameter);
    }

    /**
     * Passes the list to the adapter, redraws it and ends the refresh animation; it is called only
     * from the SearchCommon callback with a non-empty list.
     */
    private void setAdapterData(ArrayList<SmallPrice> listWithData) {
        mSimilarProductPageAdapter.RefreshSampleAdapter(listWithData);
        mSimilarProductPageAdapter.notifyDataSetChanged();

        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Part of reloadFragment: resets the page, empties the adapter's list and resets the scroll
     * listener's counters. It needs mScrollListener, which exists only after onCreateView.
     */
    private void setDefaultDataAfterNewLoadData() {
        mPage = 1;
        if (mSimilarProductPageAdapter != null) {
            mSimilarProductPageAdapter.clearListData();
        }
        mScrollListener.setDefaultparameter();
    }

    /**
     * Detaching and reattaching the adapter and layout manager makes the RecyclerView drop its
     * current item views; mDataList is cleared afterwards. A null binding makes this throw, which
     * is caught and logged.
     */
    public void forceAdapterToRefresh() {
        try {
            if (binding.recyclerView != null && mSimilarProductPageAdapter != null) {
                binding.recyclerView.setAdapter(null);
                binding.recyclerView.setLayoutManager(null);
                binding.recyclerView.setAdapter(mSimilarProductPageAdapter);
                binding.recyclerView.setLayoutManager(this.mGridLayoutManager);
                mSimilarProductPageAdapter.notifyDataSetChanged();
                if (this.mDataList != null) {
                    mDataList.clear();
                }
            }
        } catch (Exception ex) {
            Log.e("SimilarProductFragment", "forceAdapterToRefresh: " + ex.getMessage());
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

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Cancels both kinds of request if they exist; each request method calls this before starting
     * a new one.
     */
    public void cancelDownload() {
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
        if (mHttpsServiceServerData != null) {
            mHttpsServiceServerData.cancel(true);
        }
    }
}
