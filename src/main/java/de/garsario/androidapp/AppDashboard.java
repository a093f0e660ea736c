/*
 * Main dashboard activity: it shows four fragments in a ViewPager and opens on the products page.
 * It also registers this device for push notifications and asks for notification permission.
 * onCreate builds the bundle for the base class before calling super, inflates the dashboard
 * content and sets up the pager. It then fetches the Firebase token asynchronously and sends it to
 * the server only when it differs from the stored one. The class also serves as a
 * DownloadCallback, showing progress codes as toasts and clearing its download flag when a
 * download finishes.
 */
package de.garsario.androidapp;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Fragments.CouponsFragment;
import de.garsario.androidapp.Fragments.ExtraProdFragment;
import de.garsario.androidapp.Fragments.MediaFragment;
import de.garsario.androidapp.Fragments.ProductsFragment;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.LocaleHelper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.ViewPagers.DashboardViewPagerAdapter;

public class AppDashboard extends BaseActivity implements DownloadCallback, IReloadActivityData {
    private static final String TAG_MY_FRAGMENT = "myFragment";
    public static final String TAG = "AppDashboard";

    /**
     * Page index opened first; with the order used in InitializeUI (extras, coupons, products,
     * media), index 2 is the products page.
     */
    private int START_VIEW = 2;
    /**
     * Guards startDownload so that GetApiData is requested once until finishDownloading resets the
     * flag.
     */
    private boolean mDownloading = false;
    private static final String STATE_ADAPTER = "mADAPTER";
    private HttpsService mHttpsService;
    private ProductsFragment mProductsFragment;

