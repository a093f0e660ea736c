/*
 * Shows one product's details in a grid RecyclerView, filled from the "ViewProduct" API.
 * getInstance finds or adds the fragment under TAG. onCreateView builds the grid, choosing the
 * column count from the user's compact settings, and gives the adapter the current ProductView.
 * The first time the fragment becomes visible with no ProductView, addDataToList waits 1.5 seconds
 * and GetApiData sends a GET request with the product id and location. The callback parses the
 * JSON into mProductView and pushes it into the adapter. favProdObj supplies the product id and is
 * restored from saved state, and cancelDownload runs before each new request and in onDestroy.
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

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import de.garsario.androidapp.Adapters.DividerItemDecoration;
import de.garsario.androidapp.Adapters.EndlessRecyclerOnScrollListener;
import de.garsario.androidapp.Adapters.Product.ProductPageAdapter;
import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.Product.ProductView;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.databinding.FragmentProductBinding;

public class ProductFragment extends Fragment {
    public final static String TAG = "ProductFragment";

    /**
     * Page counter: GetApiData stores the requested page here and setAdapterData adds one once
     * that page's data is shown.
     */
    private int mPage = 1;
    public FragmentProductBinding binding;

    private DownloadCallback mCallback;
    private ProductPageAdapter mProductPageAdapter;

    private GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayout swipeContainer;
    private ProductView mProductView;
    private HttpsService mHttpsService;
    /**
     * Static, so every instance shares it. It is reassigned in both onCreateView and
     * onActivityCreated, and holds whichever activity last created a view.
     */
    private static FragmentActivity mFragmentActivity = null;
    /**
     * Product whose ProductID is requested. GetApiData reads it directly, so it must be set before
     * a load runs. It is saved and restored under OBJ_KEY.
     */
    protected FavoriteProduct favProdObj = null;

    // Parameter Keys
    private static final String URL_KEY = "UrlKey";
    private static final String OBJ_KEY = "ObjectKey";
    private EndlessRecyclerOnScrollListener mScrollListener;

    // ***************************************************************** //
    // ********************* Life Cycle ******************************** //
    // ***************************************************************** //

    public static ProductFragment getInstance(FragmentManager fragmentManager, String Url) {
        // An existing fragment under TAG is returned as it is, so Url is only stored when a new
        // fragment is created; a second call with another Url gets the old fragment and its old
        // arguments.
        ProductFragment productFragment = (ProductFragment) fragmentManager.findFragmentByTag(TAG);
        if (productFragment == null) {
            productFragment = new ProductFragment();

            Bundle bundle = new Bundle();
            bundle.putString(URL_KEY, Url);
            productFragment.setArguments(bundle);
            // Added without a container view id. commit() is asynchronous, so the fragment is not
            // yet attached when this method returns.
            fragmentManager.beginTransaction().add(productFragment, TAG).commit();
        }
        return productFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading starts only while mProductView is null. That stays true until a response parses,
        // so becoming visible again before then queues another delayed load each time.
        if (isVisibleToUser && mProductView == null) {
            addDataToList(mPage, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so onCreate and onActivityCreated can restore favProdObj through
        // getDataFromBundle.
        outState.putSerializable(OBJ_KEY, favProdObj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentActivity = getActivity();

        // onCreate has already read this same bundle, so this only reassigns favProdObj to the
        // same stored object.
        if (savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }

        // The layout is looked up in the activity's view hierarchy, not in the fragment's binding,
        // and it is set up only once per instance.
        if (swipeContainer == null) {
            swipeContainer = (SwipeRefreshLayout) mFragmentActivity.findViewById(R.id.swipeContainerProduct);

            // Setup refresh listener; it only stops the refresh indicator.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });

            // Configure the refreshing colors.
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        if (mProductPageAdapter != null) {
            mProductPageAdapter.notifyDataSetChanged();
        }

        PiwikClass.Screen(mFragmentActivity.getApplication(), "Angebote Product", "Angebote Product");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentActivity = getActivity();
        Bundle bundle = this.getArguments();
        // The arguments from getInstance carry URL_KEY, but getDataFromBundle reads only OBJ_KEY
        // from them.
        if (bundle != null) {
            getDataFromBundle(bundle);
        }

        int mOrientation = this.getResources().getConfiguration().orientation;
        int mColumns;

        // Super-compact mode passes 130.0f and keeps at least 3 columns, compact mode passes
        // 130.0f with at least 2, and normal mode passes 155.0f with no minimum. For example, a
        // computed 2 in super-compact mode becomes 3.
        if (UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
            mColumns = Helper.CalculateNrOfColumns(mFragmentActivity.getApplicationContext(), 130.0f);
            if (mColumns < 3) {
                mColumns = 3;
            }
        } else if (UserSettingsObj.getCompactSymbol(mFragmentActivity)) {
            mColumns = Helper.CalculateNrOfColumns(mFragmentActivity.getApplicationContext(), 130.0f);
            if (mColumns < 2) {
                mColumns = 2;
            }
        } else {
            mColumns = Helper.CalculateNrOfColumns(mFragmentActivity.getApplicationContext(), 155.0f);
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_product, container, false);

        mGridLayoutManager = new GridLayoutManager(getActivity(), mColumns);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    SmallPrice price;
                    try {
                        // If mProductView is null or the position is out of range, price becomes
                        // null. The HasGoldSeal read below then throws, the outer catch takes
                        // over, and the item gets span 1.
                        price = mProductView.SmallPrices.get(position);
                    } catch (Exception ex) {
                        price = null;
                        Log.e("ProductsStoreFragment", "onCreateView: " + ex.getMessage());
                    }

                    // Gold-seal items take two spans, but only in normal mode. With 3 columns,
                    // such an item fills 2 of the 3 cells in its row.
                    if (price.HasGoldSeal && !UserSettingsObj.getCompactSymbol(mFragmentActivity) && !UserSettingsObj.getSuperCompactSymbol(mFragmentActivity)) {
                        return 2;
                    } else {
                        return 1;
                    }
                } catch (Exception ex) {
                    Log.e("Grosse ERROR: ", " / Position: " + position + "/ Message: " + ex.getMessage());
                }

                return 1;
            }
        });
        binding.recyclerView.setLayoutManager(mGridLayoutManager);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(1));

        // On the first creation mProductView is usually still null. Data from later responses
        // reaches the adapter through RefreshSampleAdapter in setAdapterData.
        mProductPageAdapter = new ProductPageAdapter(mFragmentActivity, mProductView);
        binding.recyclerView.setAdapter(mProductPageAdapter);

        // Setup the Scroll Listener
        mScrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int current_page, int totel_items) {
            }
        };
        binding.recyclerView.addOnScrollListener(mScrollListener);

        return binding.getRoot();
    }

    private void getDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            try {
                // A missing key yields null. A failed cast is logged and leaves favProdObj
                // unchanged.
                favProdObj = (FavoriteProduct) bundle.getSerializable(OBJ_KEY);
            } catch (Exception e) {
                Log.e(TAG, "getDataFromBundle()==>> " + e.getMessage());
            }
        }
    }

    private void addDataToList(int nPage) {
        addDataToList(nPage, false);
    }

    public void addDataToList(final int nPage, final boolean showRefresh) {
        if (showRefresh && swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }

        // A Handler created without a looper binds to the calling thread's looper. The runnable
        // runs after 1500 ms and is not removed if the fragment is destroyed first.
        final Handler handler = new Handler();
        // Define the code block to be executed
        Runnable productPageRunnableCode = new Runnable() {
            @Override
            public void run() {
                if (mProductPageAdapter != null) {
                    mProductPageAdapter.notifyDataSetChanged();
                }
                GetApiData(nPage);
            }
        };
        // Delay, then run the code block
        handler.postDelayed(productPageRunnableCode, 1500);
    }

    // ***************************************************************** //
    // ********************* Get Data ********************************** //
    // ***************************************************************** //

    private void GetApiData(int nPage) {
        mPage = nPage;
        // Reads favProdObj.ProductID, so favProdObj must be non-null by the time the delayed
        // runnable fires.
        GetApiData(favProdObj.ProductID, nPage);
    }

    private void GetApiData(int nProductId, int nPage) {

        // Any earlier service is cancelled first, so a response from an older request does not
        // overwrite this one.
        cancelDownload();

        // This is a static field, so the activity set here applies to every HttpsServiceParameter.
        HttpsServiceParameter.activity = mFragmentActivity;
        HttpsServiceParameter serviceParameter = new HttpsServiceParameter();
        serviceParameter.PostRequestMethod = false;
        serviceParameter.Url = AppObject.MAIN_API_URL() + "ViewProduct";
        serviceParameter.ParameterList.put("productId", nProductId);
        serviceParameter.ParameterList.put("clickID", "");
        // The stored distance is multiplied by 1000 before sending; a distance of 5 is sent as
        // 5000.
        serviceParameter.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);
        serviceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        serviceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());

        serviceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mFragmentActivity), AppObject.Instance());

        Log.e(TAG, "Path: " + Helper.getPath(serviceParameter));

        if (swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }

        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                try {
                    // Parses result.toString() into a ProductView through a TypeToken. Any
                    // exception, including from a null result, is logged and only stops the
                    // refresh indicator, leaving mProductView as it was.
                    GsonRequest<ProductView> request = new GsonRequest<ProductView>(mFragmentActivity);
                    ProductView productView = new ProductView();
                    Type type = new TypeToken<ProductView>() {
                    }.getType();
                    mProductView = request.GetGsonObjRequest(result.toString(), productView, type);

                    setAdapterData(mProductView);
                } catch (Exception ex) {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                    Log.e("ProdFrag", "GetApiData: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Looks up the system connectivity service through the application context and
                // returns its active network info.
                ConnectivityManager connectivityManager = (ConnectivityManager) mFragmentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void finishDownloading() {
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }

            @Override
            public void onProgressUpdate(int progress, int percentComplete) {
            }
        };

        // The service is built with the callback object itself. The field kept in mHttpsService is
        // what cancelDownload and the next request use to stop it.
        mHttpsService = new HttpsService(mFragmentActivity, mCallback, true);
        mHttpsService.execute(serviceParameter);

    }

    private void setAdapterData(ProductView newPageView) {
        // Hands the new ProductView to the adapter and redraws it, then advances mPage and hides
        // the refresh indicator.
        mProductPageAdapter.RefreshSampleAdapter(newPageView);
        mProductPageAdapter.notifyDataSetChanged();
        mPage++;

        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }

    }

    // ***************************************************************** //
    // ********************* End Get Data ****************************** //
    // ***************************************************************** //

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only this field. The HttpsService created in GetApiData still holds the callback
        // object it was built with.
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        // Cancel http download if one exists
        cancelDownload();
        super.onDestroy();
    }

    // ***************************************************************** //
    // ********************* End Life Cycle **************************** //
    // ***************************************************************** //

    public void cancelDownload() {
        // mHttpsService is null until the first request, so calls to this method before then do
        // nothing.
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }

}
