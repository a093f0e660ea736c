/*
 * Shows one store's media items in a grid, loaded from the "CurrentMediaQuick" API endpoint, with
 * swipe-to-refresh. getInstance puts a URL and store id into the arguments, and onCreateView reads
 * them and sets up the grid adapter. When the page becomes visible, setUserVisibleHint calls
 * addDataToList, which waits 1.5 seconds, clears the adapter and calls GetApiData. GetApiData
 * shows the held RespAllList again if it has items; otherwise it sends a GET through HttpsService,
 * whose callback parses the JSON, stamps the items with store fields and fills the adapter.
 * onSaveInstanceState saves the list, store object, id and URL, and getDataFromBundle restores
 * them from saved state or arguments.
 */
package de.garsario.androidapp.Fragments.Store;

import android.content.Context;
import android.content.res.Configuration;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Store.MediaStorePageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.R;
import de.garsario.androidapp.databinding.FragmentMediaStoreBinding;

import java.util.ArrayList;

public class MediaStoreFragment extends Fragment {

    /**
     * getInstance writes URL_KEY and STORE_KEY, and onSaveInstanceState writes all four keys, so
     * getDataFromBundle can read arguments and saved state the same way.
     */
    private static final String STATE_LIST = "mListe";
    private static final String OBJ_KEY = "ObjectKey";
    private static final String STORE_KEY = "StoreIdKey";
    private static final String URL_KEY = "UrlKey";
    public static final String TAG = "MediaStoreFragment";


    /**
     * Stays -1 until a bundle supplies a store id; it is sent as the storeId query parameter.
     */
    private int mStoreId = -1;
    private String URL = "";

    private SwipeRefreshLayout swipeContainer;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private MediaStorePageAdapter mMediaStorePageAdapter;

    /**
     * Set in onActivityCreated and used by the request setup and the download callback, so both
     * depend on that call having run first.
     */
    private static FragmentActivity mFragmentActivity = null;

    /**
     * Holds the host activity from onAttach; GetApiData replaces it with its own callback for
     * HttpsService, and onDetach clears it.
     */
    private DownloadCallback mCallback;

    /**
     * RespAllList is the last parsed or restored list and also works as a cache in GetApiData;
     * RespAllDataList gathers every loaded list until a refresh clears it.
     */
    private ArrayList<ResponsMedia> RespAllList;
    private ArrayList<ResponsMedia> RespAllDataList;


    private HttpsService mHttpsService;
    // Pagination
    private int mPage = 1;

    public FragmentMediaStoreBinding binding;

    /**
     * Read only from bundles under OBJ_KEY; its ResN and StId are copied onto each item, and
     * IsSFav goes to the activity.
     */
    private QuickStore mObj = null;