    private DownloadCallback mCallback;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is fixed to "en" and the base context is wrapped before
        // super.attachBaseContext, so resources resolve in that locale.
        final String selectedLanguage = "en";
        super.attachBaseContext(LocaleHelper.onAttach(newBase, selectedLanguage));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Retrive instance State Info
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                savedInstanceState = extras != null ? extras : new Bundle();
            }
            // The layout id goes into the same bundle object that is then passed to
            // super.onCreate, so it must be written before that call.
            savedInstanceState.putInt("myActivitiID", R.layout.activity_app_dashboard);

            super.onCreate(savedInstanceState);
            ActivityName = TAG;

            try { //get email value from login
                // Holds the email passed in from the login screen; getString yields null when the
                // key is absent.
                mEmailParameter = savedInstanceState.getString("email");
            } catch (Exception ex) {
                String trace = TAG + "/mEmailParameter";
                errorLogging(ex, trace);
            }

            //adding content view
            RelativeLayout RlView = (RelativeLayout) findViewById(R.id.ProducteContainerId);
            LayoutInflater inflater = getLayoutInflater();
            // With a null root, the layout params of the inflated root are not applied; addView
            // then uses the container's defaults.
            View view = inflater.inflate(R.layout.content_app_dashboard, null, false);

            RlView.addView(view);

            // Only the first dashboard instance is stored; later instances leave the existing
            // reference in place.
            if (GalleryHelper.mAppDashboard == null)
                if (this instanceof AppDashboard)
                    GalleryHelper.mAppDashboard = this;

            // Must run before setCurrentItem, because it assigns viewPager and attaches the
            // adapter.
            InitializeUI(savedInstanceState);
            //Set start view
            viewPager.setCurrentItem(START_VIEW);
            reloadThisActivity();

            String token = SaveData.GetInstance(getApplicationContext()).Read("Firebasetoken");
            // The token arrives asynchronously. On success it is compared with the stored value,
            // and it is saved and sent only when it differs: a stored "abc" and a new "xyz"
            // trigger a save and a registration, while "xyz" against "xyz" only logs.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> {
                //check if token is not null
                if(!TextUtils.isEmpty(s)){
                    //check if there is a difference and token has been changed
                    String tokenSpeicherung =  SaveData.GetInstance(getApplicationContext()).Read("Firebasetoken");
                    if (!tokenSpeicherung.equals(s)) {

                        //If not the same save new token and send to the server
                        try {
                            SaveData.GetInstance(getApplicationContext()).Save("Firebasetoken", s);
                        }catch (Exception ex){
                            Log.d(TAG, "Error: " + ex.getMessage());
                        }

                        // Token retiriving successful and now send it to the server
                        sendRegistrationToServer(s, SaveData.GetInstance(getApplicationContext()).Read(AppObject.FILE_NAME_USER_EMAIL, getApplicationContext()));
                        Log.d(TAG, "retrieve token successful : " + s);
                    } else {
                        //user already registered hence no need to resave the token
                        Log.d(TAG, "same token : " + s);
                    }
                }else{
                    //if token is null
                    Log.w(TAG, "token should not be null...");
                }
            }).addOnFailureListener(e -> {
                Log.w(TAG, "ERROR addOnFailureListener");
            }).addOnCanceledListener(() -> {
                // If you sign the task as cancel, then it will be invoked.
                Log.w(TAG, "ERROR addOnCanceledListener");
            }).addOnCompleteListener(ts -> {
                // The complete listener runs after both success and failure, so the logged token
                // is null when the task failed.
                String result = ts.isSuccessful() ? ts.getResult() : null;
                Log.v(TAG, "This is the token : " + result);
            });

            notificationCheckSelfPermission();
            UserSettingsObj.getCompactSymbol(this);

        }catch (Exception ex){
            String trace = TAG + "/onCreate";
            errorLogging(ex, trace);
        }
    }

    private void notificationCheckSelfPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on; on older
        // versions notifications need no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }
    }

    /**
     * Builds the notification channel "ypichannelID". Channels exist only from API 26, so on older
     * devices this does nothing. Calling createNotificationChannel again with an existing id does
     * not reset user-changed settings.
     */
    private void notificationChannel() {
        try{
            NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel("ypichannelID", "ypichannel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("YPI Notification Channel");
                channel.setShowBadge(true);
                channel.canShowBadge();
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationMgr.createNotificationChannel(channel);
            }

        }catch (Exception ex){
            String trace = TAG + "/notificationChannel";
            errorLogging(ex, trace);
        }
    }

    /**
     * Posts the push token to the RegisterForNothificationPOST endpoint along with the device
     * UUID, device type "3", the email and the device model. Any earlier request is cancelled
     * first, so only the latest registration is in flight.
     */
    public void sendRegistrationToServer(String token, String email) {
        cancelDownload();
        String currentUID = AppObject.Instance().getUUID(getApplicationContext()).toString();
        //Check if there is a value
        if (!token.equals("") && !currentUID.equals("")) {
            //add device info
            Context context = getApplicationContext();
            // The static context is set before the parameter object is built and used.
            HttpsServiceParameter.context = context;

            HttpsServiceParameter httpsParameter = new HttpsServiceParameter();
            httpsParameter.PostRequestMethod = true;
            httpsParameter.Url = AppObject.MAIN_API_URL() + "RegisterForNothificationPOST";
            //define the device type
            String osType = "3";
            httpsParameter.ParameterList.put("regId", token);
            httpsParameter.ParameterList.put("devid", currentUID);
            httpsParameter.ParameterList.put("devtype", osType);
            httpsParameter.ParameterList.put("useremail", email);
            httpsParameter.ParameterList.put("model", android.os.Build.MODEL);

            // uuid is added only for an empty email or the default email. The email is lowercased
            // before the comparison, so "Guest@X" matches a default of "guest@x", while a real
            // user's email leaves uuid out.
            if (!email.equals("")){
                String mail = email.toLowerCase();
                String defaultmail = AppObject.Instance().DEFAULT_EMAIL;
                //check if email is the default one
                if (mail.equals(defaultmail))
                    httpsParameter.ParameterList.put("uuid", currentUID);
            }
            else {
                httpsParameter.ParameterList.put("uuid", currentUID);
            }

            String trace = "sendRegistrationToServer/Path: " + Helper.getPath(httpsParameter);
            Log.e("NotifFirebaseMessServ", trace);

            // This callback only logs the server reply; progress and finish events are ignored.
            mCallback = new DownloadCallback() {

                @Override
                public void updateFromDownload(Object o) {
                    try{
                        Log.e("NotifFirebaseMessServ","Token respuns: " + o.toString());
                    }catch (Exception ex){
                        Log.e("NotifFirebaseMessServ","sendRegistrationToServer: " + ex.getMessage());
                    }
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {

                }

                @Override
                public void finishDownloading() {

                }
            };


            //Non blocking Thread
            mHttpsService = new HttpsService(getApplicationContext(), mCallback, true);
            // The reference is kept so that the next call to cancelDownload can stop this request.
            mHttpsService.execute(httpsParameter);


        }

    }

    /**
     * Does nothing before the first request, because mHttpsService is still null.
     */
    public void cancelDownload() {
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }

    private void InitializeUI(Bundle savedInstanceState) {

        try {

            // The adapter is built only when it is null, so an existing adapter keeps its
            // fragments. The order of addFragment calls fixes the indexes 0 to 3 that reloadData
            // relies on.
            viewPager = (ViewPager) findViewById(R.id.pager);

            //Create Adapter
            if (adapter == null) {
                adapter = new DashboardViewPagerAdapter(getSupportFragmentManager(), this);

                //Set Adapter Items
                adapter.addFragment(ExtraProdFragment.getInstance(getSupportFragmentManager()), getString(R.string.frag_title_extras));
                adapter.addFragment(CouponsFragment.getInstance(getSupportFragmentManager()), getString(R.string.frag_title_cupon));
                adapter.addFragment(ProductsFragment.getInstance(getSupportFragmentManager()), getString(R.string.frag_title_top_prod));
                adapter.addFragment(MediaFragment.getInstance(getSupportFragmentManager()), getString(R.string.frag_title_media));
            }

            viewPager.setAdapter(adapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Fragment selectedFragment = adapter.getItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Runs after the pager is set up; an exception here is caught and logged like the rest
            // of the setup.
            iniShoppingList();

        } catch (Exception ex) {
            String trace = TAG + "/InitializeUI";
            errorLogging(ex, trace);
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void reloadData() {
        try{
            Fragment mFragment = adapter.getItem(2);
            if (mFragment instanceof ProductsFragment)
                ((ProductsFragment) mFragment).reloadFragment();

            mFragment = adapter.getItem(1);
            if (mFragment instanceof  CouponsFragment){
                if (CouponsFragment.isPageOpen)
                    ((CouponsFragment) mFragment).reloadFragment();
            }

            mFragment = adapter.getItem(0);
            if (mFragment instanceof  ExtraProdFragment){
                if (ExtraProdFragment.isPageOpen)
                    ((ExtraProdFragment) mFragment).reloadFragment();
            }

            mFragment = adapter.getItem(3);
            if (mFragment instanceof  MediaFragment){
                if (MediaFragment.isPageOpen)
                ((MediaFragment) mFragment).reloadFragment();
            }

        }catch (Exception ex){
            String trace = TAG + "/reloadData";
            errorLogging(ex, trace);
            Log.e(TAG,"reloadData(): " + ex.getMessage());
        }
    }


    public void reloadThisActivity(){
        // Passes this activity to the base implementation as the one to reload.
        super.reloadThisActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try{
            // Both lists are emptied before iniShoppingList runs, so returning to the activity
            // rebuilds them instead of appending duplicates.
            store.clear();
            deptList.clear();
            iniShoppingList();
        }catch (Exception ex){
            String trace = TAG + "/onRestart";
            errorLogging(ex, trace);
            Toast.makeText(this, TAG + "/onRestart/" + "Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void startDownload() {

        try {
            // The flag is set only after GetApiData returns; if the call throws, the flag stays
            // false and a later call can retry.
            if (!mDownloading) {
                if (mProductsFragment != null) {
                    mProductsFragment.GetApiData(null);
                    mDownloading = true;
                }
            }
        }catch (Exception ex){
            String trace = TAG + "/startDownload";
            errorLogging(ex, trace);
        }
    }

    @Override
    public void onBackPressed() {

        // Check for Left Slide Menue
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }

        // Check for Right Slide Menue
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
            return;
        }

        dialogCloseApp();

    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and callers receive
        // that null unchanged.
        return connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onProgressUpdate(int progressCode, int percentComplete) {
        try {

            // Codes -1 to 3 each show a toast; any other code is ignored.
            switch (progressCode) {
                case -1:
                    Toast.makeText(this, "Progress.ERROR", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(this, "Progress.CONNECT_SUCCESS", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(this, "Progress.GET_INPUT_STREAM_SUCCESS", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(this, "Progress.PROCESS_INPUT_STREAM_IN_PROGRESS", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(this, "Progress.PROCESS_INPUT_STREAM_SUCCESS", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception ex) {
            String trace = TAG + "/iniShoppingList";
            errorLogging(ex, trace);
        }
    }

    @Override
    public void finishDownloading() {
        // Clearing the flag lets startDownload run again, and the products fragment's pending API
        // download is cancelled.
        mDownloading = false;
        if (mProductsFragment != null) {
            mProductsFragment.cancelDownloadApiData();
        }

    }

    @Override
    public void updateFromDownload(Object obj) {
        //Nothing
    }

}
