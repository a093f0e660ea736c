/*
 * Shows a grid of nearby media items that are fetched from the server page by page, with
 * pull-to-refresh and endless scrolling. When the tab becomes visible, setUserVisibleHint calls
 * GetData, which either refills the adapter from the accumulated list or starts GetDataFromServer.
 * That method uses checkFilter to choose a plain GET request or a filtered POST request, then runs
 * an HttpsService with a new DownloadCallback. The callback parses each page, appends it to
 * RespAllDataList, passes it to the adapter and advances mPage, or retries later through the
 * shared Handler. reloadFragment clears all lists and the page counter before loading again, and
 * the static activity and filter fields are shared by all instances.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Top.MediaPageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DialogViews.UserStoreFilterDialog;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.SpacesItemDecoration;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.Model.TopFilterClass;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.databinding.FragmentMediaBinding;

import java.util.ArrayList;

/**
 * Klasse Media
 */
public class MediaFragment extends Fragment
{
    /**
     * FragmentManager tag that getInstance uses to find an instance that is already registered.
     */
    public static final String TAG = "MediaFragment";

    //region
    private static final String STATE_LIST = "mListe"; // saving State
    private static final String URL_KEY = "UrlKey";

    /**
     * Static, so every instance and the anonymous callbacks read the same activity; it is set in
     * onActivityCreated and filled again in getActiveNetworkInfo if it is null.
     */
    private static FragmentActivity mFragmentActivity;
    /**
     * Created once in onCreateView and kept when the view is rebuilt, so the loaded items survive
     * view recreation.
     */
    private MediaPageAdapter mMediaPageAdapter;
    /**
     * Runs the delayed reload (1500 ms) and the retries (5000 ms); onDestroy removes every pending
     * message from it.
     */
    private final Handler mHandler = new Handler();
    private GridLayoutManager mGridLayoutManager = null;
    private EndlessRecyclerOnScrollListener mScrollListener;

    /**
     * Sent as "page" or "strPage"; GetData and setDefaultDataAfterNewLoadData reset it to 1, and
     * it goes up only after a non-empty page has been parsed.
     */
    private int mPage = 1; // Aktuelle Seite beim ScrollListener
    private Gson gson = null;

    /**
     * Shared filter; null selects the GET request without a filter, and checkFilter fills it
     * lazily from saved user data.
     */
    public static TopFilterClass mTopFilterClass;
    private HttpsService mHttpsService;
    /**
     * Set to the host activity in onAttach, then replaced by a fresh anonymous callback on each
     * server request.
     */
    private DownloadCallback mCallback;
    /**
     * This class only ever sets it to true, in onCreateView.
     */
    public static Boolean isPageOpen = false;

    public FragmentMediaBinding binding;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Holds the most recently parsed page, and is also the list that is saved to and restored from
     * instance state.
     */
    private ArrayList<ResponsMedia> RespAllList;
    /**
     * Collects every page loaded since the last reload; only setDefaultDataAfterNewLoadData
     * empties it.
     */
    private ArrayList<ResponsMedia> RespAllDataList; // #### ArrayList mit allen Daten von Server - nur befüllen oder updaten nicht löschen

    /**
     * Counts consecutive unusable responses for the retry logic in the download callback.
     */
    int mLoadCount = 0; // LoadCounter
    //endregion

    public MediaFragment()
    {
    }

    /**
     * Returns the fragment already registered under TAG if there is one; otherwise it returns a
     * new instance that has not been added yet.
     */
    public static MediaFragment getInstance(FragmentManager fm)
    {
        MediaFragment fragment = (MediaFragment)fm.findFragmentByTag(TAG);
        if (fragment == null)
        {
            fragment = new MediaFragment();
        }

        return fragment;
    } // End of getInstance

    //region lifeCycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement DownloadCallback, or this cast throws a
        // ClassCastException during attach.
        mCallback = (DownloadCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        // The running request is cancelled before the fragment is destroyed so its callback is not
        // triggered afterwards, and pending delayed loads are dropped.
        mHandler.removeCallbacksAndMessages(null);
        cancelDownload();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigns the static activity, so other instances see this activity as well.
        this.mFragmentActivity = getActivity();
        try {
            // Looks the swipe layout up in the activity's view hierarchy rather than in the
            // binding; if it is absent, the listener call throws, the catch logs it, and later
            // code skips the spinner through its null checks.
            swipeContainer = this.mFragmentActivity.findViewById(R.id.swipeContainerMedia);

            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadFragment();
                }
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

        }catch (Exception e){
            String text = "MediaFragment/onActivityCreated";
            Helper.errorLogging(e, text, this.mFragmentActivity);
        }