    // May also be triggered from the Activity's Menu
    public static MediaStoreFragment getInstance(FragmentManager fm, String Url, int storeId) {
        // If a fragment is already registered under TAG, it is returned unchanged, so the given
        // Url and storeId do not replace its arguments.
        MediaStoreFragment fragment = (MediaStoreFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new MediaStoreFragment();
            // Create and set the Parameters
            Bundle args = new Bundle();
            args.putString(URL_KEY, Url);
            args.putInt(STORE_KEY, storeId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public MediaStoreFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured before the swipe layout lookup and the toast, which both need the activity.
        mFragmentActivity = getActivity();

        if (savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }

        // Only wires the refresh listener while no swipe layout is held, so a repeated
        // onActivityCreated does not add it twice.
        if (swipeContainer == null) {

            // Found through the activity's view hierarchy, not through the fragment's binding.
            swipeContainer = mFragmentActivity.findViewById(R.id.swipeContainerMediaStore);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resets the page to 1 and empties the lists, so GetApiData finds no cached
                    // items and always goes to the network.
                    setDefaultDataAfterNewLoadData();
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(true);
                    }

                    // Uses the overload without the refreshing flag, because the spinner was just
                    // turned on.
                    addDataToList(mPage);
                }
            });

            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        }

        // Shows the loading toast and an empty grid; the actual load starts from
        // setUserVisibleHint.
        Toast.makeText(mFragmentActivity, this.getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
        if (mMediaStorePageAdapter != null) {
            mMediaStorePageAdapter.clearListData();
            mMediaStorePageAdapter.notifyDataSetChanged();
        }
        PiwikClass.Screen(mFragmentActivity.getApplication(), "Store Prospekte", "Store Prospekte");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the current state of the fragment's member variables
        outState.putSerializable(STATE_LIST, RespAllList);
        outState.putSerializable(OBJ_KEY, mObj);
        outState.putInt(STORE_KEY, mStoreId);
        outState.putString(URL_KEY, URL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        //Activityy hält einen Access zur DontlistHaltung
        mCallback = (DownloadCallback) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments from getInstance hold no list or store object, so reading them sets
        // RespAllList and mObj to null and the next visible hint loads from the network.
        Bundle b = getArguments();
        if (b != null) {
            getDataFromBundle(b);
        }

        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;

        int COLUMN_COUNT = Helper.CalculateNrOfColumns(getContext(), 155);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_media_store, container, false);
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), COLUMN_COUNT);
        binding.recyclerView.setLayoutManager(gridLayoutManager);
        //We add a ItemDecorator to handle spacing between items in the RecyclerVieww
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(1));
        // The adapter starts with RespAllList, which may be null here after the arguments were
        // read.
        mMediaStorePageAdapter = new MediaStorePageAdapter(RespAllList, getActivity());
        binding.recyclerView.setAdapter(mMediaStorePageAdapter);

        //Here we add logic for pagination
        mScrollListener =
                new EndlessRecyclerOnScrollListener() {
                    @Override
                    public void onLoadMore(int current_page, int totalItemsCount) {
                        //Event who is triggert to load more data
                        //do nothing
                    }
                };
        // Adds the scroll listener to RecyclerView
        binding.recyclerView.addOnScrollListener(mScrollListener);


        return binding.getRoot();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // An empty or missing list triggers a delayed load with the spinner on; otherwise the held
        // list is shown again without a request, which also advances mPage.
        if (isVisibleToUser) {
            if (RespAllList == null || RespAllList.size() < 1) {
                addDataToList(mPage, true);
            } else {
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(true);
                }
                mMediaStorePageAdapter.clearListData();
                setAdapterData(RespAllList);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //Setzten unsere CallBackinterface auf null
        //Activityy hält einen Access zur DontlistHaltung
        mCallback = null;
    }

    @Override
    public void onDestroy() {

        // Stops the last request before teardown, so its callback does not run against a destroyed
        // fragment.
        cancelDownload();
        super.onDestroy();
    }

    private void getDataFromBundle(Bundle bundl) {
        try {
            if (bundl != null) {

                // All four values are overwritten, and missing keys give null or 0.
                RespAllList = (ArrayList<ResponsMedia>) bundl.getSerializable(STATE_LIST);
                mStoreId = bundl.getInt(STORE_KEY);
                URL = bundl.getString(URL_KEY);
                mObj = (QuickStore) bundl.getSerializable(OBJ_KEY);


            }
            // Every restored item gets the store's ResN; if mObj is null, the exception is caught
            // and logged, and the values read before it stay set.
            if (RespAllList != null && RespAllList.size() > 0) {
                for (ResponsMedia obj : RespAllList) {
                    obj.RN = mObj.ResN;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getDataFromBundle()==>> " + ex.getMessage());
        }
    }

    private void addDataToList(final int nPage) {
        addDataToList(nPage, false);
    }

    public void addDataToList(final int nPage, final boolean bSetRefreshing) {
        // Turns the spinner on at once for the delay; GetApiData turns it on again when it sends
        // the request.
        if ((bSetRefreshing) && (swipeContainer != null)) {
            swipeContainer.setRefreshing(true);
        }

        // Create a new handler to execute our job after a short delay.
        Handler h = new Handler();
        // Runs 1500 ms later on the looper of the calling thread, clearing the adapter before the
        // data is fetched or shown again.
        h.postDelayed(new Runnable() {
            public void run() {
                if (mMediaStorePageAdapter != null) {
                    mMediaStorePageAdapter.clearListData();
                    mMediaStorePageAdapter.notifyDataSetChanged();
                }

                GetApiData(nPage);
            }
        }, 1500);
    }

    private void GetApiData(int nPage) {
        // A non-empty list is reused without a request; only the network path stores nPage into
        // mPage.
        if (RespAllList != null && RespAllList.size() > 0) {
            setAdapterData(RespAllList);
        } else {
            mPage = nPage;
            GetApiData(mStoreId, nPage);
        }
    }

    private void GetApiData(int storeId, int pageToLoad) {
        // Cancels the previous request before a new one replaces mHttpsService.
        cancelDownload();
        // Assigned to the class, not to httpsParam, so every parameter object shares this
        // activity.
        HttpsServiceParameter.activity = mFragmentActivity;
        final HttpsServiceParameter httpsParam = new HttpsServiceParameter();
        httpsParam.PostRequestMethod = false; //GET als Methode
        httpsParam.Url = AppObject.MAIN_API_URL() + "CurrentMediaQuick";
        httpsParam.ParameterList.put("storeId", storeId); //Auflisten aller Paramter die wir übergeben müssen
        // The distance is multiplied by 1000, so a distance of 5 is sent as 5000.
        httpsParam.ParameterList.put("perimeter", AppObject.Instance().getDistance()*1000);
        httpsParam.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        httpsParam.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        httpsParam.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
        // This local shadows the URL field and is used only for the log line.
        String URL = Helper.getPath(httpsParam);
        Log.e(TAG, "Path: " + URL);
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }

        // Replaces the activity callback taken in onAttach; HttpsService reports to this one.
        mCallback = new DownloadCallback() {
            public void updateFromDownload(Object result) {
                try {
                    GsonRequest gsonRequest = new GsonRequest<ResponsMedia>(mFragmentActivity);

                    // Parses the response text into a new list that replaces any cached one.
                    RespAllList = (ArrayList<ResponsMedia>) gsonRequest.GetGsonListRequest(result.toString(), new ResponsMedia(),
                            new TypeToken<ArrayList<ResponsMedia>>() {
                            }.getType());

                    // Each item gets the store's ResN and StId from mObj before display.
                    if (RespAllList != null && RespAllList.size() > 0) {
                        for (ResponsMedia obj : RespAllList) {
                            obj.RN = mObj.ResN;
                            obj.StId = mObj.StId;
                        }
                    }

                    //Falls das Array null ist erzeugen wir eins
                    if (RespAllDataList == null) {
                        RespAllDataList = new ArrayList<>();
                    }
                    // Appends instead of replacing, so RespAllDataList grows with each load until
                    // a refresh clears it.
                    RespAllDataList.addAll(RespAllList);

                    //Da wir ein neues Arrray bekommen setzten wir den Adapter neu
                    setAdapterData(RespAllList);

                    ((StoreActivity) getActivity()).changeStoreFavoritsIcon(mObj.IsSFav);


                } catch (Exception ex) {
                    //Make s the Animation stop
                    if (swipeContainer != null) {
                        // On a parse or cast failure the spinner is stopped here, since
                        // setAdapterData is never reached.
                        swipeContainer.setRefreshing(false);
                    }
                    Log.e(TAG, "GetApiData: " + ex.getMessage());
                }
            }

            // Lets HttpsService check connectivity through the application's ConnectivityManager.
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityService = (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityService.getActiveNetworkInfo();
            }

            public void onProgressUpdate(int progressCode, int percentComplete) {
                //siehe Herunterladen bis 100 kommt
            }

            // Stops the spinner when the download ends, whether or not parsing succeeded.
            public void finishDownloading() {
                //Das Download ist fertig
                //Make s the Animation stop
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        };
        // Execute the async download.
        mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
        mHttpsService.execute(httpsParam);
    }

    /**
     * Replaces the adapter contents with the given list and redraws the grid, then advances the
     * page and stops the spinner.
     */
    private void setAdapterData(ArrayList<ResponsMedia> al) {
        //We put new Objekts into the Adapter
        mMediaStorePageAdapter.RefreshMediaStorePageAdapter(al);
        mMediaStorePageAdapter.notifyDataSetChanged();
        // Runs on every call, including when a cached list is shown again, so a first load moves
        // mPage from 1 to 2 and a reshow moves it to 3.
        mPage += 1;
        //Make s the Animation stop
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Cancels the last started request, if there is one; it is called before each new request and
     * in onDestroy.
     */
    public void cancelDownload() {
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }

    /**
     * Run at the start of a swipe refresh so the next GetApiData call starts again from page 1
     * with empty lists.
     */
    private void setDefaultDataAfterNewLoadData() {
        mPage = 1;
        if (RespAllList != null) {
            RespAllList.clear();
        }
        if (RespAllDataList != null) {
            RespAllDataList.clear();
        }
        if (mMediaStorePageAdapter != null) {
            mMediaStorePageAdapter.clearListData();
        }
        // Uses mScrollListener, which onCreateView creates, so this needs the view to exist first.
        mScrollListener.setDefaultparameter();

    }
}
