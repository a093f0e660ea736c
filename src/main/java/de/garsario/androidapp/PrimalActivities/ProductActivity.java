/*
 * Shows one product's detail screen. It reads a FavoriteProduct from the launching intent and
 * fills the title, name, price and a Glide-loaded photo. It then requests a ProductView from the
 * ViewProduct endpoint to learn whether the product is a favorite. A ViewPager holds three
 * fragments that share one arguments bundle carrying the product, and a star toggle adds or
 * removes the favorite through the Favorit singleton, then recreates the activity. favProdObj,
 * mProductView, viewPager, adapter_product, store and deptList are inherited, and favProdObj must
 * be read before setProductInfo or InitializeUI use it.
 */
package de.garsario.androidapp.PrimalActivities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.BaseActivity;
import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.Fragments.Product.OtherSizesFragment;
import de.garsario.androidapp.Fragments.Product.ProductFragment;
import de.garsario.androidapp.Fragments.Product.SimilarProductFragment;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.Product.ProductView;
import de.garsario.androidapp.R;
import de.garsario.androidapp.ViewPagers.ProductViewPagerAdapter;

public class ProductActivity extends BaseActivity implements DownloadCallback, IReloadActivityData {

    /**
     * Key under which favProdObj is put into the arguments bundle that all product fragments
     * receive.
     */
    private final static String	OBJ_KEY	= "ObjectKey";
    private boolean				mDownloading	= false;
    /**
     * Callback handed to the current HttpsService; a new one replaces it on each
     * GetProductViewData call.
     */
    private DownloadCallback	mCallback;
    /**
     * The last started request, kept so cancelDownload can stop it before a new request starts and
     * when the activity is destroyed.
     */
    private HttpsService	mHttpsService;
    /**
     * Looked up once in InitializeUI and reused on later calls.
     */
    private LinearLayout mLLProdFavorit = null;

    /**
     * Only delegates, so nothing beyond the default state is saved and onCreate rebuilds the
     * screen from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try{
            // Without saved state the intent extras become the bundle handed to the base class,
            // falling back to an empty Bundle so the putInt below has a target.
            if (savedInstanceState == null) {
                savedInstanceState = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            }
            // The layout id travels to BaseActivity.onCreate inside the bundle, so it has to be
            // put before the super call, and the findViewById that follows depends on that call
            // having run.
            savedInstanceState.putInt("myActivitiID", R.layout.activity_product);
            super.onCreate(savedInstanceState);
            ActivityName = "ProductActivity";
            RelativeLayout productContainer = findViewById(R.id.ProducteContainerId);
            // Inflated with no parent and then attached by hand to the container from the base
            // layout.
            View productActivityView = getLayoutInflater().inflate(R.layout.content_app_product, null, false);
            productContainer.addView(productActivityView);

            // Order matters: the product must be read from the intent before setProductInfo and
            // InitializeUI, which both dereference favProdObj.
            getDataFromBundle();
            setProductInfo();
            mProductActivity = this;
            // The static reference is only filled when empty, so an activity already registered
            // there is kept.
            if(GalleryHelper.mShoppingListActivity==null) GalleryHelper.mShoppingListActivity = this;

            InitializeUI(savedInstanceState);
            reloadThisActivity();
        }
        catch(Exception ex){
            // Any setup failure is logged instead of crashing, which can leave the screen partly
            // built.
            errorLogging(ex, "ProductActivity/onCreate");
        }
    }

    public void reloadThisActivity() {
        super.reloadThisActivity(this);
    }

    /**
     * Returns early without a request when no product was passed. Otherwise it starts the
     * asynchronous ViewProduct fetch first, then fills the views from the intent's data while the
     * request runs.
     */
    private void setProductInfo()
    {
        try
        {
            if(favProdObj == null) return;
            GetProductViewData(favProdObj.ProductID, 1);

            // The title falls back to the generic product title when BrandName is null or empty.
            String titel_product = (favProdObj.BrandName != null && !favProdObj.BrandName.equals("")) ? favProdObj.BrandName : getResources().getString(R.string.title_activity_producte);

            getSupportActionBar().setTitle(titel_product);

            TextView mTVProductName =  findViewById(R.id.product);
            TextView mTVProductPreis =  findViewById(R.id.normalpreis);

            ImageView mIVphoto = findViewById(R.id.product_photo);

            String value = favProdObj.BrandName + " " + favProdObj.ProductName;

            // Example: brand "Acme" and name "Soap" give "Acme Soap"; a null or empty brand gives
            // just "Soap" instead of "null Soap".
            value = (favProdObj.BrandName == null || favProdObj.BrandName.equals("")) ? favProdObj.ProductName : value;
            mTVProductName.setText(value);

            // Both prices zero hides the view, but its text is still set below.
            if (favProdObj.MinPrice == 0 && favProdObj.MaxPrice == 0) {
                mTVProductPreis.setVisibility(View.INVISIBLE);
            }

            value = getResources().getString(R.string.product_normalpreis) + " " + Helper.PriceFormat(favProdObj.MinPrice) + " - " + Helper.PriceFormat(favProdObj.MaxPrice);
            String value1 = getResources().getString(R.string.product_preis) + " " + Helper.PriceFormat(favProdObj.MinPrice);

            // Example: MinPrice 1.99 and MaxPrice 3.49 show the normal-price label with "1.99 -
            // 3.49" as formatted by Helper.PriceFormat; equal prices show only the single-price
            // label with MinPrice.
            value = favProdObj.MinPrice == favProdObj.MaxPrice ? value1 : value;

            mTVProductPreis.setText(value);

            String imgUrl;

            // Decodes at full ARGB_8888 quality and caches both the source and the transformed
            // image on disk.
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // A separate try, so an image failure is logged under its own tag.
            try
            {
                imgUrl = Helper.GetPicPath(favProdObj.ProductID, false, AppEnum.PicQuality.low);

                Glide.with(this)
                        .load(imgUrl).apply(options)
                        .into(mIVphoto);
            } catch (Exception e) {
                Log.e("ProductActivity", "setStoreInfo: " + e.getMessage());
                errorLogging(e, "ProductActivity/setProductInfo/Glide");
            }

        }
        catch(Exception ex)
        {
            errorLogging(ex, "ProductActivity/setProductInfo");
        }
    }