        // Records a screen view with the Piwik tracker under the media screen name.
        PiwikClass.Screen(this.mFragmentActivity.getApplication(), "TOP_Media", "TOP_Media");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list state
        outState.putSerializable(STATE_LIST, RespAllList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore list state
        if (savedInstanceState != null)
           this.RespAllList = (ArrayList<ResponsMedia>)savedInstanceState.getSerializable(STATE_LIST);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_media, container, false);

        try
        {
            isPageOpen = true;
            // The column count comes from the helper based on the current context.
            int nrOfColumns = Helper.CalculateNrOfColumns(getContext(), 160);
            if(UserSettingsObj.getCompactSymbol(mFragmentActivity))
                nrOfColumns = Helper.CalculateNrOfColumns(getContext(), 160);

            mGridLayoutManager = new GridLayoutManager(getActivity(), nrOfColumns);
            binding.recyclerView.setLayoutManager(mGridLayoutManager);

            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.padding_1);
            // Both decorations are added again every time onCreateView runs.
            binding.recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
            binding.recyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));

            // The adapter is built only when none exists, so a rebuilt view reuses the items
            // already loaded.
            if(mMediaPageAdapter == null)
                mMediaPageAdapter = new MediaPageAdapter(RespAllList, getActivity()); // Adapter

            binding.recyclerView.setAdapter(mMediaPageAdapter);

            // Each time onLoadMore fires it shows a toast and requests the page currently held in
            // mPage.
            mScrollListener = new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    Toast.makeText(mFragmentActivity, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();

                    // load the next page
                    GetDataFromServer();
                }
            };

            // Adds the scroll listener to RecyclerView
            binding.recyclerView.addOnScrollListener(mScrollListener);
        }
        catch (Exception e)
        {
            String text = "MediaFragment/onCreateView";
            Helper.errorLogging(e, text, mFragmentActivity);
        }
        return binding.getRoot();
    }
    //endregion

    public void reloadFragment()
    {
        try
        {
            //---> Alle Daten zurück setzen.
            setDefaultDataAfterNewLoadData();

            if (swipeContainer != null)
                swipeContainer.setRefreshing(true); //Setzen des Refresh Zeichen

            //-----> Lade erneut die daten mit delay
            mHandler.postDelayed(new Runnable() {
                @Override public void run() { GetData(); }
            }, 1500); // millisecond

        }catch (Exception e){ String text = "MediaFragment/reloadFragment"; Helper.errorLogging(e, text, this.mFragmentActivity); }
    }

    // Wird ausgeführt wenn der Tab Geklickt wird - der Fragment gewechselt wird (Teil des Lebenszyklus der Activities)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // On becoming visible it loads data when the accumulated list is null or empty, or when
        // the adapter shows no items even though data exists.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            if (!(RespAllDataList != null && RespAllDataList.size() != 0))
            {
                GetData();
            }
            else if (this.mMediaPageAdapter != null && this.mMediaPageAdapter.getItemCount() == 0)
            {
                GetData();
            }
        }
    } // End of setUserVisibleHint

    /**
     * Chooses between refilling the adapter from memory and starting a fresh server load from page
     * 1.
     */
    private void GetData() {
        try {
            if (RespAllDataList != null && RespAllDataList.size() > 0) {
                // Alle Daten abfüllen dies passiert wenn man vom detailAnsicht auf die Übersicht zugreift. Daten müssen nichtmehr nachgeladen werden!
                mMediaPageAdapter.RefreshSampleAdapter(RespAllDataList);
                mMediaPageAdapter.notifyDataSetChanged();
                if (swipeContainer != null)
                    swipeContainer.setRefreshing(false); //Ausstellen des Refresh Zeichen
            }
            else {
                // Daten Frisch laden von Server
                mPage = 1;
                GetDataFromServer();
            }

        } catch (Exception e) {
            String text = "MediaFragment/GetData";
            Helper.errorLogging(e, text, mFragmentActivity);
        }
    }

    // get Location
    private HttpsServiceParameter serviceParameterGet() {
        // Builds the GET request from the stored location and the current page; if any step
        // throws, the partly filled object is still returned.
        HttpsServiceParameter params = new HttpsServiceParameter();
        try {
            params.PostRequestMethod = false;

            params.Url = AppObject.MAIN_API_URL() + "MediaEndlessScroll";
            // The stored distance is multiplied by 1000 before sending; for example, 5 is sent as
            // 5000.
            params.ParameterList.put("perimeter", (AppObject.Instance().getDistance() * 1000));   // Umkreis
            params.ParameterList.put("latitude", AppObject.Instance().getLatitude());    // Lat
            params.ParameterList.put("longitude", AppObject.Instance().getLongitude());    // Long
            params.ParameterList.put("page", mPage);    // Seite

            // prüft ob user autentificiert ist und setzt aap spezifische parameter
            params.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());

        } catch (Exception e) {
           String text = "MediaFragment/serviceParameterGet";
           Helper.errorLogging(e, text, mFragmentActivity);
        }
        // return httpsServiceParameter
        return params;
    }

    /**
     * Sends the same location and page values as the GET request, under the str-prefixed keys,
     * plus the filter values from tfc.
     */
    private HttpsServiceParameter serviceParameterPOST(TopFilterClass tfc) {
        HttpsServiceParameter params = new HttpsServiceParameter();
        try {
            params.PostRequestMethod = true;    // Post Methode
            params.Url = AppObject.MAIN_API_URL() + "MediaEndlessScrollPOSTII";
            params.ParameterList.put("strPerimeter", AppObject.Instance().getDistance() * 1000);   // Umkreis
            params.ParameterList.put("strLatitude", AppObject.Instance().getLatitude());    // Lat
            params.ParameterList.put("strLongitude", AppObject.Instance().getLongitude());    // Long
            params.ParameterList.put("strPage", mPage);

            // Filterstring einfügen
            String filterString = Helper.createFilterString(tfc.Filter);

            //filterString --> filter = Value1, Value2, Value3
            if(!filterString.equals("")) {
                params.ParameterList.put("filter", filterString);
                params.ParameterList.put("isPosFilter", tfc.isFilterPositiv);
            }

            // prüft ob user autentificiert ist und setzt aap spezifische parameter
            params.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());
        } catch (Exception e) {
            String text = "MediaFragment/serviceParameterPOST";
            Helper.errorLogging(e, text, mFragmentActivity);
        }
        return params;
    }

    /**
     * Sets mTopFilterClass to a filter with at least one entry, or to null, which sends
     * GetDataFromServer down the GET path.
     */
    private void checkFilter() {
        try {
            // wenn filter noch nicht gesetzt wurde dann wird hier geschaut ob es saVedata gibt. Doppelte abfragen werden somit verhindert!
            if (mTopFilterClass == null) {
                // Checke ob Filter in den User Daten vorliegt -> Wenn ja dann filter setzen!

                String savedData = SaveData.GetInstance(mFragmentActivity.getApplicationContext()).Read(UserStoreFilterDialog.FILTER_NAME);
                // The saved filter is read only while the static field is null, so a filter that
                // is already loaded is not parsed again.
                if (!savedData.equals("")) {
                    if (gson == null) gson = new Gson();
                    mTopFilterClass = gson.fromJson(savedData, new TypeToken<TopFilterClass>() {
                    }.getType());
                }
            }

            // Filter Größe prüfen
            if (mTopFilterClass != null && mTopFilterClass.Filter.size() == 0) {
                // filter ist größe 0 und wird auf null gesetzt damit kein filter gesetzt wird
                mTopFilterClass = null;
            }
            // Checke Filter -> ENDE-------------------------------------------------------------------/
        } catch (Exception e) {
            String text = "MediaFragment/checkFilter";
            Helper.errorLogging(e, text, mFragmentActivity);
        }
    }

    /**
     * Shows the spinner, cancels the previous request, picks GET or POST from the filter, then
     * starts a new HttpsService whose callback handles the result.
     */
    private void GetDataFromServer() {
        try {
            //Setzen des Refresh Zeichen
            if (swipeContainer != null)
                swipeContainer.setRefreshing(true); //Setzen des Refresh Zeichen

            // Cancelling first keeps an older request from delivering its page into the same lists
            // alongside the new one.
            cancelDownload();

            // The request parameters read the activity from this static field.
            HttpsServiceParameter.activity = mFragmentActivity;

            //#!# Setup parameter for server request # get / post #------------------------/
            checkFilter();

            // Get Parameter
            HttpsServiceParameter httpsServiceParameter;
            if (mTopFilterClass == null)
                httpsServiceParameter = serviceParameterGet();
            else
                httpsServiceParameter = serviceParameterPOST(mTopFilterClass);

            // Logs the built request path at error level.
            Log.e("MediaFragment/Path:", Helper.getPath(httpsServiceParameter));

            //Server request #--------------------------------------------------------------/
            mCallback = new DownloadCallback() {
                @Override
                public void updateFromDownload(Object result) {
                    // A response counts as usable when it is non-null and does not contain "Error
                    // Code". Otherwise mLoadCount goes up and the same page is asked for again
                    // 5000 ms later; the ninth failure in a row gives up with a toast.
                    if (result != null && !result.toString().contains("Error Code")) {
                        // A usable response clears the retry counter.
                        mLoadCount = 0;
                        try {
                            // Parsing Json #-------------------------/
                            GsonRequest request = new GsonRequest<ArrayList<ResponsMedia>>(mFragmentActivity);
                            ResponsMedia responsMedia = new ResponsMedia();
                            RespAllList = request.GetGsonListRequest(result.toString(), responsMedia, new TypeToken<ArrayList<ResponsMedia>>() {
                            }.getType());

                            /// Setup Data and parameter values ###############
                            if (RespAllList != null && RespAllList.size() > 0) {
                                // ### RespAllList ist voll mit geladenen werten von server ###

                                if (RespAllDataList == null)
                                    RespAllDataList = new ArrayList<ResponsMedia>();

                                // The accumulated list keeps every page for GetData's in-memory
                                // path, while the adapter is handed only the page just parsed.
                                RespAllDataList.addAll(RespAllList);                // Save Daten für übersicht
                                mMediaPageAdapter.RefreshSampleAdapter(RespAllList);
                                mMediaPageAdapter.notifyDataSetChanged();
                                // An empty page leaves mPage unchanged, so the next scroll or
                                // refresh asks for the same page again.
                                mPage += 1;
                            }
                        } catch (Exception e) {
                            String text = "MediaFragment/GetDataFromServer";
                            Helper.errorLogging(e, text, MediaFragment.mFragmentActivity);
                        }
                    }else
                    {
                        if( mLoadCount >= 8)
                        {
                            mLoadCount = 0;
                            Toast.makeText(mFragmentActivity, getResources().getString(R.string.info_no_server_response), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            mLoadCount++;
                            // A toast appears from the second consecutive failure on, starting
                            // with the count; for example, the third failure shows 3 followed by
                            // the reload text.
                            if(mLoadCount > 1)
                                Toast.makeText(mFragmentActivity, mLoadCount + getResources().getString(R.string.info_reloaded_data), Toast.LENGTH_SHORT).show();

                            // LoadData after 5 sec
                            mHandler.postDelayed(new Runnable() {
                                // The retry reuses the same mPage and goes through the whole
                                // request setup again, including the cancel and the filter check.
                                @Override public void run() { GetDataFromServer(); }
                            }, 5000); // millisecond
                        }
                    }
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    // Fills the static activity again if it has been cleared, before the
                    // connectivity service is requested.
                    if (mFragmentActivity == null)
                        mFragmentActivity = getActivity();
                    ConnectivityManager connectivityManager = (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                // Hides the spinner once the service reports that the download has finished.
                @Override
                public void finishDownloading() {
                    // Refresh Zeichen ausstellen
                    if (swipeContainer != null)
                        swipeContainer.setRefreshing(false);
                }
            };

            // A new service object is created for every request, and only this latest one is kept
            // for cancelDownload.
            mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
            mHttpsService.execute(httpsServiceParameter); // start sending information to server
        }
        catch (Exception e)
        {
            String text = "MediaFragment/GetApiData";
            Helper.errorLogging(e, text, mFragmentActivity);
        }
    }//ENDE METHODE

    /**
     * Cancels only the most recent request, because earlier service objects are no longer
     * referenced.
     */
    public void cancelDownload() {
        if (mHttpsService != null)
            mHttpsService.cancel(true);
    }

    /**
     * Puts the fragment back into its empty starting state: page 1, no stored items, an empty
     * adapter and a reset scroll listener.
     */
    private void setDefaultDataAfterNewLoadData() {
        try {
            // zurück auf standard seite
            mPage = 1;

            if(RespAllList != null)
                RespAllList.clear();

            if(RespAllDataList != null)
                RespAllDataList.clear();

            if(mMediaPageAdapter != null)
                mMediaPageAdapter.clearListData();

            // The scroll listener only exists after onCreateView; if this runs earlier, the
            // exception is logged by the catch below.
            mScrollListener.setDefaultparameter();
        } catch (Exception e) {
            String text = "MediaFragment/setDefaultDataAfterNewLoadData";
            Helper.errorLogging(e, text, mFragmentActivity);
        }
    }
}
