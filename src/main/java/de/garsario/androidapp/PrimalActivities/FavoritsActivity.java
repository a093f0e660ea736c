/*
 * Shows the user's favourite products and stores together with their pick alarms on two swipeable
 * pages. Creation reads titel, text and the comma-separated productIDs and storeIDs from the saved
 * state or the intent extras, then starts a chain: a GET to GetFavorites, and only after that
 * answer parses, a GET to GetPickAlarm. When both answers are read, createAdapter marks the alarms
 * named in productIDs and storeIDs and builds a fresh pager adapter with a product and a store
 * fragment. mFavoriteInfos, mAlarmInfo and mProgressDialog are fields shared by these steps, so
 * they must run in this order.
 */
package de.garsario.androidapp.PrimalActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.BaseActivity;
import de.garsario.androidapp.Fragments.Favorits.ProductFavoritsFragment;
import de.garsario.androidapp.Fragments.Favorits.StoreFavoritsFragment;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.LocaleHelper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Model.Favorits.AlarmInfo;
import de.garsario.androidapp.Model.Favorits.AlarmProduct;
import de.garsario.androidapp.Model.Favorits.AlarmStore;
import de.garsario.androidapp.Model.Favorits.FavoriteInfos;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.User.UserHomeAdress;
import de.garsario.androidapp.Notification.NotificationHelper;
import de.garsario.androidapp.R;
import de.garsario.androidapp.ViewPagers.FavoritsViewPagerAdapter;

public class FavoritsActivity  extends BaseActivity implements DownloadCallback, IReloadActivityData {
    /**
     * Index of the page selected during onCreate; 0 is the first page added in createAdapter, the
     * products page.
     */
    private int START_VIEW=0;

    private HttpsService mHttpsService;
    /**
     * Anonymous callback that parses the favourites answer; the activity's own DownloadCallback
     * methods are not the ones the requests use.
     */
    private DownloadCallback mCallback;
    /**
     * Anonymous callback that parses the alarm answer and finishes the chain by calling
     * createAdapter.
     */
    private DownloadCallback mCallbackAlarme;
    private HttpsService mHttpsAlarmeService;

    /**
     * Set by the favourites callback and read later by GetApiAlarmeData's callback, so it must be
     * filled before the alarm answer is handled.
     */
    private FavoriteInfos mFavoriteInfos=null;
    private AlarmInfo mAlarmInfo=null;

    private ProgressDialog mProgressDialog=null;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Passes the base context through LocaleHelper with "en" before attaching it, so resources are
     * resolved through the context that helper returns.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    private String titel="";
    private String text="";

    /**
     * Comma-separated ids, for example "12,34"; setNotificationData copies a matching id into the
     * Notification field of an alarm product.
     */
    private String productIDs="";
    private String storeIDs="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // On a first start there is no saved state, so the intent extras stand in for it; this
            // is how titel, text, productIDs and storeIDs from the caller reach getDataFromBundle.
            if (savedInstanceState == null) {
                savedInstanceState = getIntent().getExtras();
            }
            // Falls back to an empty bundle so putInt below always has a target.
            if (savedInstanceState == null) {
                savedInstanceState = new Bundle();
            }

            // The layout id travels to BaseActivity inside this bundle, so it has to be put in
            // before super.onCreate receives the bundle.
            savedInstanceState.putInt("myActivitiID", R.layout.activity_favorits);
            super.onCreate(savedInstanceState);

            ActivityName = "FavoritsActivity";

            // The favourites content is inflated separately and added to the container; the
            // container must exist once super.onCreate has returned.
            RelativeLayout myContainerView = (RelativeLayout) findViewById(R.id.FavoritsContainerId);
            LayoutInflater inflater = getLayoutInflater();
            View contentView = inflater.inflate(R.layout.content_app_favorits, null, false);
            myContainerView.addView(contentView);

            // This starts the favourites-then-alarms download chain. The progress dialog shown
            // there is dismissed in createAdapter, or when an answer cannot be read.
            InitializeUI(savedInstanceState);

