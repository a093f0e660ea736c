/*
 * Runs the search screen: a typed or picked query first goes to a store lookup, and only when that
 * lookup returns no stores is it run as a paged product search, while a scanned barcode runs an
 * EAN lookup instead. Each server call builds an HttpsServiceParameter, cancels the request held
 * in mHttpsServiceCheck and parses the JSON answer into a SmallPrice list, which one shared
 * SearchAdapter shows in a grid. mSearchMode and mSearchModeToCompare hold the current and
 * previous result kinds, and they decide whether the list is only emptied or the RecyclerView is
 * rebound. Product pages load on scroll, gated by isErgebnisDa and mLoop, and a sort dialog reruns
 * the search. An EAN with no match replaces the list with a panel that opens
 * MissingProductPhotoActivity.
 */
package de.garsario.androidapp.SecundaryActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Search.SearchAdapter;
import de.garsario.androidapp.Adapters.Search.SearchAutoCompleteAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.SpacesItemDecoration;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Started with an optional string extra MODE_START; the value Barcodes opens the scanner at once.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Current query text; after a scan it holds the EAN, and scroll paging and the sort dialog
     * reuse it.
     */
    private String mSearchCharacters = "";
    /**
     * Last scanned EAN, sent to MissingProductPhotoActivity; it stays empty until a scan returns a
     * barcode.
     */
    private String mSearchEAN = "";
    /**
     * Page for product requests, starting at 1: it is set to 1 for each new query or sort, raised
     * by one per scroll-triggered load, and also sent with EAN requests.
     */
    private int mPage = 1;
    /**
     * Becomes true once iniSearchAdapter reports that it built the adapter, grid or list view;
     * until then the first non-empty result goes through iniSearchAdapter.
     */
    private boolean isIniSearch = false;
    /**
     * True from a new query or sort until the next non-empty product or EAN result; while it is
     * true, results go to RefreshSampleAdapter with false as the second argument, and later pages
     * go with true.
     */
    private boolean isNewSearch = false;
    private boolean isforceAdapter = false;
    /**
     * Kind of the latest result set; delayed product fetches run only while it is still Products.
     */
    private SearchMode mSearchMode = SearchMode.Unknown;
    /**
     * Kind of the previous result set; each answer compares against it to choose between only
     * emptying the adapter and rebinding the RecyclerView.
     */
    private SearchMode mSearchModeToCompare = SearchMode.Unknown;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private AutoCompleteTextView mSearchTextView;
    private SearchAdapter mSearchAdapter;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView barcodeResult;
    /**
     * The latest request started; cancelDownloadApiData cancels it before a store or EAN lookup,
     * or a product request that is actually sent, replaces it.
     */
    private HttpsService mHttpsServiceCheck;
    private DownloadCallback mCallbackCheck;
    private RelativeLayout mRelativeLayout;
    private Button mSendMissingProduct;
    private int flag = 0;
    /**
     * Start mode read from the MODE_START extra; Barcodes opens the scanner on launch. It may be
     * null.
     */
    private String mMode = "";


    /**
     * Adds nothing to the bundle, so when the screen is recreated the MODE_START lookup in
     * onCreate yields null and the scanner is not reopened.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        try {
            // A fresh launch reads the mode from the intent; a recreated screen reads it from the
            // saved bundle.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    mMode = "";
                } else {
                    mMode = extras.getString("MODE_START");
                }

            } else {
                mMode = (String) savedInstanceState.getSerializable("MODE_START");
            }

            mLoop = 0;
            isErgebnisDa = true;

            // The scanner starts before the views below are set up; its answer arrives through
            // onActivityResult only after the scan screen closes, and by then onCreate has
            // finished.
            if (mMode != null && mMode.equals("Barcodes")) {
                mSearchMode = SearchMode.EAN;
                startBarcodeScan();
            }

            iniSwipeRefreshAndRecyclerView();
            iniSearchTextView();
            iniBackArrow();
            iniSendProductFoto();
            barcodeResult = (TextView) findViewById(R.id.barcode_result);
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/onCreate", this);
        }
        // Kept in its own try, so screen tracking runs even if the setup above failed, and a
        // tracking error is logged under the same tag.
        try {
            PiwikClass.Screen(this.getApplication(), "Suche", "Suche: " + mMode);
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/onCreate", this);
        }
    }

    /**
     * Clears the search field and opens the scanner; the View argument is not read. The field is
     * looked up here if setup has not stored it yet.
     */
    public void scanBarcode(View v) {
        try {
            if (mSearchTextView == null) {
                mSearchTextView = (AutoCompleteTextView) findViewById(R.id.searchTextView);
            }
            mSearchTextView.setText("");
            startBarcodeScan();

        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/scanBarcode", this);
        }
    }

    /**
     * Opens ScanBarcodeActivity with request code 0, which onActivityResult checks; on a device
     * without the camera feature nothing happens and no message is shown.
     */
    private void startBarcodeScan() {
        try {
            Context context = this;
            PackageManager pm = context.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Intent intent = new Intent(context, ScanBarcodeActivity.class);
                startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/startBarcodeScan", this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only request code 0, the scanner, is handled here, and other codes go to the
            // superclass; any result code other than CommonStatusCodes.SUCCESS leaves the screen
            // unchanged.
            if (requestCode == 0) {
                if (resultCode != CommonStatusCodes.SUCCESS) {
                    return;
                } else {
                    setResultListVisible();
                    if (data != null) {
                        isNewSearch = false;
                        mSearchMode = SearchMode.EAN;
                        barcodeResult.setVisibility(View.VISIBLE);
                        Barcode barcode = data.getParcelableExtra("barcode");
                        // The scanned value becomes both the text query and the EAN, so paging,
                        // the sort dialog and the missing-product button all use it.
                        mSearchCharacters = barcode.displayValue;
                        mSearchEAN = barcode.displayValue;
                        barcodeResult.setText("EAN: " + barcode.displayValue);
                        searchEAN(barcode.displayValue);
                        mSearchTextView.setText(barcode.displayValue);

                    } else {
                        // With no data intent there is no barcode: the label says so, the list is
                        // emptied and the RecyclerView is rebound.
                        barcodeResult.setText(getResources().getString(R.string.info_ean_no_found));
                        forceAdapterToRefresh();
                        forceAdapterToRefreshByChangeSearch(false);
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/onActivityResult", this);
        }
    }

    /**
     * Hides the missing-product panel at the start and wires its button to
     * MissingProductPhotoActivity; a failure to start that screen is only logged.
     */
    private void iniSendProductFoto(){
        mRelativeLayout = (RelativeLayout) findViewById(R.id.productfoto_send);

        if(mRelativeLayout != null){
            mRelativeLayout.setVisibility(View.GONE);
        }

        mSendMissingProduct = (Button) findViewById(R.id.send_missing_product);
        mSendMissingProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(SearchActivity.this, MissingProductPhotoActivity.class);
                    // mSearchEAN is read at click time, so the latest scanned code is sent, or an
                    // empty string if no scan returned a barcode.
                    intent.putExtra("de.garsario.intent.extra.QUERY", mSearchEAN);
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.e("SearchActivity:", "iniSendProductFoto(): " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Only configures the pull-to-refresh container; the RecyclerView itself is set up later, in
     * iniSearchAdapter, on the first non-empty result.
     */
    private void iniSwipeRefreshAndRecyclerView() {
        try {
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
            // A pull only stops the spinner at once; it does not reload results.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                    android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark,
                    android.R.color.holo_blue_dark);

        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/iniSwipeRefreshAndRecyclerView", this);
        }
    }

    /**
     * Sets up the query field: suggestions come from SearchAutoCompleteAdapter, and both picking a
     * suggestion and pressing the done key reset to page 1 and go through searchStore.
     */
    private void iniSearchTextView() {
        try {

            mSearchTextView = (AutoCompleteTextView) findViewById(R.id.searchTextView);

            SearchAutoCompleteAdapter mAdapter = new SearchAutoCompleteAdapter(this, this, android.R.layout.simple_list_item_1);
            mSearchTextView.setAdapter(mAdapter);
            // Suggestions are asked for from the first typed character.
            mSearchTextView.setThreshold(1);
            mSearchTextView.setTextColor(Color.WHITE);
            mSearchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Shows the result list in place of the missing-product panel and hides any
                    // earlier EAN label.
                    setResultListVisible();
                    barcodeResult.setVisibility(View.GONE);
                    // Hide Keyboard
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    mSearchTextView.dismissDropDown();
                    String selection = parent.getItemAtPosition(position).toString();
                    // Both branches set isNewSearch, so a picked suggestion always counts as a new
                    // search, even when it repeats the current query.
                    if (selection.equals(mSearchCharacters)) {
                        isNewSearch = true;
                    } else {
                        isNewSearch = true;
                    }

                    mSearchCharacters = selection;
                    mPage = 1;
                    // The store lookup runs first; a product search follows only if it finds no
                    // stores.
                    searchStore(mSearchCharacters, false);
                }
            });

            mSearchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the done action starts a search; for other actions false is returned,
                    // so the default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        barcodeResult.setVisibility(View.GONE);
                        // Hide Keyboard
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        mSearchTextView.dismissDropDown();
                        String sSearchCharacters = mSearchTextView.getText().toString();
                        // Submitting the same text again still counts as a new search.
                        if (sSearchCharacters.equals(mSearchCharacters)) {
                            isNewSearch = true;
                        } else {
                            isNewSearch = true;
                        }

                        mSearchCharacters = sSearchCharacters;
                        mPage = 1;
                        searchStore(mSearchCharacters, false);
                        handled = true;
                    }
                    return handled;
                }
            });

            mSearchTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning false lets the text view still handle the touch for focus and
                    // cursor.
                    mSearchTextView.showDropDown(); // force to show drop down.
                    return false;
                }
            });

        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/iniSearchTextView", this);
        }

    }

    /**
     * Looks up stores and picks the mode from the answer: stores found fill the list in Stores
     * mode, while none found switch to Products mode and start the product search at mPage with
     * the original, not upper-cased, text. The isNew argument is not read.
     */
    private void searchStore(final String characters, final boolean isNew) {
        try {

            mSwipeRefreshLayout.setRefreshing(true);
            // The store lookup sends the query upper-cased, for example milch as MILCH.
            searchStoreOnServer(characters.toUpperCase(), new ICallBackAll<ArrayList<SmallPrice>>() {
                @Override
                public void callback(ArrayList<SmallPrice> objs) {
                    if (objs.size() > 0) {
                        mSearchMode = SearchMode.Stores;
                        if (isIniSearch == false) {
                            isIniSearch = iniSearchAdapter(characters, objs, true);
                        }

                        // mSearchMode is Stores here, so both checks reduce to whether the
                        // previous set was stores: if it was, only the items are emptied,
                        // otherwise the RecyclerView is rebound with true as the third argument.
                        // Exactly one of the two runs.
                        if (mSearchModeToCompare == SearchMode.Stores || mSearchModeToCompare == mSearchMode) {
                            forceAdapterToRefresh();
                        }

                        if (mSearchModeToCompare != SearchMode.Stores && mSearchModeToCompare != mSearchMode) {
                            forceAdapterToRefreshByChangeSearch(true);
                        }

                        mSearchAdapter.RefreshSampleAdapter(objs, false, true);
                        mSearchAdapter.notifyDataSetChanged();
                        mSearchMode = SearchMode.Stores;
                        // Recorded as the previous kind for the next answer.
                        mSearchModeToCompare = mSearchMode;
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                    } else {
                        mSearchMode = SearchMode.Products;
                        // The same choice for products: a previous product set only empties the
                        // list, and any other kind rebinds the RecyclerView with false.
                        if (mSearchModeToCompare == SearchMode.Products || mSearchModeToCompare == mSearchMode) {
                            forceAdapterToRefresh();
                        }

                        if (mSearchModeToCompare != SearchMode.Products && mSearchModeToCompare != mSearchMode) {
                            forceAdapterToRefreshByChangeSearch(false);
                        }
                        // A fresh scroll listener is attached before the page is fetched, so
                        // scrolling the new results loads further pages of this query; without a
                        // RecyclerView yet, none is attached.
                        iniScrollListener();
                        searchProduct(characters, false, mPage);
                        // The spinner stays on here; the callback in searchProduct turns it off.
                        mSearchModeToCompare = mSearchMode;
                    }
                }
            });
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/searchStore", this);
        }
    }

    /**
     * Sends IsSearchForStore, with PostRequestMethod false, carrying the query and the device
     * position from AppObject, and hands the parsed SmallPrice list to callback.
     */
    private void searchStoreOnServer(String name, final ICallBackAll<ArrayList<SmallPrice>> callback) {
        try {
            // activity is a static field of HttpsServiceParameter, so each request sets it to this
            // screen first.
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter parameterLoadShops = new HttpsServiceParameter();
            parameterLoadShops.PostRequestMethod = false;
            parameterLoadShops.Url = AppObject.MAIN_API_URL() + "IsSearchForStore";
            parameterLoadShops.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance(), true);
            parameterLoadShops.ParameterList.put("query", name);
            parameterLoadShops.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            parameterLoadShops.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            // Logs the full request path at error level on every call.
            Log.e("searchStoreOnServ/path:",Helper.getPath(parameterLoadShops));

            // Cancelling drops any pending product request, whose answer would have reopened the
            // gate; the gate is reopened here instead, so the next product search is sent at once
            // rather than put off.
            cancelDownloadApiData();
            isErgebnisDa = true;

            if(mSwipeRefreshLayout != null)
            {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            // Only updateFromDownload does work; if parsing throws, the error is logged and
            // callback is not reached.
            mCallbackCheck = new DownloadCallback<String>() {

                @Override
                public void updateFromDownload(String result) {
                    ArrayList<SmallPrice> objs;
                    try {
                        GsonRequest<SmallPrice> request = new GsonRequest<SmallPrice>(SearchActivity.this);
                        Type listType = new TypeToken<ArrayList<SmallPrice>>() {
                        }.getType();
                        objs = request.GetGsonListRequest(result, new SmallPrice(), listType);
                        callback.callback(objs);
                    } catch (Exception ex) {
                        Log.e("ShopL/loadSearchStore", ex.getMessage());
                        Helper.errorLogging(ex, "SearchActivity/searchStoreOnServer/updateFromDownload", SearchActivity.this);
                    }
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    // Returns the active network from the system ConnectivityManager, which is
                    // null when there is none.
                    ConnectivityManager cm =
                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    return networkInfo;
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {

                }
                @Override
                public void finishDownloading() {

                }
            };

            // The reference is kept so that the next search can cancel this request.
            mHttpsServiceCheck = new HttpsService(
                    this,
                    (DownloadCallback<String>) mCallbackCheck, true);

            mHttpsServiceCheck.execute(parameterLoadShops);

        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/searchStoreOnServer", this);
        }
    }

    /**
     * Fetches one product page: the first non-empty answer builds the adapter with it, and later
     * ones go to RefreshSampleAdapter with false for a new search and true for further pages. An
     * empty page leaves the list as it is and only stops the spinner. isNew is not read.
     */
    private void searchProduct(final String name, final boolean isNew, final int page) {
        try {
            searchProductOnServer(name, page, new ICallBackAll<ArrayList<SmallPrice>>() {
                @Override
                public void callback(ArrayList<SmallPrice> objs) {
                    if (objs.size() > 0) {
                        if (isIniSearch == false) {
                            isIniSearch = iniSearchAdapter(name, objs, false);
                        } else if (isNewSearch == true) {
                            mSearchAdapter.RefreshSampleAdapter(objs, false, false);

                        } else {
                            mSearchAdapter.RefreshSampleAdapter(objs, true, false);
                        }
                        mSearchAdapter.notifyDataSetChanged();
                        // Cleared after each non-empty answer, so the next scroll-loaded page is
                        // passed with true.
                        isNewSearch = false;
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/searchProduct", this);
        }
    }

    /**
     * Sends ProductSearchAdv with the query, page, position and, once one has been chosen, the
     * sort value; while an earlier product request has not answered, the call is put off instead
     * of sent.
     */
    private void searchProductOnServer(String name, final int page, final ICallBackAll<ArrayList<SmallPrice>> callback) {
        try {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter parameterLoadShops = new HttpsServiceParameter();
            parameterLoadShops.PostRequestMethod = false;
            parameterLoadShops.Url = AppObject.MAIN_API_URL() + "ProductSearchAdv";
            parameterLoadShops.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance(), true);
            parameterLoadShops.ParameterList.put("query", name);
            parameterLoadShops.ParameterList.put("page", page);
            parameterLoadShops.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            parameterLoadShops.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            // isOffers stays -1 until the sort dialog is used, so no sort parameter is sent before
            // that.
            if (isOffers > -1) {
                parameterLoadShops.ParameterList.put("sort", (int) isOffers);
            }
            Log.e("searchProdOnServ/path:",Helper.getPath(parameterLoadShops));

            // while a previous request is still pending, retry later (at most 10 times)
            if (isErgebnisDa == false && mLoop < 10) {
                // Example: with one request hanging, ten calls in a row are each put off by 2 s as
                // mLoop goes from 0 to 10, about 20 s in all; the next call cancels the old
                // request and sends.
                addEndlessScrollDataToList(name, page);
                mLoop++;
            } else {
                mLoop = 0;
                // The gate closes before sending, and the response handler reopens it.
                isErgebnisDa = false;

                cancelDownloadApiData();

                if(mSwipeRefreshLayout != null)
                {
                    mSwipeRefreshLayout.setRefreshing(true);
                }

                mCallbackCheck = new DownloadCallback<String>() {

                    @Override
                    public void updateFromDownload(String result) {
                        ArrayList<SmallPrice> objs;
                        try {
                            // Reopened before parsing, so a bad answer still lets the next product
                            // request through.
                            isErgebnisDa = true;
                            GsonRequest<SmallPrice> request = new GsonRequest<SmallPrice>(SearchActivity.this);
                            Type listType = new TypeToken<ArrayList<SmallPrice>>() {
                            }.getType();
                            objs = request.GetGsonListRequest(result, new SmallPrice(), listType);
                            callback.callback(objs);
                        } catch (Exception ex) {
                            Log.e("ShopL/loadSearchProd", ex.getMessage());
                        }
                    }

                    @Override
                    public NetworkInfo getActiveNetworkInfo() {
                        ConnectivityManager cm =
                                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        return networkInfo;
                    }

                    @Override
                    public void onProgressUpdate(int progressCode, int percentComplete) {

                    }

                    @Override
                    public void finishDownloading() {

                    }
                };

                mHttpsServiceCheck = new HttpsService(
                        this,
                        (DownloadCallback<String>) mCallbackCheck, true);

                mHttpsServiceCheck.execute(parameterLoadShops);
            }

        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/searchProductOnServer", this);
        }
    }

    /**
     * Looks up products by EAN. A hit fills the list in EAN mode, after emptying it or rebinding
     * the RecyclerView depending on the previous kind; no hit empties the list and shows the
     * missing-product panel in place of the results.
     */
    private void searchEAN(final String ean) {
        try {
            searchEANOnServer(ean, new ICallBackAll<ArrayList<SmallPrice>>() {
                @Override
                public void callback(ArrayList<SmallPrice> objs) {
                    if (objs.size() > 0) {
                        mSearchMode = SearchMode.EAN;
                        if (isIniSearch == false) {
                            isIniSearch = iniSearchAdapter(ean, objs, false);
                        }

                        if (mSearchModeToCompare == SearchMode.EAN || mSearchModeToCompare == mSearchMode) {
                            forceAdapterToRefresh();
                        }

                        if (mSearchModeToCompare != SearchMode.EAN && mSearchModeToCompare != mSearchMode) {
                            forceAdapterToRefreshByChangeSearch(false);
                        }
                        if (isNewSearch == true) {
                            mSearchAdapter.RefreshSampleAdapter(objs, false, false);

                        } else {
                            mSearchAdapter.RefreshSampleAdapter(objs, true, false);
                        }
                        mSearchAdapter.notifyDataSetChanged();
                        isNewSearch = false;
                        mSearchModeToCompare = mSearchMode;
                    } else {
                        // No match: the old items are cleared, the list is hidden and the panel
                        // offering a product photo is shown.
                        forceAdapterToRefresh();
                        forceAdapterToRefreshByChangeSearch(false);
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                        }
                        if (mRelativeLayout == null) {
                            mRelativeLayout = (RelativeLayout) findViewById(R.id.productfoto_send);
                        }
                        if (mRelativeLayout != null) {
                            mRelativeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/searchEAN", this);
        }
    }

    /**
     * Sends ProductSearchEAN with the code, the current mPage, the position and any chosen sort,
     * then sorts the answer before handing it on.
     */
    private void searchEANOnServer(String ean, final ICallBackAll<ArrayList<SmallPrice>> callback) {
        try {
            HttpsServiceParameter.activity = this;
            HttpsServiceParameter parameterLoadShops = new HttpsServiceParameter();
            parameterLoadShops.PostRequestMethod = false;
            parameterLoadShops.Url = AppObject.MAIN_API_URL() + "ProductSearchEAN";
            parameterLoadShops.ParameterList.put("query", ean);
            parameterLoadShops.ParameterList.put("page", mPage);
            parameterLoadShops.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            parameterLoadShops.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            if (isOffers > -1) {
                parameterLoadShops.ParameterList.put("sort", (int) isOffers);
            }
            parameterLoadShops.SetAuthentifizierungsParam(Helper.IsUserAutentificad(SearchActivity.this), AppObject.Instance(), true);
            Log.e("searchProdOnServ/path:",Helper.getPath(parameterLoadShops));

            cancelDownloadApiData();
            // As in the store lookup, the cancelled product request can no longer reopen the gate,
            // so it is reopened here.
            isErgebnisDa = true;

            if(mSwipeRefreshLayout != null)
            {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            mCallbackCheck = new DownloadCallback<String>() {

                @Override
                public void updateFromDownload(String result) {
                    ArrayList<SmallPrice> objs;
                    try {
                        GsonRequest<SmallPrice> request = new GsonRequest<SmallPrice>(SearchActivity.this);
                        Type listType = new TypeToken<ArrayList<SmallPrice>>() {
                        }.getType();
                        objs = request.GetGsonListRequest(result, new SmallPrice(), listType);
                        // most promotions first
                        Collections.sort(objs, new Comparator<SmallPrice>() {
                            @Override
                            public int compare(SmallPrice lhs, SmallPrice rhs) {
                                // Subtracting in this order gives descending counts: 1, 4, 2 come
                                // out as 4, 2, 1.
                                return rhs.PromotionCount - lhs.PromotionCount;
                            }
                        });

                        callback.callback(objs);

                    } catch (Exception ex) {
                        Log.e("ShopL/loadSearchStore", ex.getMessage());
                    }
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    ConnectivityManager cm =
                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    return networkInfo;
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {

                }

                @Override
                public void finishDownloading() {

                }
            };

            mHttpsServiceCheck = new HttpsService(
                    this,
                    (DownloadCallback<String>) mCallbackCheck, true);

            mHttpsServiceCheck.execute(parameterLoadShops);

        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/searchEANOnServer", this);
        }
    }

    /**
     * Runs searchProduct for the given page after 2000 ms on this thread's Handler, and only if
     * the mode is still Products by then, so a switch to a store or EAN search drops the queued
     * fetch. It serves both scroll paging and the put-off calls while a request is pending.
     */
    private void addEndlessScrollDataToList(final String characters, final int page) {
        try {
            Handler Base = new Handler();
            Base.postDelayed(new Runnable() {
                public void run() {
                    if (mSearchMode == SearchMode.Products) {
                        searchProduct(characters, isNewSearch, page);
                    }
                }

            }, 2000);
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/addEndlessScrollDataToList", this);
        }
    }

    /**
     * The same delayed fetch after 1500 ms, passing the inverse of isNewSearch as isNew; it also
     * does nothing unless the mode is still Products when it fires.
     */
    public void addDataToList(final String characters, final int page) {
        try {
            Handler Base = new Handler();
            Base.postDelayed(new Runnable() {
                public void run() {
                    if (mSearchMode == SearchMode.Products) {
                        searchProduct(characters, !isNewSearch, page);
                    }
                }

            }, 1500);
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/addDataToList", this);
        }
    }

    /**
     * Empties the list by handing the adapter an empty list, and does nothing before the adapter
     * exists; errors are shown in a toast as well as logged.
     */
    private void forceAdapterToRefresh() {
        try {
            ArrayList<SmallPrice> objs = new ArrayList<SmallPrice>();
            if (mSearchAdapter != null) {
                mSearchAdapter.RefreshSampleAdapter(objs, false, false);
                mSearchAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            Helper.errorLogging(ex, "SearchActivity/forceAdapterToRefresh", this);
        }
    }


    /**
     * Detaches and reattaches the adapter and the grid layout manager, so the RecyclerView lays
     * its items out anew for the new kind, then empties the list; isScrollToRight is true only
     * when switching to stores.
     */
    private void forceAdapterToRefreshByChangeSearch(boolean isScrollToRight) {
        try {
            ArrayList<SmallPrice> objs = new ArrayList<SmallPrice>();
            if (mRecyclerView != null && mSearchAdapter != null) {
                mRecyclerView.setAdapter(null);
                mRecyclerView.setLayoutManager(null);
                mRecyclerView.setAdapter(mSearchAdapter);
                mRecyclerView.setLayoutManager(mGridLayoutManager);
                mSearchAdapter.RefreshSampleAdapter(objs, false, isScrollToRight);
                mSearchAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            Helper.errorLogging(ex, "SearchActivity/forceAdapterToRefreshByChangeSearch", this);
        }
    }

    /**
     * Creates the adapter with the first result set, the grid layout manager and the RecyclerView
     * setup, each only if it is still missing, and always attaches a fresh scroll listener. It
     * returns true if any part was created now; after an exception it returns what was set before
     * it.
     */
    private boolean iniSearchAdapter(String search, ArrayList<SmallPrice> objs, boolean isStoreSearch) {
        boolean result = false;
        int iSpanAll;
        try {

            if (mSearchAdapter == null) {
                mSearchAdapter = new SearchAdapter(objs, this, isStoreSearch);
                result = true;
            }

            if (mGridLayoutManager == null) {
                int orientation = this.getResources().getConfiguration().orientation;
                // The column count comes from Helper.CalculateNrOfColumns with 155 and is computed
                // only once per screen.
                iSpanAll = Helper.CalculateNrOfColumns(this, 155);
                mGridLayoutManager = new GridLayoutManager(this, iSpanAll);
                result = true;
            }

            if (mRecyclerView == null) {
                mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                mRecyclerView.setLayoutManager(mGridLayoutManager);
                final int spanCount = getResources().getDimensionPixelSize(R.dimen.padding_2);
                mRecyclerView.addItemDecoration(new SpacesItemDecoration(spanCount));
                mRecyclerView.addItemDecoration(new DividerItemDecoration(2));
                mRecyclerView.setAdapter(mSearchAdapter);
                result = true;
            }

            iniScrollListener();

            // If the swipe layout is missing it is fetched, and true is returned at once in that
            // case.
            if (mSwipeRefreshLayout == null) {
                mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
                return true;
            }


        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/iniSearchAdapter", this);
        }
        return result;
    }

    /**
     * Replaces the scroll listener: when the end of the list is reached in Products mode, mPage
     * goes up by one and that page is fetched 2 s later. For example, after page 1, a scroll to
     * the end asks for page 2. Nothing is attached before the RecyclerView exists.
     */
    private void iniScrollListener() {
        try {
            if (mRecyclerView != null) {
                // one listener per search: the one of the previous search is taken off
                if (mScrollListener != null)
                    mRecyclerView.removeOnScrollListener(mScrollListener);
                mScrollListener = new EndlessRecyclerOnScrollListener() {
                    @Override
                    public void onLoadMore(int current_page, int dy) {

                        if (mSearchMode == SearchMode.Products) {
                            mPage++;
                            addEndlessScrollDataToList(mSearchCharacters, mPage);
                        }
                    }
                };
                mRecyclerView.addOnScrollListener(mScrollListener);
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            Helper.errorLogging(ex, "SearchActivity/setScrollListener", this);
        }
    }

    /**
     * Makes the back layout close this screen.
     */
    private void iniBackArrow() {
        try {
            LinearLayout LayoutBackButton = (LinearLayout) findViewById(R.id.BackLayoutButton);
            LayoutBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SearchActivity.this.finish();
                }
            });
        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/iniBackArrow", this);
        }
    }

    /**
     * Result kinds: Unknown before any answer, then Stores, Products or EAN after each search.
     */
    public enum SearchMode {
        Unknown,
        Stores,
        Products,
        EAN
    }

    /**
     * Cancels the last started request with cancel(true); the field keeps its reference.
     */
    public void cancelDownloadApiData() {
        if (mHttpsServiceCheck != null) {
            mHttpsServiceCheck.cancel(true);
        }
    }

    /**
     * Shows the result list and hides the missing-product panel, fetching both views if not yet
     * stored; each step is skipped if the layout lacks that view.
     */
    private void setResultListVisible() {
        if (mRelativeLayout == null) {
            mRelativeLayout = (RelativeLayout) findViewById(R.id.productfoto_send);
        }

        if (mRelativeLayout != null) {
            mRelativeLayout.setVisibility(View.GONE);
        }

        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the sort dialog; the View argument is not read.
     */
    public void searchFilter(View v) {
        try {
            produktFilter();

        } catch (Exception e) {
            Helper.errorLogging(e, "SearchActivity/searchFilter", this);
        }

    }

    /**
     * Shows five sort options with the current one preselected; a choice stores its AppEnum value
     * in isOffers, resets to page 1, marks a new search, reruns the whole search from the store
     * lookup and closes the dialog.
     */
    private void produktFilter() {
        final CharSequence[] items = {"Relevanz", "Bester Grundpreis", "Bester Grundpreis Angebote", "Preis aufsteigend", "Preis absteigend"};

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomTheme));
        builder.setTitle(getString(R.string.menu_text_sort));
        // Before any choice isOffers is -1, which maps to index 0, Relevanz.
        builder.setSingleChoiceItems(items, convertProductSortOrderToFilter(isOffers), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        isOffersName = "Relevanz";
                        isOffers = AppEnum.SearchSortType.BestMatch.getValue();
                        break;
                    }
                    case 1: {
                        isOffersName = "Bester Grundpreis";
                        isOffers = AppEnum.SearchSortType.BasePriceAscending.getValue();
                        break;
                    }
                    case 2: {
                        isOffersName = "Bester Grundpreis Angebote";
                        isOffers = AppEnum.SearchSortType.BasePricePromotionAscending.getValue();
                        break;
                    }
                    case 3: {
                        isOffersName = "Preis aufsteigend";
                        isOffers = AppEnum.SearchSortType.PriceAscending.getValue();
                        break;
                    }
                    case 4: {
                        isOffersName = "Preis absteigend";
                        isOffers = AppEnum.SearchSortType.PriceDescending.getValue();
                        break;
                    }
                    default: {
                        isOffersName = "Relevanz";
                        isOffers = AppEnum.SearchSortType.BestMatch.getValue();
                        break;
                    }
                }
                mPage = 1;
                isNewSearch = true;
                // After a scan mSearchCharacters holds the EAN, so this reruns a text search with
                // that code.
                searchStore(mSearchCharacters, false);

                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLoop = 0;
        isErgebnisDa = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLoop = 0;
        isErgebnisDa = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gate for product requests. It is set false when one is sent, and set true when its response
     * arrives, when a store or EAN search cancels it, and in onCreate, onStart and onStop, so a
     * restarted screen never waits on a request from before.
     */
    boolean isErgebnisDa = true;
    /**
     * Counts the product requests put off in a row while isErgebnisDa was false; it is reset to 0
     * when a request is sent.
     */
    int mLoop = 0;
    /**
     * Sort value sent with product and EAN requests; -1 means none has been chosen and no sort
     * parameter is sent.
     */
    private int isOffers = -1;
    /**
     * Label of the chosen sort option, set together with isOffers.
     */
    private String isOffersName = "Relevanz";

    // maps a sort type value to its index in the filter dialog
    private int convertProductSortOrderToFilter(int isOffer) {
        int result;
        // Values 0, 1, 2, 5 and 7 map to indices 0, 3, 4, 1 and 2; any other value, including the
        // initial -1, selects index 0.
        switch (isOffer) {
            case 0: {
                result = 0;
                break;
            }
            case 1: {
                result = 3;
                break;
            }
            case 2: {
                result = 4;
                break;
            }
            case 5: {
                result = 1;
                break;
            }
            case 7: {
                result = 2;
                break;
            }
            default: {
                result = 0;
                break;
            }
        }
        return result;
    }
}