    /**
     * getSerializableExtra yields null for a missing extra, so setProductInfo then returns early;
     * an object of another type throws ClassCastException, which is logged here.
     */
    private void getDataFromBundle()
    {
        try
        {
            favProdObj = (FavoriteProduct)getIntent().getSerializableExtra("quick_product_obj");
        } catch (Exception ex){
            Log.e("ProductActivity", "getDataFromBundle()==>> " + ex.getMessage());
            errorLogging(ex, "ProductActivity/getDataFromBundle");
        }
    }

    /**
     * The adapter is built only when none exists. Tab order is product, other sizes, similar
     * articles, and all three fragments receive the same Bundle instance. A null favProdObj fails
     * at the adapter constructor and is reported by the catch as a toast plus log.
     */
    private void InitializeUI (Bundle savedInstanceState)
    {
        try {
            viewPager = (ViewPager) findViewById(R.id.pager);
            if (adapter_product == null) {
                adapter_product = new ProductViewPagerAdapter(getSupportFragmentManager(), favProdObj.ProductID);

                Bundle bundle = new Bundle();

                bundle.putSerializable(OBJ_KEY, favProdObj);

                final Fragment product_fragment = new ProductFragment();
                product_fragment.setArguments(bundle);

                final Fragment other_size_fragment = new OtherSizesFragment();
                other_size_fragment.setArguments(bundle);

                final Fragment similar_product_fragment = new SimilarProductFragment();
                similar_product_fragment.setArguments(bundle);

                adapter_product.addFragment(product_fragment, getString(R.string.page_products));

                adapter_product.addFragment(other_size_fragment, getString(R.string.product_other_sizes));

                adapter_product.addFragment(similar_product_fragment, getString(R.string.product_similar_articles));

            }
            viewPager.setAdapter(adapter_product);
            // The listener does nothing, and each call adds one more.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override

                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            if(mLLProdFavorit == null) mLLProdFavorit = (LinearLayout) findViewById(R.id.llProdFavorit);

            // mProductView is only filled once the ViewProduct response is parsed; before that the
            // null reference throws inside the try and is only logged.
            mLLProdFavorit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Not a favorite yet means add, otherwise remove; both calls identify the
                        // product by ProductID and the Product favorite type.
                        if (!mProductView.IsFavorite) {
                            Favorit.getInstance().setFavorit(ProductActivity.this, favProdObj.ProductID, AppEnum.FavoritsEnum.Product, new ICallBackAll<Boolean>() {
                                @Override
                                public void callback(Boolean val) {
                                    // Only on confirmed success is the local flag flipped instead
                                    // of refetched and the icon redrawn, and recreate() then
                                    // reruns onCreate, which requests the product again.
                                    if (val) {
                                        setProductFavoritData();
                                        setFavoritIcon(mProductView.IsFavorite);
                                        recreate();
                                    }
                                }
                            });
                        } else {
                            Favorit.getInstance().deleteFavorit(ProductActivity.this, favProdObj.ProductID, AppEnum.FavoritsEnum.Product, new ICallBackAll<Boolean>() {
                                @Override
                                public void callback(Boolean val) {
                                    if (val) {
                                        setProductFavoritData();
                                        setFavoritIcon(mProductView.IsFavorite);
                                        recreate();
                                    }
                                }
                            });
                        }
                    }
                    catch(Exception ex){
                        Log.e("mLLProdFav/onClick", ex.getMessage());
                    }
                }
            });
            // Runs after the pager and toggle are wired; the same call is repeated in onRestart.
            iniShoppingList();
        }
        catch (Exception ex){
            // Failures are both shown to the user as a toast and logged.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            errorLogging(ex, "ProductActivity/InitializeUI");
        }
    }

    /**
     * A blue star marks a favorite and a white star marks the rest; returns quietly when the
     * layout has no btFavorit view.
     */
    private void setFavoritIcon(boolean isBlue) {

        ImageView mIVFavorit = findViewById(R.id.btFavorit);
        if(mIVFavorit == null) return;

        if (isBlue){
            mIVFavorit.setImageResource(R.drawable.star_blue);
        }
        else{
            mIVFavorit.setImageResource(R.drawable.star_white);
        }
    }

    /**
     * Called only after the server confirmed the add or remove, keeping the local flag in step
     * with it.
     */
    private void setProductFavoritData() {
        mProductView.IsFavorite = !mProductView.IsFavorite;
    }

    /**
     * Cancels any running request first so only one response can write mProductView. The request
     * is a non-POST call carrying the product id, an empty clickID, the position, perimeter and
     * authentication parameters.
     */
    private void GetProductViewData(int producdId, int favProdType) {
        cancelDownload();

        HttpsServiceParameter.activity = this;
        HttpsServiceParameter hrParam = new HttpsServiceParameter();
        hrParam.PostRequestMethod = false;
        hrParam.Url = AppObject.MAIN_API_URL() + "ViewProduct";
        hrParam.ParameterList.put("productId", producdId);
        hrParam.ParameterList.put("clickID", "");
        // Example: a stored distance of 5 is sent as 5000.
        hrParam.ParameterList.put("perimeter", (AppObject.Instance().getDistance()*1000));    //Umkreis
        hrParam.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        hrParam.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        // Authentication parameters depend on whether Helper reports the user as authenticated.
        hrParam.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());

        Log.e("GetProductViewData", "Path: "+ Helper.getPath(hrParam));

        // The response text is parsed by GsonRequest into a ProductView, and only the favorite
        // icon is updated from it; a parse failure is logged and leaves mProductView as it was.
        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object result) {
                try{
                    GsonRequest<ProductView> nearByStoreList = new GsonRequest<>(ProductActivity.this);
                    mProductView = (ProductView) nearByStoreList.GetGsonObjRequest(result.toString(),new ProductView(), new TypeToken<ProductView>() {}.getType());
                    setFavoritIcon(mProductView.IsFavorite);
                }
                catch(Exception ex){
                    Log.e("ProdActi", "GetProductViewData: " + ex.getMessage() );
                }
            }
            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Uses the application context, so it does not depend on this activity's lifetime.
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }
            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public void finishDownloading() {
            }
        };

        // Results return through mCallback rather than through the activity's own DownloadCallback
        // methods.
        mHttpsService = new HttpsService(ProductActivity.this, mCallback, true);
        mHttpsService.execute(hrParam);
    }

    /**
     * Builds the pager with only the product and other-sizes tabs and does not wire the favorite
     * toggle; otherwise it follows InitializeUI step by step.
     */
    private void _InitializeUI (Bundle savedInstanceState)
    {
        try {
            viewPager = (ViewPager) findViewById(R.id.pager);
            if (adapter_product == null) {
                adapter_product = new ProductViewPagerAdapter(getSupportFragmentManager(), favProdObj.ProductID);

                Bundle bundle = new Bundle();

                bundle.putSerializable(OBJ_KEY, favProdObj);

                final Fragment product_fragment = new ProductFragment();
                product_fragment.setArguments(bundle);

                final Fragment other_size_fragment = new OtherSizesFragment();
                other_size_fragment.setArguments(bundle);

                adapter_product.addFragment(product_fragment, getString(R.string.page_products));

                adapter_product.addFragment(other_size_fragment, getString(R.string.product_other_sizes));
            }
            viewPager.setAdapter(adapter_product);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override

                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            iniShoppingList();
        }
        catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            errorLogging(ex, "ProductActivity/InitializeUI");
        }
    }

    /**
     * The activity's own DownloadCallback implementation, queried through this activity's context.
     */
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
    /**
     * store and deptList are emptied before iniShoppingList runs again on return to the screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try{
            store.clear();
            deptList.clear();
            iniShoppingList();
        }
        catch(Exception ex){
            Toast.makeText(this, "ProductActivity/onRestart/Error:" + ex.getMessage() , Toast.LENGTH_SHORT).show();
            errorLogging(ex, "ProductActivity/onRestart");
        }
    }

    /**
     * Required by IReloadActivityData; this screen reloads nothing through it.
     */
    @Override
    public void reloadData() {

    }

    @Override
    public void onDestroy() {
        // Cancel task when activity is destroyed
        cancelDownload();
        super.onDestroy();
    }

    /**
     * Does nothing before any request has started; otherwise it cancels the last started service,
     * passing true.
     */
    public void cancelDownload() {
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }

    /**
     * The request in GetProductViewData reports to mCallback, not to these activity-level methods.
     */
    @Override
    public void updateFromDownload(Object result) {
    }

    /**
     * The only shown write to mDownloading resets it to false here.
     */
    @Override
    public void finishDownloading() {
        mDownloading = false;
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {
    }
}
