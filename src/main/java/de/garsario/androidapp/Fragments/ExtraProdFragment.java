/*
 * Shows a grid of extra offers loaded page by page from the remote API, with swipe-to-refresh and
 * an optional filter kept in local storage. A load starts when the page becomes visible, in
 * setUserVisibleHint or onActivityCreated, or on a refresh gesture. GetApiData(int) either redraws
 * the cached list or calls GetApiData(). That method picks a GET or POST request depending on the
 * stored filter and runs HttpsService with an inline callback. The callback parses the JSON into
 * RespAllList, hands it to the adapter and advances mPage. The fields mPage, RespAllList, the
 * static mTopFilterClass and mFragmentActivity carry state between these steps, and reloadFragment
 * resets them before loading page 1 again.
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
import de.garsario.androidapp.Adapters.Top.ExtraProdPageAdapter;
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
import de.garsario.androidapp.databinding.FragmentExtraProdBinding;

import java.util.ArrayList;

public class ExtraProdFragment extends Fragment {

    /**
     * Used as the fragment-manager tag that getInstance looks up.
     */
    public static final String TAG = "ExtraProdFragment";
    private static final String URL_KEY = "UrlKey";
    private DownloadCallback mCallback;
    public FragmentExtraProdBinding binding;
    /**
     * Set to true in onCreateView; it is static, so its value is shared by every instance of this
     * class.
     */
    public static Boolean isPageOpen = false;
    private ExtraProdPageAdapter mExtraProdPageAdapter;
    /**
     * Static and reassigned in onCreateView, onActivityCreated and lazily in getActiveNetworkInfo;
     * the request builders and the callback read it.
     */
    protected static FragmentActivity mFragmentActivity;
    private HttpsService mHttpsService;
    /**
     * Page number sent to the server. It starts at 1, is advanced after each result, and is set
     * back to 1 by reloadFragment.
     */
    private int mPage = 1;
    /**
     * A single handler is used, so that onDestroy can drop the delayed reload posted by
     * reloadFragment.
     */
    private final Handler mHandler = new Handler();
    private EndlessRecyclerOnScrollListener mScrollListener;
    private static final String STATE_LIST = "mListe";
    /**
     * Null until a result arrives or a saved list is restored in onCreate; a non-empty list makes
     * GetApiData(int) skip the request.
     */
    private ArrayList<ResponsAllClass> RespAllList;
    /**
     * Static, so a filter loaded once is seen by every instance; null means no filter and leads to
     * the GET request.
     */
    public static TopFilterClass mTopFilterClass;
    /**
     * Created lazily in checkFilter, only when a saved filter string has to be parsed.
     */
    private Gson gson = null;
    private SwipeRefreshLayout swipeContainer;

    //retaining this Fragment
    public static ExtraProdFragment getInstance(FragmentManager fragmentManager) {
        ExtraProdFragment extraProdFragment = (ExtraProdFragment) fragmentManager.findFragmentByTag(TAG);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (extraProdFragment == null) {
            // A new instance is not added to the manager here, so the caller has to add it under
            // TAG for a later lookup to find it.
            extraProdFragment = new ExtraProdFragment();
        }
        return extraProdFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws if the host activity does not implement DownloadCallback; GetApiData()
        // later replaces this value with its own callback.
        mCallback = (DownloadCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        // The request is cancelled before the fragment is destroyed, so it does not keep running
        // for a dead fragment, and a pending delayed load is dropped.
        mHandler.removeCallbacksAndMessages(null);
        cancelDownload();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFragmentActivity = getActivity();
        // The container is looked up through the activity's view tree rather than through binding;
        // a null result would make the next call throw.
        swipeContainer = (SwipeRefreshLayout) mFragmentActivity.findViewById(R.id.swipeContainerExtraProd);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull gesture clears the list and reloads page 1 after a short delay.
                    reloadFragment();
                }
            });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //Piwik
        PiwikClass.Screen(mFragmentActivity.getApplication(), "TOP_Extras", "TOP_Extras");
        // A page made visible before it was attached, on a direct jump to it, loads now.
        if (getUserVisibleHint() && RespAllList == null)
            GetApiData(mPage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                // If the cast or the read fails, the error is logged and RespAllList stays null,
                // so the first visible load goes to the network.
                RespAllList = (ArrayList<ResponsAllClass>) savedInstanceState.getSerializable(STATE_LIST);
            } catch (Exception exp) {
                Log.e("ExtraProdFrag/onCreate", exp.getMessage());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        isPageOpen = true;

        int orientation = this.getResources().getConfiguration().orientation;
        // Column count for the grid. Super-compact mode uses Helper.CalculateNrOfColumns with 130
        // and at least 3 columns, compact mode uses 130 and at least 2, and otherwise 250 is used
        // with no minimum. For example, a result of 1 becomes 3 in super-compact mode and 2 in
        // compact mode.
        int currentDisplaySettings = 1;
        mFragmentActivity = getActivity();
        if (UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
            currentDisplaySettings = Helper.CalculateNrOfColumns(getContext(), 130);
            if (currentDisplaySettings < 3)
                currentDisplaySettings = 3;
        }
        else if (UserSettingsObj.getCompactSymbol(mFragmentActivity)) {
            currentDisplaySettings = Helper.CalculateNrOfColumns(getContext(), 130);
            if (currentDisplaySettings < 2)
                currentDisplaySettings = 2;
        } else
            currentDisplaySettings = Helper.CalculateNrOfColumns(getContext(), 250);

        //Layout Preparing
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_extra_prod, container, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), currentDisplaySettings);
        binding.recyclerView.setLayoutManager(gridLayoutManager);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(1));
        // RespAllList may still be null here; the loaded list is passed to the adapter later
        // through RefreshSampleAdapter.
        mExtraProdPageAdapter = new ExtraProdPageAdapter(RespAllList, getActivity().getApplicationContext(), getActivity());
        binding.recyclerView.setAdapter(mExtraProdPageAdapter);

        // the next page loads when the list is scrolled near its end, as in ProductsFragment
        mScrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Calls the no-argument GetApiData() directly, which skips the cached-list check
                // and requests mPage, already advanced by the previous result.
                Toast.makeText(mFragmentActivity, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
                GetApiData();
            }
        };
        binding.recyclerView.addOnScrollListener(mScrollListener);
        return binding.getRoot();
    }


    public void reloadFragment() {
        // The list is cleared first, so the delayed GetApiData(int) finds it empty and sends a
        // request instead of only redrawing.
        setDefaultDataAfterNewLoadData();
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }

        //Ladebalken sicherterstellen
        final Handler handler = mHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset again inside the runnable, because a request still running could complete
                // during the 1500 ms delay and advance mPage.
                mPage = 1;
                GetApiData(mPage);
            }
        }, 1500);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mFragmentActivity is set in onCreateView and onActivityCreated; while it is null,
        // onActivityCreated starts the load instead.
        if (isVisibleToUser && mFragmentActivity != null) {
            GetApiData(mPage);
        }
    }

    private void GetApiData(int nextPage) {
        // A non-empty cached list is already in the adapter, so it is only redrawn, with no
        // request. The network is hit only when the list is null or empty, which is why
        // reloadFragment clears it first.
        if (RespAllList != null && RespAllList.size() > 0) {
            mExtraProdPageAdapter.notifyDataSetChanged();
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
        } else {
            mPage = nextPage;
            GetApiData();
        }
    }

    //HttpsServiceParameters that depend the sender
    private HttpsServiceParameter serviceParameterGet() {
        HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
        httpsServiceParameter.PostRequestMethod = false;
        httpsServiceParameter.Url = AppObject.MAIN_API_URL() + "OffersEndlessScroll";

        // The distance from AppObject is multiplied by 1000, so a distance of 5 is sent as 5000.
        httpsServiceParameter.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);
        httpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        httpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        // Read when the request is built, so it carries the page current at the time GetApiData()
        // runs.
        httpsServiceParameter.ParameterList.put("page", mPage);
        httpsServiceParameter.ParameterList.put("mAdditionOnly", true);
        // Adds authentication parameters according to whether the user is authenticated.
        httpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());

        return httpsServiceParameter;
    }

    private HttpsServiceParameter serviceParameterPOST(TopFilterClass topFilterClass) {
        HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();

        httpsServiceParameter.PostRequestMethod = true;
        // The POST endpoint takes "str"-prefixed names for the same location and page values and
        // also sends sealsOnly, which the GET request does not.
        httpsServiceParameter.Url = AppObject.MAIN_API_URL() + "OffersEndlessScrollPost";

        httpsServiceParameter.ParameterList.put("strPerimeter", AppObject.Instance().getDistance() * 1000);
        httpsServiceParameter.ParameterList.put("strLatitude", AppObject.Instance().getLatitude());
        httpsServiceParameter.ParameterList.put("strLongitude", AppObject.Instance().getLongitude());
        httpsServiceParameter.ParameterList.put("strPage", mPage);
        httpsServiceParameter.ParameterList.put("sealsOnly", true);
        httpsServiceParameter.ParameterList.put("mAdditionOnly", true);

        /*New Filter*/
        //Filter als Post Methode hinzufügen | Filter ist nur ob ein String, da er im BL Objekt serialisiert ist
        String newFilterString = Helper.createFilterString(topFilterClass.Filter);
        // An empty filter string adds no filter keys, so the POST request then carries only
        // location, page and flags.
        if (!newFilterString.equals("")) {
            httpsServiceParameter.ParameterList.put("filter", newFilterString);
            // Tells the server whether the filter terms are positive, as stored in the filter
            // object.
            httpsServiceParameter.ParameterList.put("isPosFilter", topFilterClass.isFilterPositiv);
        }

        httpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());

        return httpsServiceParameter;
    }

    private void checkFilter() {
        // Storage is read only while no filter is held in memory.
        if (mTopFilterClass == null) {
            SaveData store = SaveData.GetInstance(mFragmentActivity.getApplicationContext());

            String savedFilter = store.Read(UserStoreFilterDialog.FILTER_NAME);

            // An empty string means no filter was saved, so mTopFilterClass stays null and the GET
            // request is used.
            if (!savedFilter.equals("")) {
                if (gson == null) {
                    gson = new Gson();
                }
                // Parses the saved JSON back into a TopFilterClass.
                mTopFilterClass = gson.fromJson(savedFilter, new TypeToken<TopFilterClass>() {}.getType());
            }
        }

        if (mTopFilterClass != null && mTopFilterClass.Filter.size() == 0) //Kein Filter dennoch gespeichert -> Filter entfernen
        {
            // Because this sets the filter back to null, the next call reads and parses the stored
            // string again.
            mTopFilterClass = null;
        }
    }

    private void GetApiData() {

        if (swipeContainer != null) {
            // Shows the refresh indicator until finishDownloading hides it.
            swipeContainer.setRefreshing(true);
        }

        // Cancel any current feed update
        cancelDownload();

        // Some initialisation needs to occur on the main thread, so
        // we do them inline, not as part of the background work.
        HttpsServiceParameter.activity = mFragmentActivity;

        // Must run before the branch below, since it decides whether mTopFilterClass is null.
        checkFilter();

        HttpsServiceParameter httpsServiceParameter;
        // Filter nicht gesetzt
        if (mTopFilterClass == null) {
            httpsServiceParameter = serviceParameterGet();
        } else {
            httpsServiceParameter = serviceParameterPOST(mTopFilterClass);
        }

        Log.e("ExtraProdFragment/Path:", Helper.getPath(httpsServiceParameter));

        // This inline callback replaces the one set in onAttach and is the one handed to
        // HttpsService below.
        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                //Fill JSONArray
                try {
                    GsonRequest<ResponsAllClass> tmpJsonObj = new GsonRequest<ResponsAllClass>(mFragmentActivity);
                    // Parses the response string into a list and orders it with
                    // Helper.SortShowData. If parsing throws, RespAllList keeps its previous
                    // value, and that value is still passed to the adapter.
                    RespAllList = Helper.SortShowData((ArrayList<ResponsAllClass>) tmpJsonObj.GetGsonListRequest(result.toString(), new ResponsAllClass(), new TypeToken<ArrayList<ResponsAllClass>>() {
                    }.getType()));
                } catch (Exception exp) {
                    Log.e("ExtraProdFrag/upFrmDown", exp.getMessage());
                }
                //Current Status in die View Laden
                mExtraProdPageAdapter.RefreshSampleAdapter(RespAllList);
                mExtraProdPageAdapter.notifyDataSetChanged();

                // Advances after every result delivered here, so the next no-argument GetApiData()
                // asks for the following page.
                mPage++; //Zur nächsten Seite springen
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public void finishDownloading() {
                if (swipeContainer != null) {
                    // Runs after each request, so the indicator is hidden whatever the result was.
                    swipeContainer.setRefreshing(false);
                }

            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                if (mFragmentActivity == null) {
                    // Falls back to getActivity when the shared activity field is null, because
                    // the connectivity service is reached through its application context.
                    mFragmentActivity = getActivity();
                }
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }
        };
        // A new service object is made for each request and kept in mHttpsService, so
        // cancelDownload can stop it.
        mHttpsService = new HttpsService(mFragmentActivity, mCallback);
        mHttpsService.execute(httpsServiceParameter);
    }

    public void cancelDownload() {
        // mHttpsService is null until the first request, so there is nothing to cancel before
        // that.
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }

    private void setDefaultDataAfterNewLoadData() {
        // Sets the page back to 1 and resets the scroll listener through setDefaultparameter.
        mPage = 1;
        if (mScrollListener != null) {
            mScrollListener.setDefaultparameter();
        }
        if (RespAllList != null) {
            // The list is emptied in place rather than set to null; its size of 0 makes
            // GetApiData(int) go to the network.
            RespAllList.clear();
        }
        if (mExtraProdPageAdapter != null) {
            mExtraProdPageAdapter.clearListData();
        }
    }
}
