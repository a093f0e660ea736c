/*
 * Runs the start screen: it loads or seeds the saved user location, reports the start to
 * PiwikClass, then waits a short tick countdown and moves to the first real page. Intents that
 * carry a "titel" extra go straight to FavoritsActivity. Other starts go through getStartLocation,
 * which either uses the stored location or waits on AppLocation and LocationInfoService for a
 * city, with a 10 s startHandler timeout as fallback. Several paths can reach loadFirstPage
 * (timeout, city callback, location error, settings dialog), and the shared isAppStarted flag
 * keeps the guarded callers from navigating a second time.
 */
package de.garsario.androidapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.ICallBackString;
import de.garsario.androidapp.Intro.WelcomeActivity;
import de.garsario.androidapp.Location.AppLocation;
import de.garsario.androidapp.Location.LocationInfoService;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.LocationResult;
import de.garsario.androidapp.Model.UserLocation;
import de.garsario.androidapp.Notification.NotificationHelper;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.FavoritsActivity;
import de.garsario.androidapp.SaveData.SaveData;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Aufgabe: Start Seite. Mit Animation
 */
public class StartAppActivity extends MainActivity {

    /**
     * Reference view whose width ends the growth in getAnination.
     */
    private ImageView fImageView = null;
    /**
     * Looked up lazily on the first getAnination tick and then reused.
     */
    private ImageView mImageView = null;
    /**
     * Tick counter shared by noAnination and getAnination; noAnination hands over to
     * getStartLocation once it reaches 10.
     */
    private int mCount = 0;
    /**
     * Counts location errors in getStartLocation; calls to getLocation stop after the third.
     */
    private int mCount2 = 0;
    /**
     * Holds the last caught exception message; it is only ever written here.
     */
    private String error = "";
    private Handler handler = null;
    // Handler startzeit
    private Handler startHandler = null;
    /**
     * Declared next to startHandler; nothing shown assigns or posts it.
     */
    private Runnable startRunnable = null;
    /**
     * Created in onCreate before any path can call init or stopLocationSearch on it.
     */
    private AppLocation mAppLocation = null;
    private ProgressBar pgsBar;
    /**
     * Lets anonymous callbacks reach the activity's resources without StartAppActivity.this.
     */
    private StartAppActivity mStartAppActivity = this;
    /**
     * True only when iniAppObject could rebuild a saved UserLocation, which lets getStartLocation
     * skip the GPS lookup.
     */
    private boolean hasAppLocation = false;
    /**
     * When true, the next loadFirstPage or notificationLoadFavoritsPage call skips navigation, and
     * that call then resets it to false.
     */
    private boolean stopLoadFirstPage = false;
    /**
     * City shown in the start analytics screen. It is filled from the city service, or read from
     * the saved file when still empty.
     */
    private String mCity = "";
    /**
     * Set to true once navigation starts; the timeout and callbacks check it so that only the
     * first one opens a page.
     */
    private boolean isAppStarted = false;