            // Runs while the downloads are still under way, so a missing home address can be
            // reported independently of the data load.
            testUserHomeLocation();

            // viewPager is an inherited field that may not be set yet, so it is looked up by id.
            if (viewPager == null)
                viewPager = findViewById(R.id.pager);

            viewPager.setCurrentItem(START_VIEW);
            getSupportActionBar().setTitle(getResources().getString(R.string.page_favorits));

            iniShoppingList();
            // Hands this activity to BaseActivity as an IReloadActivityData; its reloadData
            // re-runs the download chain with no bundle, so the ids read at creation are kept.
            reloadThisActivity();
            getUserAlarmeInfo();
        } catch (Exception ex) {
            errorLogging(ex, "FavoritsActivity/onCreate");
        }
    }

    private void testUserHomeLocation(){
        try {
            // Only asks about the home address when the alarm checkbox exists and is checked and
            // AppObject holds no home address yet; otherwise nothing is shown.
            if(cbAlarmeClick != null && cbAlarmeClick.isChecked() && AppObject.Instance().getHeimadresse() == null ){

                checkUserHomeLocation(new ICallBackAll<UserHomeAdress>() {@Override
                public void callback(UserHomeAdress object)
                {
                    // A null address from checkUserHomeLocation means none is stored, so the user
                    // is told pick alarms need one; the OK button only cancels the dialog.
                    if (object == null) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(FavoritsActivity.this);

                        builder.setTitle(getString(R.string.location_homeadress_non_existent));

                        builder.setMessage(getString(R.string.keine_pickalarme_heimadresse_info));

                        builder.setPositiveButton(getString(R.string.menu_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        Dialog mDialog = builder.create();
                        // The window animation has to be set on the created dialog before show is
                        // called.
                        mDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                        mDialog.show();
                    }
                }
                });

            }
        } catch (Exception ex) {
            errorLogging(ex,"FavoritsActivity/testUserHomeLocation");
        }
    }

    private void InitializeUI(Bundle savedInstanceState){
        loadData(savedInstanceState);
    }

    /**
     * Any of the four keys missing from the bundle leaves the matching field null; a null
     * productIDs or storeIDs makes setNotificationData skip that part.
     */
    private void getDataFromBundle(Bundle savedInstanceState){
        try {
            if (savedInstanceState != null) {
                titel = savedInstanceState.getString("titel");
                text = savedInstanceState.getString("text");
                productIDs = savedInstanceState.getString("productIDs");
                storeIDs = savedInstanceState.getString("storeIDs");
            } else {
                titel = getIntent().getStringExtra("titel");
                text = getIntent().getStringExtra("text");
                productIDs = savedInstanceState.getString("productIDs");
                storeIDs = savedInstanceState.getString("storeIDs");
            }
        } catch (Exception ex) {
            Log.e("ProductActivity", "getDataFromBundle()==>> " + ex.getMessage());
            errorLogging(ex, "FavoritsActivity/getDataFromBundle");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Clears the inherited store and dept lists before rebuilding the shopping list, so
            // entries from the earlier run are not added twice; the favourites themselves are not
            // reloaded here.
            store.clear();
            deptList.clear();
            iniShoppingList();
        } catch (Exception ex) {
            Toast.makeText(this, "FavoritsActivity/onRestart/Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            errorLogging(ex, "FavoritsActivity/onRestart");
        }
    }

    @Override
    public void reloadData() {
        loadData();
    }

    public void reloadThisActivity(){
        super.reloadThisActivity(this);
    }

    private void loadData() {
        loadData(null);
    }

    /**
     * A null bundle skips reading it, so titel, text and the id lists keep the values from the
     * last read.
     */
    private void loadData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            getDataFromBundle(savedInstanceState);
        }

        try {
            // This indeterminate dialog stays up until createAdapter dismisses it, or until an
            // answer cannot be read.
            if (mProgressDialog != null) {
                // A dialog from an earlier load is closed first, so a reload does not leave one on
                // screen that the field no longer points to.
                mProgressDialog.dismiss();
            }
            mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.load_data),
                    getResources().getString(R.string.please_wait), true);

            GetApiFavoritData(new ICallBackAll<FavoriteInfos>() {@Override
            public void callback(FavoriteInfos object) {
                // The argument is not used; GetApiAlarmeData reads the mFavoriteInfos field, which
                // the favourites callback sets before calling this.
                GetApiAlarmeData();
            }});

        } catch (Exception ex) {
            errorLogging(ex, "FavoritsActivity/loadData");
        }
    }

    public void GetApiFavoritData(ICallBackAll<FavoriteInfos> mICallBackAll) {
        try {
            // Any request still running from an earlier load is cancelled before its service field
            // is replaced.
            cancelDownloadApiData();

            mCallback = new DownloadCallback() {
                @Override
                public void updateFromDownload(Object result) {
                    // Cleared first, so a value from an earlier load is never taken as a
                    // successful parse of this answer.
                    mFavoriteInfos = null;
                    try {
                        GsonRequest gson = new GsonRequest(FavoritsActivity.this);

                        // A null result makes toString throw; the catch below logs it and the null
                        // check then applies the empty fallback.
                        mFavoriteInfos = (FavoriteInfos) gson.GetGsonObjRequest(result.toString(),
                                (FavoriteInfos) new FavoriteInfos(), new TypeToken<FavoriteInfos>() {
                                }.getType());

                        // The callback runs only on a successful parse. After a failure the empty
                        // fallback below is set, the alarm request is never started and the
                        // progress dialog is closed.
                        if (mFavoriteInfos != null) {
                            mICallBackAll.callback(mFavoriteInfos);
                        }
                    } catch (Exception ex) {
                        Log.e("FavoritsActivity", "GetApiFavoritData(): ==>> " + ex.getMessage());
                    }

                    if (mFavoriteInfos == null) {
                        mFavoriteInfos = new FavoriteInfos();
                        mProgressDialog.dismiss();
                    }
                }
                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    // Reports the current network through ConnectivityManager; this is null when
                    // the device has no active network.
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

            // Each load creates a new service and callback and keeps them in the fields so
            // cancelDownloadApiData can reach them.
            mHttpsService = new HttpsService(this,mCallback, true);
            mHttpsService.execute(serviceFavoritsParameterGet());

        } catch (Exception ex) {
            errorLogging(ex, "FavoritsActivity/GetApiFavoritData");
        }
    }

    public void GetApiAlarmeData() {
        try {
            // Cancels both services; the favourites request has already delivered its answer by
            // the time this runs from its callback.
            cancelDownloadApiData();

            HttpsServiceParameter test= serviceAlarmeParameterGet();
            Helper.getPath(test);
            mCallbackAlarme = new DownloadCallback() {
                @Override
                public void updateFromDownload(Object result) {
                    mAlarmInfo = null;
                    try {
                        GsonRequest gson = new GsonRequest(FavoritsActivity.this);

                        mAlarmInfo = (AlarmInfo) gson.GetGsonObjRequest(result.toString(),
                                (AlarmInfo) new AlarmInfo(), new TypeToken<AlarmInfo>() {
                                }.getType());

                        if (mAlarmInfo != null) {
                            // Both arguments are the fields, and mFavoriteInfos is non-null here
                            // because this request is only started after the favourites answer
                            // parsed.
                            createAdapter(mFavoriteInfos,mAlarmInfo);
                        }
                    } catch (Exception ex) {
                        Log.e("FavoritsActivity", "GetApiAlarmeData(): ==>> " + ex.getMessage());
                    }

                    // An alarm answer that cannot be read leaves the pages as they were and only
                    // closes the progress dialog.
                    if (mAlarmInfo == null) {
                        mProgressDialog.dismiss();
                    }
                }
                @Override
                public NetworkInfo getActiveNetworkInfo() {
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

            mHttpsAlarmeService = new HttpsService(this,mCallbackAlarme, true);
            // Builds the alarm parameters anew for the request; the same endpoint and values as
            // the object above.
            mHttpsAlarmeService.execute(serviceAlarmeParameterGet());

        } catch (Exception ex) {
            errorLogging(ex, "FavoritsActivity/GetApiAlarmeData");
        }
    }

    /**
     * Builds the pages once both answers are read; it is the normal place where the progress
     * dialog is closed.
     */
    private void createAdapter(FavoriteInfos mFavoriteInfos,AlarmInfo mAlarmInfo){

        try {
            // Must run before the fragments receive mAlarmInfo, because it writes the Notification
            // marks into the same alarm objects they are given.
            setNotificationData();
            mProgressDialog.dismiss();

            if(viewPager==null)
                viewPager =  findViewById(R.id.pager);

            viewPager.setVisibility(View.VISIBLE);

            // Every load builds the adapter and its two fragments anew, so they show the data just
            // read (and a pulled refresh circle goes with the old fragment). The open page is kept.
            int page = viewPager.getCurrentItem();
            adapter_favorits = new FavoritsViewPagerAdapter(getSupportFragmentManager(),mFavoriteInfos,mAlarmInfo);

            adapter_favorits.addFragment(ProductFavoritsFragment.getInstance(getSupportFragmentManager(),mFavoriteInfos, mAlarmInfo),
                    getResources().getString(R.string.title_activity_producte));
            adapter_favorits.addFragment(StoreFavoritsFragment.getInstance(getSupportFragmentManager(),mFavoriteInfos, mAlarmInfo),
                    getResources().getString(R.string.page_stores));

            viewPager.setAdapter(adapter_favorits);
            // Passing false jumps back to the kept page without a scroll animation.
            viewPager.setCurrentItem(page, false);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // Each page selection shows a load notice and asks the chosen fragment to add
                    // data with argument 1.
                    Fragment fragement = adapter_favorits.getItem(position);

                    if (fragement instanceof ProductFavoritsFragment) {
                        ProductFavoritsFragment mProductFavoriteFragment = (ProductFavoritsFragment) fragement;
                        Toast.makeText(FavoritsActivity.this, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();

                        // A null binding means the fragment's view is not created yet, so the
                        // pager's instance is fetched through instantiateItem before data is
                        // added.
                        if (mProductFavoriteFragment.binding == null) {
                            mProductFavoriteFragment = (ProductFavoritsFragment) adapter_favorits.instantiateItem(viewPager, position);
                            mProductFavoriteFragment.addDataToList(1);
                        } else {
                            mProductFavoriteFragment.addDataToList(1);
                        }
                    }
                    if (fragement instanceof StoreFavoritsFragment) {
                        StoreFavoritsFragment mStoreFavoriteFragment = (StoreFavoritsFragment) fragement;
                        Toast.makeText(FavoritsActivity.this, getResources().getString(R.string.load_data), Toast.LENGTH_SHORT).show();
                        if (mStoreFavoriteFragment.binding == null) {
                            mStoreFavoriteFragment = (StoreFavoritsFragment) adapter_favorits.instantiateItem(viewPager, position);
                            mStoreFavoriteFragment.addDataToList(1);
                        } else {
                            mStoreFavoriteFragment.addDataToList(1);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }catch(Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            errorLogging(ex,"FavoritsActivity/createAdapter");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called at the start of each request method, so at most the newest favourites and alarm
     * requests are left running.
     */
    public void cancelDownloadApiData(){
        if(mHttpsService!=null) {
            mHttpsService.cancel(true);
        }
        if(mHttpsAlarmeService!=null){
            mHttpsAlarmeService.cancel(true);
        }
    }

    /**
     * Builds a GET to GetFavorites with the search centre and radius from AppObject; an exception
     * is logged and the partly filled parameter is still returned.
     */
    private HttpsServiceParameter serviceFavoritsParameterGet() {
        HttpsServiceParameter param=new HttpsServiceParameter();

        try{
            param.PostRequestMethod =false;
            param.Url = AppObject.MAIN_API_URL() + "GetFavorites";
            // The stored distance is multiplied by 1000 before it is sent, so a distance of 5 goes
            // out as a perimeter of 5000.
            param.ParameterList.put("perimeter", AppObject.Instance().getDistance()*1000);
            param.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            param.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            // Adds authentication values from AppObject according to whether the user is logged
            // in.
            param.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Helper.getPath(param);
        }catch(Exception ex) {
            errorLogging(ex,"FavoritsActivity/serviceFavoritsParameterGet");
        }
        return param;

    }
    /**
     * Same centre, radius and authentication as the favourites request; only the endpoint
     * GetPickAlarm differs.
     */
    private HttpsServiceParameter serviceAlarmeParameterGet() {
        HttpsServiceParameter param=new HttpsServiceParameter();

        try{
            param.PostRequestMethod =false;
            param.Url = AppObject.MAIN_API_URL() + "GetPickAlarm";
            param.ParameterList.put("perimeter", AppObject.Instance().getDistance()*1000);
            param.ParameterList.put("latitude", AppObject.Instance().getLatitude());
            param.ParameterList.put("longitude", AppObject.Instance().getLongitude());
            param.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());
            Helper.getPath(param);
        }catch(Exception ex) {
            errorLogging(ex,"FavoritsActivity/serviceAlarmeParameterGet");
        }
        return param;
    }

    /**
     * The activity's own DownloadCallback methods do nothing; the requests report through the
     * anonymous callbacks instead.
     */
    @Override
    public void updateFromDownload(Object result) {
    }

    @Override
    public void finishDownloading() {

    }
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        return null;
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {

    }

    /**
     * Marks alarms named in productIDs and storeIDs, for example "12,34" and a product with
     * ProductId 34 gets Notification "34". Each list is handled in its own try, so a failure in
     * products still lets stores be marked.
     */
    private void setNotificationData() {
        try {
            if(productIDs !=null){
                String[] ids=productIDs.split(",");
                for (AlarmProduct prod:mAlarmInfo.Products) {
                    for(int id=0;id < ids.length;id++) {
                        try{
                            // An entry that is not a number, such as the single empty entry from
                            // splitting an empty string, throws here and is skipped by the inner
                            // catch without stopping the loop.
                            if (Integer.parseInt(ids[id]) == prod.ProductId) {
                                prod.Notification = ids[id];
                            }
                        }catch (Exception ex){

                        }
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            errorLogging(ex, "FavoritsActivity/setNotificationData/productIDs");
        }
        try {

            if(storeIDs !=null){
                String[] ids=storeIDs.split(",");
                // If mAlarmInfo.Stores is null the loop throws, and the outer catch shows the
                // message and logs it.
                for (AlarmStore store:mAlarmInfo.Stores) {
                    for(int id=0;id < ids.length;id++) {
                        try {
                            if (Integer.parseInt(ids[id]) == store.StoreId) {
                                store.Notification = ids[id];
                            }
                        }catch(Exception ex){

                        }
                    }
                }
            }
        }catch(Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            errorLogging(ex,"FavoritsActivity/setNotificationData/storeIDs");
        }
    }

    /**
     * Asks NotificationHelper whether the device is activated for alarms and shows a short notice
     * when the answer is false; nothing happens when it is true.
     */
    protected void getUserAlarmeInfo(){
        NotificationHelper mNotificationHelper=new NotificationHelper();

        mNotificationHelper.isDeviceActivated(this, new ICallBackAll<Boolean>() {@Override
        public void callback(Boolean object) {
            if(!object){
                Toast.makeText(FavoritsActivity.this, "Alarme in den Einstellung ausgeschaltet", Toast.LENGTH_SHORT).show();
            }

        }});
    }
}