    /**
     * Handles the permission answer for request code 1 only; other codes fall through without
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granting the first requested permission starts the countdown. Denial, or an empty result
        // from a cancelled request, ends the process.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    noAnination();
                } else {
                    // permission denied, boo!
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }

    /**
     * Sets up the full-screen start view and seeds the location state. It then chooses between the
     * notification path and the countdown path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.e("StartAppActivity", "onCreate");
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView; any failure is stored in error.
        try {
            // no title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        } catch (Exception e) {
            error = e.getMessage();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_app_activity_v2);

        // Get the reference of the View
        fImageView = (ImageView) findViewById(R.id.pickid1);

        // Created before iniAppObject and the countdown so that later callbacks never see a null
        // mAppLocation.
        mAppLocation = new AppLocation();

        // init AppObject + Location
        hasAppLocation = iniAppObject();

        // Hide navigation and status bar
        try {
            // Both flags together hide navigation and status bars; a failure only logs and the
            // start continues.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch ( Exception e) {
            Log.e("StartAppActivity", "HIDE_NAVIGATION");
        }

        // Runs before saveDefaultLocation, so the analytics call does not depend on the location
        // file.
        setPiwikStartInfo();

        // Save default location
        saveDefaultLocation();

        // The "titel" extra decides the path below: present means a notification start, absent
        // means the normal countdown.
        String titel = null;
        try {
            titel = getIntent().getStringExtra("titel");
        } catch (Exception e) {
            titel = null;
        }

        // Look notification
        try {
            // The default email counts as no email, so PushNotification receives an empty string
            // for users without one.
            String email = SaveData.GetInstance(getApplicationContext()).Read(AppObject.FILE_NAME_USER_EMAIL, getApplicationContext());
            if(email.equals(AppObject.DEFAULT_EMAIL))
                email = "";

            NotificationHelper notificationHelper = new NotificationHelper();
            // The Boolean result is ignored, and any exception in this block is swallowed so that
            // start-up goes on.
            notificationHelper.PushNotification(this, email, new ICallBackAll<Boolean>() {
                @Override
                public void callback(Boolean obj) {
                }
            });

        } catch (Exception e) {

        }

        // Load page
        if (titel != null)
        {
            // Notification starts skip both the countdown and the location lookup.
            notificationLoadFavoritsPage(savedInstanceState);
        }
        else
        {
            // Wait to end of anination, and then get location. Mini CounterThread
            noAnination();
        }
    }

    /**
     * Takes the notification fields from savedInstanceState when restoring, otherwise from the
     * intent, and forwards them to FavoritsActivity. It follows the same stop-flag and progress
     * bar rules as loadFirstPage.
     */
    private void notificationLoadFavoritsPage(Bundle savedInstanceState)
    {
        try {
            Bundle bundle = null;
            if(getIntent() != null)
            {
                bundle = getIntent().getExtras();

                String titel = bundle.getString("titel");
                String text = bundle.getString("text");
                String productIDs = bundle.getString("productIDs");
                String storeIDs = bundle.getString("storeIDs");
            }
            // These locals are what gets forwarded; a missing key yields null here, and null is
            // passed on as the extra.
            String titel = "";
            String text = "";
            String productIDs = "";
            String storeIDs = "";
            if (savedInstanceState != null) {
                titel = savedInstanceState.getString("titel");
                text = savedInstanceState.getString("text");
                productIDs = savedInstanceState.getString("productIDs");
                storeIDs = savedInstanceState.getString("storeIDs");
            } else {
                titel = getIntent().getStringExtra("titel");
                text = getIntent().getStringExtra("text");
                productIDs = getIntent().getStringExtra("productIDs");
                storeIDs = getIntent().getStringExtra("storeIDs");
            }

            // After a limit, load page
            if (!stopLoadFirstPage) {
                // Progressbar
                if (pgsBar == null)
                    pgsBar = (ProgressBar) findViewById(R.id.progressId);
                // pgsBar may still be null on this path because getStartLocation never ran, so it
                // is looked up first.
                pgsBar.setVisibility(View.INVISIBLE);

                // App is started
                isAppStarted = true;

                // stop location search
                if (mAppLocation != null) {
                    // Ends any location search even though this path never starts one, matching
                    // loadFirstPage.
                    mAppLocation.stopLocationSearch();
                }

                // Call the page
                Intent homeIntent = new Intent(this, FavoritsActivity.class);
                // isFirstStart tells the target that it was opened from the start screen.
                homeIntent.putExtra("isFirstStart", true);
                homeIntent.putExtra("titel", titel);
                homeIntent.putExtra("text", text);
                homeIntent.putExtra("productIDs",productIDs);
                homeIntent.putExtra("storeIDs", storeIDs);
                startActivity(homeIntent);
            }

            // Animation stop
            stopLoadFirstPage = false;
        } catch (Exception e) {
            // Any failure, such as a missing view, is shown as a short toast, and the activity
            // stays on the start screen.
            error = e.getMessage();
            Toast.makeText(this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Mini CounterThread
    private void noAnination() {
        try{
            int delay = 100; // delay for 100 ms.

            // Create a Handler instance
            Handler handler = new Handler();

            // Calling the handler's, postDelayed() method
            // This method will execute the code inside the run method
            // after the delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // mCount is incremented after the check, so the value 10 is seen on the
                        // eleventh run.
                        if (mCount >= 10)
                            getStartLocation();
                        else
                            noAnination();
                        mCount++;
                    } catch (Exception e) {
                        error =  e.getMessage();
                    }
                }
            }, delay);
        } catch (Exception e) {
            error =  e.getMessage();
        }
    }

    // Animation
    private void getAnination()
    {
        try {
            int delay = 100; // delay for 100 ms.

            // Create a Handler instance
            Handler handler = new Handler();

            // Calling the handler's, postDelayed() method
            // This method will execute the code inside the run method
            // after the delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mImageView == null)
                            mImageView = (ImageView) findViewById(R.id.imageButton_speak);
                        // The params object is changed in place and then reapplied; without
                        // setLayoutParams the new size would not take effect.
                        ViewGroup.LayoutParams params = mImageView.getLayoutParams();

                        // Demensions
                        params.width = mImageView.getHeight() + 10;
                        params.height = mImageView.getWidth() + 10;

                        // Set the values active
                        mImageView.setLayoutParams(params);

                        // Image
                        mImageView.setImageResource(R.drawable.android_launcher_512x512);

                        // If fImageView is null, the growth ends after one tick and the location
                        // step starts at once.
                        if (fImageView != null && mImageView.getWidth() < fImageView.getWidth())
                            getAnination();
                        else {
                            // Set ImageView Demensions
                            mImageView
                                    .setLayoutParams(params);
                            // Image
                            mImageView.setImageResource(R.drawable.android_launcher_512x512);

                            // Get Location
                            getStartLocation();
                        }

                        mCount++;
                    } catch (Exception e) {
                        error =  e.getMessage();
                    }
                }
            }, delay);
        } catch (Exception e) {
            error = e.getMessage();
        }
    }

    /**
     * Posts a fresh 10 s fallback on startHandler. startHandler must already exist, which
     * getStartLocation ensures before any location callback can call this.
     */
    private void startAppTimeDelayed() {
        // Handler Time
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Is Page loaded start page
                if(!isAppStarted)
                    loadFirstPage();

            }
        }, 10000);
    }

    /**
     * Progressbar, wird gestartet
     * Location, wird geschaut oder neu gesetzt.
     * Dann Stadt-Service, dann Method loadFirstPage().
     */
    protected void getStartLocation() {
        // Progressbar, wird gestartet
        pgsBar= (ProgressBar)findViewById(R.id.progressId);
        // The progress bar is looked up fresh here, so later methods reuse this reference.
        if(pgsBar != null)
            pgsBar.setVisibility(View.VISIBLE);

        // If location already exist, go to first page
        if (hasAppLocation)
            loadFirstPage();
        else
        {
            // timeout für gps abfrage
            startHandler = new Handler();
            // Fallback for the case where no position or no city answer arrives: after 10 s the
            // first page opens with whatever location is already stored.
            startHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Is Page loaded start page
                        if(!isAppStarted)
                            loadFirstPage();

                    }
                }, 10000);

            // Location
            mAppLocation.init(getApplicationContext(), this, new LocationResult() {
                // Runs for every position the search reports; a null position is ignored and the
                // timeout stays armed.
                @Override
                public void gotLocation(Location location) {
                    if (location != null) {

                        // Set Longitude + Latitude
                        AppObject.Instance().setLongitude(location.getLongitude());
                        // Coordinates go into AppObject before the city lookup, so they are kept
                        // even if the service fails.
                        AppObject.Instance().setLatitude(location.getLatitude());

                        // Location Name
                        LocationInfoService service = new LocationInfoService();

                        Toast.makeText(StartAppActivity.this, mStartAppActivity.getResources().getString(R.string.gps_string), Toast.LENGTH_SHORT).show();

                        // Handler Time
                        startHandler.removeCallbacksAndMessages(null);
                        // Restarts the 10 s window so the city service gets its own full wait
                        // after the GPS fix.
                        startAppTimeDelayed();

                        // get web service answer
                        service.getCityInfoByGeokoordinaten(StartAppActivity.this, location.getLatitude(), location.getLongitude(), new ICallBackString() {
                            // On the service answer the timeout is cancelled. An empty answer
                            // skips parsing and only leads to the guarded loadFirstPage below.
                            @Override
                            public void CallBackLocation(String result) {

                                // Remove the Handler Task
                                startHandler.removeCallbacksAndMessages(null);

                                // is result not empty
                                if (!result.equals("")) {
                                    try {
                                        UserLocation uLocation = new UserLocation();
                                        // Expects a JSON object with string fields Name,
                                        // PostalCode and State. A missing field throws, and the
                                        // catch then opens the first page.
                                        JSONObject jsonReader = new JSONObject(result);

                                        uLocation.City = jsonReader.getString("Name");
                                        uLocation.PostalCode = jsonReader.getString("PostalCode");
                                        uLocation.State = jsonReader.getString("State");
                                        uLocation.Latitude = ""+ location.getLatitude();
                                        uLocation.Longitude = "" + location.getLongitude();
                                        // Search distance always starts from the default rather
                                        // than from any saved value.
                                        uLocation.Distance = uLocation.defaultDistance;

                                        AppObject.Instance().setUserLocationObj(uLocation);

                                        // Location is not empty
                                        String savedResult = SaveData.GetInstance(getApplicationContext()).Read(BaseActivity.LOCATION_FILE);
                                        // The previous saved location is read before it is
                                        // overwritten, so the new city can be compared with the
                                        // old one.
                                        if (!savedResult.equals("")) {
                                            // map
                                            GsonRequest<UserLocation> gsonRequest = new GsonRequest<UserLocation>(StartAppActivity.this);
                                            // Object creation
                                            UserLocation savedLocation = new UserLocation();
                                            Type mType = new TypeToken<UserLocation>() {
                                            }.getType();
                                            savedLocation = gsonRequest.GetGsonObjRequest(savedResult, savedLocation, mType);

                                            if(savedLocation != null)
                                            {
                                                // The same city as last time ends the location
                                                // search early; a different city leaves it running
                                                // until loadFirstPage stops it.
                                                if (savedLocation.City.equals(uLocation.City)) {
                                                    // stop location search
                                                    if (mAppLocation != null) {
                                                        mAppLocation.stopLocationSearch();
                                                    }
                                                }
                                            }
                                        }

                                        // map
                                        GsonRequest<UserLocation> gsonRequest = new GsonRequest<UserLocation>(StartAppActivity.this);
                                        // preparation for data storage
                                        String result_string = gsonRequest.GetGsonRequest(uLocation);

                                        // Save onstant object, data saving
                                        SaveData.GetInstance(getApplicationContext()).Save(BaseActivity.LOCATION_FILE, result_string);

                                        mCity = uLocation.City;
                                    } catch (Exception e) {
                                        error = e.getMessage();
                                        // Clears the stop flag so that the fallback navigation
                                        // below is not skipped.
                                        stopLoadFirstPage = false;
                                        if (!isAppStarted)
                                            loadFirstPage();
                                    }
                                }

                                // Also reached after the catch block has already navigated; by
                                // then isAppStarted is true, so no second page opens.
                                if (!isAppStarted)
                                    loadFirstPage();
                            }

                        });
                    }

                }

                // Location errors: one specific code cancels the timeout and asks the user to open
                // location settings, and any other text is toasted.
                @Override
                public void Error(String text) {

                    // Dialog, Settings Page, öffnen, möchten Sie Einstellungen öffnen
                    if (text == "start_disable_dialog") {

                        // Remove the Handler Task
                        startHandler.removeCallbacksAndMessages(null);

                        // Settings Page
                        showSettingsAlert(mAppLocation);

                    } else {

                        Toast.makeText(StartAppActivity.this, "Error:" + text, Toast.LENGTH_SHORT).show();

                        // Call Method
                        mCount2++;
                        // mCount2 reaches 1, 2 and 3 on the first three errors, which call
                        // getLocation. From the fourth error on, the first page opens if not yet
                        // started.
                        if (mCount2 <= 3)
                            getLocation();
                        else if (!isAppStarted)
                            loadFirstPage();
                    }
                }

            });
        }
    }

    // Save reason, do not need to go out of the location-service.
    // Wenn kein save data, dann default an Daten wie in AppObject.Instance().getUserLocationObj()
    private boolean saveDefaultLocation() {
        boolean result = false;

        try
        {
            // Location is not empty
            String save_result = SaveData.GetInstance(getApplicationContext()).Read(BaseActivity.LOCATION_FILE);
            if (save_result.equals(""))
            {
                UserLocation uLocation = new UserLocation();
                uLocation.City = uLocation.defaultCity;
                uLocation.PostalCode = uLocation.defaultPostalCode;
                // Coordinates are stored as strings, built by concatenating with an empty string.
                uLocation.Latitude = "" +uLocation.defaultLat;
                uLocation.Longitude = "" + uLocation.defaultLng;
                uLocation.Distance = uLocation.defaultDistance;

                // map
                GsonRequest<UserLocation> gsonRequest = new GsonRequest<UserLocation>(StartAppActivity.this);
                // preparation for data storage
                String result_string = gsonRequest.GetGsonRequest(uLocation);

                // Save onstant object, data saving
                result = SaveData.GetInstance(getApplicationContext()).Save(BaseActivity.LOCATION_FILE, result_string);
            }
        }catch (Exception e) {
            Toast.makeText(this, "saveDefaultLocation/ Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Function to show settings alert dialog
     */
    @Override
    public void showSettingsAlert(AppLocation locationService) {
        try {
            final Resources resources = getResources();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(resources.getString(R.string.gps_header_info));

            alertDialog.setMessage(resources.getString(R.string.gps_info));

            alertDialog.setPositiveButton(resources.getString(R.string.ja), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // onClick button or ok will do the following operation.

                    if (pgsBar == null)
                        pgsBar = (ProgressBar) findViewById(R.id.progressId);

                    // The timeout is removed so the app does not move on while the user is in the
                    // settings page.
                    pgsBar.setVisibility(View.INVISIBLE);

                    // Remove the Handler Task
                    startHandler.removeCallbacksAndMessages(null);

                    // Settings Page
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);

                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton(resources.getString(R.string.nein), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // onClick button or ok will do the following operation.

                    // Remove the Handler Task

                    startHandler.removeCallbacksAndMessages(null);
                    // Call the first page
                    loadFirstPage();

                    dialog.cancel();
                }
            });
            AlertDialog dialog = alertDialog.create();
            // The custom animation style has to be set on the window before show() is called.
            dialog.getWindow().getAttributes().windowAnimations = R.style.animation; //style id
            dialog.show();

        }catch (Exception e){
            error = e.getMessage();
            Toast.makeText(this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //==============================================================================================
    // METHODS
    //
    private boolean iniAppObject() {

        // read app location successful
        boolean hasLocation = false;
        try {
            // Constant AppObject only created first time, then exist
            AppObject.Instance();
            UserLocation uLocation;
            // Get from way "Save Data" location informations
            String result = SaveData.GetInstance(getApplicationContext()).Read(BaseActivity.LOCATION_FILE);
            // A non-empty file that deserializes to null leaves AppObject without a location here
            // and still returns false.
            if (!result.equals("")) {
                // map
                GsonRequest<UserLocation> gsonRequest = new GsonRequest<UserLocation>(StartAppActivity.this);
                // Object creation
                uLocation = new UserLocation();
                Type mType = new TypeToken<UserLocation>() {
                }.getType();
                uLocation = gsonRequest.GetGsonObjRequest(result, uLocation, mType);
                if(uLocation != null) {
                    // Save value to constant object
                    AppObject.Instance().setUserLocationObj(uLocation);

                    // has location
                    hasLocation = true;
                }
            }
            else
            {
                // Get default location
                uLocation = new UserLocation();
                uLocation.Latitude = "" + uLocation.defaultLat;
                uLocation.Longitude = "" + uLocation.defaultLng;

                uLocation.City = uLocation.defaultCity;
                uLocation.PostalCode = uLocation.defaultPostalCode;
                // Unlike saveDefaultLocation, this default also sets Street.
                uLocation.Street = uLocation.defaultStreet;
                uLocation.Distance = uLocation.defaultDistance;

                // Save value to constant object
                AppObject.Instance().setUserLocationObj(uLocation);
            }
        }
        catch (Exception e) {
            Log.e("StartAppActivity", "iniAppObject(): " + e.getMessage());
        }

        // Any exception is logged and gives false, which sends getStartLocation into the GPS path.
        return hasLocation;
    }

    /**
     * Sets the analytics user id and records the start screen. The id is the stored email when it
     * is real, otherwise the device UUID, so users without an account are still told apart.
     */
    private void setPiwikStartInfo() {
        try {
            // Piwik
            String useruid = "";

            // User email einstellen für piwik statistik
            String email = AppObject.Instance().getEmail(this);
            if (!email.equals("") && !email.equals(AppObject.DEFAULT_EMAIL)) {
                useruid = email;
            } else {
                useruid = AppObject.Instance().getUUID(getApplicationContext()).toString();
            }

            PiwikClass.UserId(getApplication(), useruid);

            // The screen key joins a fixed prefix with the app version, so starts are grouped per
            // version.
            String key = "App Start Seite_V" + AppObject.Instance().getAppVersion(this);
            PiwikClass.Screen(getApplication(), key, key);

        } catch (Exception e) {
            Log.e("StartAppActivity", e.getMessage());
            Helper.errorLogging(e, "StartAppActivity/setPiwikStartInfo", this);
        }
    }

    // Call Page
    private void loadFirstPage() {
        try {
            // After a limit, load page
            if (!stopLoadFirstPage) {
                // Progressbar
                if (pgsBar == null)
                    pgsBar = (ProgressBar) findViewById(R.id.progressId);
                pgsBar.setVisibility(View.INVISIBLE);

                // App is started
                isAppStarted = true;

                // stop location search
                if (mAppLocation != null) {
                    mAppLocation.stopLocationSearch();
                }

                // Piwik
                try {

                    // mCity is still empty when the city service was skipped or failed, so the
                    // saved location supplies the city for analytics.
                    if(mCity.equals("")){
                        // Location is not empty
                        String result = SaveData.GetInstance(getApplicationContext()).Read(BaseActivity.LOCATION_FILE);
                        if (!result.equals("")) {
                            // map
                            GsonRequest<UserLocation> gsonRequest = new GsonRequest<UserLocation>(StartAppActivity.this);
                            // Object creation
                            UserLocation uLocation = new UserLocation();
                            Type mType = new TypeToken<UserLocation>() {
                            }.getType();
                            uLocation = gsonRequest.GetGsonObjRequest(result, uLocation, mType);

                            if(uLocation != null)
                            {
                                mCity = uLocation.City;
                            }
                        }
                    }

                    // Analytics failures are caught here so that they can never block navigation.
                    PiwikClass.Screen(getApplication(), "StartAppActivity", "Ort: " + mCity);
                } catch (Exception e) {
                    error = e.getMessage();
                }

                // Get param from external resource
                final String paramKey = getParamKey();
                // if there param key has not a content
                if (paramKey == null || paramKey.equals("")){
                    // Call the page
                    Intent homeIntent = new Intent(this, WelcomeActivity.class);
                    startActivity(homeIntent);
                } else {
                    // Call the page
                    Intent homeIntent = new Intent(this, AppDashboard.class);
                    // The query string is passed under the key "email" along with the first-start
                    // marker.
                    homeIntent.putExtra("isFirstStart", true);
                    homeIntent.putExtra("email", paramKey);
                    startActivity(homeIntent);
                }
            }

            // Animation stop
            stopLoadFirstPage = false;
        } catch (Exception e) {
            error = e.getMessage();
            Toast.makeText(this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Get the email string
    private String getParamKey(){
        String param = "";
        String scheme= "";
        String host= "";
        List<String> pathSegm = null;
        String query = "";

        try{
            // Wenn app nicht schon offen ist
            // garsario://email?=<email>
            Uri uriData = getIntent().getData();
            // Only deep-link starts carry data, so a normal launcher start returns "".
            if (uriData != null) {
                // Werte die bei Link rumkommen
                scheme= uriData.getScheme();
                host= uriData.getHost();
                pathSegm = uriData.getPathSegments();
                query = uriData.getQuery();

                param = query;
             }
        }catch (Exception e){
            error = e.getMessage();
            Toast.makeText(this, "getParamKey/Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return param;
    }

}
