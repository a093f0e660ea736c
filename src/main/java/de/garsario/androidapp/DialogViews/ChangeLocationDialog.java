/*
 * Dialog for picking the location and search radius that the rest of the app works with. On
 * creation it shows the location held in AppObject and fills in the user's home address from the
 * server. It then wires up a search field, a distance seek bar, the home-address row and the
 * buttons. A search by postal code, coordinates or city name goes through LocationInfoService, the
 * first hit becomes mBackUserLocation, and the chosen radius is checked against the server's saved
 * perimeter. Accepting or closing stores mBackUserLocation in AppObject and hands it to the
 * callback given to show, optionally saving it as the home address first. The three HTTPS requests
 * share cancelDownloadApiData, so starting any request cancels the others.
 */
package de.garsario.androidapp.DialogViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Location.LocationInfoService;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.User.UserHomeAdress;
import de.garsario.androidapp.Model.UserLocation;
import de.garsario.androidapp.R;

import java.util.ArrayList;

public class ChangeLocationDialog extends Dialog implements View.OnClickListener {


    private Activity mActivity = null;
    private EditText mSearchText;
    private SeekBar mSBarDistance;
    private TextView mAktuelleAdresse;

    private TextView mHeimadresseInfo;
    private TextView mHeimadresseDistanceInfo;
    private TextView mHeimadresseHeader;

    private TextView mDistanceInfo;
    private CheckBox mSaveHomeAdress;
    private Button mButtonUebernehmen;
    /**
     * Receives the accepted location; it is set only by show(ICallBackAll), and the accept and
     * close paths call it without a null check.
     */
    private ICallBackAll<UserLocation> mICallBackAll = null;

    /**
     * Each request keeps its task in its own field so that cancelDownloadApiData can cancel
     * whichever of the three is still running.
     */
    private HttpsService mHttpsService;
    private DownloadCallback mCallback;
    private HttpsService mHttpsServiceSave;
    private HttpsService mHttpsServiceCheckDistance;
    private DownloadCallback mCallbackSave;
    private DownloadCallback mCallbackCheckDistance;
    /**
     * The location handed back on accept. It starts as a copy of AppObject's location and is
     * replaced by a search hit or by the home location. After a tap on the home row it is the same
     * object as mHomeUserLocation, so later distance edits change both.
     */
    private UserLocation mBackUserLocation;


    /**
     * Radius in km shown on the slider; seek bar progress is used directly as km, with no scaling.
     */
    private int mTempDistance = 0;

    private InputMethodManager mInputMethodManager = null;
    /**
     * Slider progress when the user started dragging, restored if the drag ends while the keyboard
     * is open.
     */
    private int mSeekBarBasePosition = 1;
    /**
     * Kept up to date by the layout listener from initKeyBoardListener; it blocks searching by
     * button and slider changes while the keyboard is open.
     */
    private boolean isKeyBoardOpen= false;

    public ChangeLocationDialog(Activity pActivty) {
        super(pActivty);
        mActivity = pActivty;
    }

    /**
     * Stays null until the home-address request answers, which makes taps on the home row do
     * nothing until then.
     */
    private UserLocation mHomeUserLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.change_location_dialog);

        mHeimadresseHeader =(TextView) findViewById(R.id.txtHeimadresse);
        mHeimadresseHeader.setPaintFlags( mHeimadresseHeader.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);


        mHeimadresseInfo = (TextView) findViewById(R.id.txtHeimadresseInfo);
        mHeimadresseDistanceInfo = (TextView) findViewById(R.id.txtHeimadresseDistanceInfo);
        mAktuelleAdresse = (TextView) findViewById(R.id.txtAktuelleAdresse);

        if(mSearchText == null)
            mSearchText = (EditText) findViewById(R.id.searchText);

        mSaveHomeAdress = (CheckBox) findViewById(R.id.cbSaveHomeAdress);
        Button mButtonAbbrechen = (Button) findViewById(R.id.btAbbrechen);
        mButtonAbbrechen.setOnClickListener(this);

        mButtonUebernehmen = (Button) findViewById(R.id.btUebernehmen);
        mButtonUebernehmen.setPaintFlags( mButtonUebernehmen.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        mButtonUebernehmen.setTypeface(mButtonUebernehmen.getTypeface(), Typeface.ITALIC);
        mButtonUebernehmen.setOnClickListener(this);

        Button mButtonUserLocationSearch = (Button) findViewById(R.id.btSearchUserLocation);
        mButtonUserLocationSearch.setPaintFlags( mButtonUserLocationSearch.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        mButtonUserLocationSearch.setTypeface(mButtonUserLocationSearch.getTypeface(), Typeface.ITALIC);
        mButtonUserLocationSearch.setOnClickListener(this);

        setWinCloseButton();
        // Must run before setCurentLocation below, because setCurentLocation writes to
        // mSBarDistance, which is only assigned here.
        createOnSeekBarChangeListener();
        onClickKeyBoard();
        onClickOnHomeAdress();
        // Copies AppObject's location into mBackUserLocation and shows it with the non-error
        // colour (flag false).
        setCurentLocation(setDataToUserLocation());
        // Starts the asynchronous home-address request; the home row text is only filled once its
        // callback runs.
        getHomeAdress();

        initKeyBoardListener();
    }

    /**
     * Turns the server answer into the shown home address. If latitude, longitude and city are all
     * empty strings, AppObject's default location and default distance are used instead; otherwise
     * the server's location is kept.
     */
    private void getHomeAdress() {
        getHomeAdressFromServer(new ICallBackAll<UserLocation>() {
            @Override
            public void callback(UserLocation pUserLocation) {

                if (pUserLocation.Longitude.equals("") && pUserLocation.Latitude.equals("") && pUserLocation.City.equals("")
                        ) {
                    if (mHomeUserLocation == null)
                        mHomeUserLocation = new UserLocation();

                    mHomeUserLocation.City = AppObject.Instance().getUserLocationObj().defaultCity;
                    mHomeUserLocation.Latitude = "" + AppObject.Instance().getUserLocationObj().defaultLat;
                    mHomeUserLocation.Longitude = "" +   AppObject.Instance().getUserLocationObj().defaultLng;
                    mHomeUserLocation.PostalCode = AppObject.Instance().getUserLocationObj().defaultPostalCode;
                    mHomeUserLocation.Street =  AppObject.Instance().getUserLocationObj().defaultStreet;
                    mHomeUserLocation.Distance = AppObject.Instance().getUserLocationObj().defaultDistance;

                }
                else
                    mHomeUserLocation = pUserLocation;

                setHomeAdress(mHomeUserLocation);
            }
        });
    }

    private String mPath = "";
    /**
     * Requests the user's home location by POST with authentication parameters. It builds
     * mHomeUserLocation from the answer and passes it to pICallBackAll. The callback does not run
     * if parsing throws, because the exception is only logged.
     */
    private void getHomeAdressFromServer(final ICallBackAll<UserLocation> pICallBackAll) {
        // Starting this request cancels any pending save or perimeter check.
        cancelDownloadApiData();
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
        mHttpsServiceParameter.PostRequestMethod = true;
        mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "GetUserHomeLocation";
        mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mActivity) , AppObject.Instance());

        mPath = Helper.getPath(mHttpsServiceParameter);
        Log.e("ChangeLocationDialog", "setHomeAdress(): " + mPath);

        mCallback = new DownloadCallback() {

            public void updateFromDownload(Object result) {
                try {
                    Log.e("ShopL/loadShoppingLData", "");
                    // This exact text is treated as "no home address"; any other answer is parsed
                    // as a UserHomeAdress.
                    if (!result.toString().equals("No response received.")) {
                        GsonRequest<UserHomeAdress> pGsonRequest = new GsonRequest(mActivity);
                        UserHomeAdress tempUserHomeAdress = (UserHomeAdress) pGsonRequest.GetGsonObjRequest(result.toString(), new UserHomeAdress(),
                                new TypeToken<UserHomeAdress>() {
                                }.getType());

                        if(mHomeUserLocation == null)
                            mHomeUserLocation = new UserLocation();

                        // Only four fields are copied: Address goes into City and Perimeter into
                        // Distance. PostalCode and State keep whatever the object already held.
                        mHomeUserLocation.Latitude = tempUserHomeAdress.Latitude;
                        mHomeUserLocation.Longitude = tempUserHomeAdress.Longitude;
                        mHomeUserLocation.City = tempUserHomeAdress.Address;
                        mHomeUserLocation.Distance = tempUserHomeAdress.Perimeter;
                    }
                    else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.location_homeadress_non_existent),Toast.LENGTH_SHORT).show();
                        // An empty location is passed on; getHomeAdress then swaps in the defaults
                        // if its three checked fields are empty strings.
                        mHomeUserLocation  = new UserLocation();
                        mHeimadresseHeader.setText("Default " + mActivity.getResources().getString(R.string.location_heimadresse));
                        mHeimadresseHeader.setPaintFlags( mHeimadresseHeader.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
                    }

                    // Runs inside the try, so an exception thrown by the callback is caught and
                    // logged here as well.
                    pICallBackAll.callback(mHomeUserLocation);
                } catch (Exception e) {
                    Log.e("ShopL/loadShoppingLData", e.getMessage());
                }
            }

            public void finishDownloading() {

            }

            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            // Each callback looks up the active network through the application context, so the
            // result does not depend on the dialog's window.
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }


        };

        mHttpsService = new HttpsService(mActivity, mCallback, true);
        mHttpsService.execute(mHttpsServiceParameter);
    }

    private void onClickOnHomeAdress() {
        LinearLayout mHomeAdressLL = (LinearLayout) findViewById(R.id.LLayoutHeimadresse);
        mHomeAdressLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the home address has loaded.
                if(mHomeUserLocation == null)
                    return;
                // A home location with no radius takes the radius currently on the slider.
                if(mHomeUserLocation.Distance== 0)
                    mHomeUserLocation.Distance = mTempDistance;

                // Assigns by reference, so the selected and home locations become one object.
                mBackUserLocation = mHomeUserLocation;
                setCurentLocation(mBackUserLocation);
            }
        });

    }

    private void initKeyBoardListener()
    {
        // Detects the soft keyboard by watching the visible window height between layout passes,
        // since the dialog gets no direct keyboard event.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {

                // Retrieve visible rectangle inside window.
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // Decide whether keyboard is visible or not.
                if (lastVisibleDecorViewHeight != 0) {
                    // A shrink of more than 150 px counts as opening and a growth of more than 150
                    // px as closing. For example, 1800 then 1000 gives 1800 > 1150, so the
                    // keyboard is open. Smaller changes leave the flag as it was. The first pass,
                    // with the last height still 0, only records the height.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                        isKeyBoardOpen = true;

                    }
                    // Check keyboard has closed.
                    else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                        isKeyBoardOpen = false;
                    }
                }
                // Save current decor view height for the next call.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });


    }

    private void onClickKeyBoard() {
        if(mSearchText == null)
            mSearchText =  (EditText) findViewById(R.id.searchText);

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the IME Done action triggers a search; the keyboard is hidden first, and
                // the isKeyBoardOpen check used by the search button is skipped on this path.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (mInputMethodManager == null)
                        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    searchUserLocation();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Sends the search text to one of three lookups and uses only the first result of each. That
     * result becomes mBackUserLocation, is shown with the true-flag colour, and has its radius
     * checked against the server through CheckUserHomePerimeter.
     */
    private void searchUserLocation() {
        LocationInfoService mLocationInfoService = new LocationInfoService();

        String s = mSearchText.getText() + "";
        // Digits only, such as "12345", means a postal-code search; an empty string is not a
        // number and falls through to the city-name search.
        boolean zipInput = isInteger(s);
        // split drops trailing empty parts, so "8.6/" yields one part and is searched as a city
        // name; exactly one slash with text on both sides selects coordinates.
        final String[] spiltedSearchStr = s.toString().split("/");

        if(zipInput) {
            //PLZ
            mLocationInfoService.GetCityInfoByZip(mActivity, s, new ICallBackAll<ArrayList<UserLocation>>() {
                @Override
                public void callback(ArrayList<UserLocation> pUserLocationList) {

                    if(pUserLocationList != null && pUserLocationList.size() > 0) {
                        mBackUserLocation = pUserLocationList.get(0);
                        // A hit without a radius inherits the slider's radius.
                        if (mBackUserLocation.Distance == 0)
                            mBackUserLocation.Distance = mTempDistance;

                        // setCurentLocation also copies the hit's Distance into mTempDistance, so
                        // the perimeter check below uses the hit's radius.
                        if(setCurentLocation(mBackUserLocation,true))
                        {
                            int currentDistance= mTempDistance;
                            CheckUserHomePerimeter(mTempDistance);
                        }
                    }

                }
            });

        }else if(spiltedSearchStr.length == 2)
        {
            //GEOKOORDINATEN
            String mLongitude = spiltedSearchStr[0].replace(",",".").trim();
            // The first part is longitude and the second latitude, with commas turned into dots,
            // so "8,68 / 49,01" becomes longitude 8.68 and latitude 49.01.
            String mLatitude = spiltedSearchStr[1].replace(",",".").trim();

            if(!mLongitude.isEmpty() && !mLatitude.isEmpty()) {
                try {
                // Text that is not a number, such as "abc/def", throws here and is only logged, so
                // no lookup is made.
                mLocationInfoService.getCityInfoByGeokoordinaten(mActivity, Double.parseDouble(mLongitude),
                        Double.parseDouble(mLatitude), new ICallBackAll<ArrayList<UserLocation>>() {
                    @Override
                    public void callback(ArrayList<UserLocation> pUserLocationList) {

                        if (pUserLocationList != null && pUserLocationList.size() > 0) {

                            mBackUserLocation = pUserLocationList.get(0);
                            if (mBackUserLocation.Distance == 0)
                                mBackUserLocation.Distance = mTempDistance;

                            if(setCurentLocation(mBackUserLocation,true))
                            {
                                int currentDistance= mTempDistance;
                                CheckUserHomePerimeter(mTempDistance);
                            }
                        }

                    }
                });
                } catch (NumberFormatException e) {
                    Log.e("ChangeLocationDialog", "searchUserLocation(): " + e.getMessage());
                }
            }

        }else{

            //CITYNAME
            mLocationInfoService.GetCityInfoByCityName(mActivity, s, new ICallBackAll<ArrayList<UserLocation>>() {
                @Override
                public void callback(ArrayList<UserLocation> pUserLocationList) {

                    if (pUserLocationList != null && pUserLocationList.size() > 0) {

                        mBackUserLocation = pUserLocationList.get(0);
                        if (mBackUserLocation.Distance == 0)
                            mBackUserLocation.Distance = mTempDistance;

                        if(setCurentLocation(mBackUserLocation,true))
                        {
                            int currentDistance= mTempDistance;
                            CheckUserHomePerimeter(mTempDistance);
                        }
                    }

                }
            });

        }

        // The field is cleared right after the lookup is issued, so the callbacks must not read
        // mSearchText.
        if(mSearchText != null)
            mSearchText.setText("");
    }


    /**
     * Asks the server for the saved home perimeter and limits the radius to it. The request
     * carries the location of mBackUserLocation, so that field must be set first. The answer is
     * read as metres and truncated to whole km.
     */
    public void CheckUserHomePerimeter(final int currentDistance)
    {
        // Any pending home-address or save request is cancelled by this check.
        cancelDownloadApiData();
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
        mHttpsServiceParameter.PostRequestMethod = false;
        mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "CheckUserHomePerimeter";

        // The radius is sent in metres: 20 km becomes 20000.
        mHttpsServiceParameter.ParameterList.put("perimeter",currentDistance * 1000);//m
        mHttpsServiceParameter.ParameterList.put("latitude", mBackUserLocation.Latitude);
        mHttpsServiceParameter.ParameterList.put("longitude", mBackUserLocation.Longitude);

        mPath = Helper.getPath(mHttpsServiceParameter);
        Log.e("ChangeLocationDialog", "CheckUserHomePerimeter(): " + mPath);

        mCallbackCheckDistance = new DownloadCallback() {

            public void updateFromDownload(Object result) {
                try {

                    // Integer division truncates, so an answer of "12500" gives 12 km; an answer
                    // that is not an integer is caught below and leaves the radius unchanged.
                    int savedPerimeterInKM =  Integer.parseInt(result.toString())/1000;

                    // With 12 km saved and 20 km requested, the radius is cut to 12 and the slider
                    // moves to 12. An equal or larger saved value keeps the requested radius.
                    if(savedPerimeterInKM < currentDistance)
                    {
                        mTempDistance = savedPerimeterInKM;
                        mBackUserLocation.Distance=  mTempDistance;
                        // setProgress also fires onProgressChanged, which updates mTempDistance
                        // and the area text again.
                        mSBarDistance.setProgress(mTempDistance);

                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.location_korrektur_umkreis),Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        mTempDistance = currentDistance;
                        mBackUserLocation.Distance = currentDistance;
                    }

                } catch (Exception e) {
                    Log.e("ChangeLocationDialog", "CheckUserHomePerimeter()_2" +e.getMessage());
                }
            }

            public void finishDownloading() {

            }

            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }


        };

        mHttpsServiceCheckDistance = new HttpsService(mActivity, mCallbackCheckDistance, true);
        mHttpsServiceCheckDistance.execute(mHttpsServiceParameter);
    }
    /**
     * Sends the location to the server as the new home address along with e-mail, token and
     * authentication parameters. It reports true to pICallBackAll only when the answer is exactly
     * the text "true"; any other answer or an exception gives false.
     */
    private void saveHomeAdressOnServer(UserLocation pUserLocation,final ICallBackAll<Boolean> pICallBackAll) {
        cancelDownloadApiData();
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
        mHttpsServiceParameter.PostRequestMethod = false;
        mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "SetNewUserLocation";
        mHttpsServiceParameter.ParameterList.put("useremail", AppObject.Instance().getEmail(mActivity));
        mHttpsServiceParameter.ParameterList.put("token", AppObject.Instance().getToken(mActivity));
        // The perimeter carries Distance as it is stored in the location.
        mHttpsServiceParameter.ParameterList.put("perimeter",  pUserLocation.Distance);
        mHttpsServiceParameter.ParameterList.put("latitude", pUserLocation.Latitude);
        mHttpsServiceParameter.ParameterList.put("longitude", pUserLocation.Longitude);
        // The address is the postal code and city joined by a space, in the form "12345 City".
        mHttpsServiceParameter.ParameterList.put("adress", pUserLocation.PostalCode+" "+pUserLocation.City);

        mHttpsServiceParameter.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mActivity) , AppObject.Instance());

        mPath = Helper.getPath(mHttpsServiceParameter);
        // The path carries e-mail and token, so it is not logged.
        Log.e("ChangeLocationDialog", "saveHomeAdressOnServer(): ");

        mCallbackSave = new DownloadCallback() {

            public void updateFromDownload(Object result) {
                try {

                    if(result.toString().equals("true"))
                    {
                        pICallBackAll.callback(true);
                    }
                    else
                        pICallBackAll.callback(false);

                } catch (Exception e) {
                    pICallBackAll.callback(false);
                    Log.e("ShopL/loadShoppingLData", e.getMessage());
                }
            }

            public void finishDownloading() {

            }

            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }


        };

        mHttpsServiceSave = new HttpsService(mActivity, mCallbackSave, true);
        mHttpsServiceSave.execute(mHttpsServiceParameter);
    }

    /**
     * Links the slider to mTempDistance and the area text, and decides when a changed radius needs
     * the server check.
     */
    private void createOnSeekBarChangeListener(){
        mSBarDistance = (SeekBar) findViewById(R.id.SeekBarDistance);
        mSBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Runs for user drags and for setProgress calls alike, so the shown area always
                // follows the slider.
                mTempDistance =  progress;
                putAreaInfo(mTempDistance);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

                mSeekBarBasePosition = seekBar.getProgress();
                Log.e("BaseActivity", "setDataToAppObj(): ");

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

                // With the keyboard open, the drag is undone and the user is asked to confirm
                // first.
                if(!isKeyBoardOpen) {
                    mTempDistance =  seekBar.getProgress();
                    int tempDistance = Integer.parseInt(mTempDistance + "");
                    // Growing the radius (for example from 10 to 20) goes through the server
                    // check, which may cut it back. Shrinking it (for example to 5) is accepted at
                    // once. parseInt of the number's own text gives back the same value.
                    if(tempDistance>=mBackUserLocation.Distance)
                        CheckUserHomePerimeter( mTempDistance);
                    else
                        mBackUserLocation.Distance = mTempDistance;
                }
                else
                {
                    seekBar.setProgress(mSeekBarBasePosition);
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.location_bestaetigen),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Writes "<info text> <km><unit>" into the distance label, looking the view up lazily on the
     * first call.
     */
    private void putAreaInfo(int pAreaInKm){
        if(mDistanceInfo ==null)
            mDistanceInfo=(TextView) findViewById(R.id.txtDistanceInfo);
        if(mDistanceInfo != null)
            mDistanceInfo.setText(mActivity.getString(R.string.location_umkreis_info) + " "
                    + pAreaInKm + mActivity.getString(R.string.distance_km));
    }

    private boolean setCurentLocation(UserLocation pUserLocation) {
        return setCurentLocation(pUserLocation, false);
    }

    /**
     * Shows the location's postal code, city and state, and colours that line and the accept
     * button. Passing true gives red and false gives green. It then moves the slider and area text
     * to the location's radius. Every path returns true, so callers that test the result always go
     * on.
     */
    private boolean setCurentLocation(UserLocation pUserLocation,boolean isErrorResponse) {
        //Set CurrentLocation to dialog

        mAktuelleAdresse.setText(pUserLocation.PostalCode + " " + pUserLocation.City + " " + pUserLocation.State);
        if(isErrorResponse) {
            mAktuelleAdresse.setTextColor(Color.parseColor("#f50a0a"));
            mButtonUebernehmen.setTextColor(Color.parseColor("#f50a0a"));

        }
        else {
            mAktuelleAdresse.setTextColor(Color.parseColor("#128709"));
            mButtonUebernehmen.setTextColor(Color.parseColor("#128709"));
        }

        //Set Distance
        mTempDistance= pUserLocation.Distance;
        // Setting the progress re-enters onProgressChanged, which writes the same value into
        // mTempDistance once more.
        mSBarDistance.setProgress(pUserLocation.Distance);
        putAreaInfo(pUserLocation.Distance);

        return true;
    }

    /**
     * Fills the home-address row. A Distance of 1000 or more is formatted by Helper.DistanceUnit,
     * and smaller values are shown as "<n> km". Any exception is only logged, which leaves the row
     * unchanged.
     */
    private void setHomeAdress(UserLocation pUserLocation) {
        try {
            String areaStr = "";
            if (pUserLocation.Distance >= 1000)
                areaStr = Helper.DistanceUnit(pUserLocation.Distance);
            else
                areaStr = pUserLocation.Distance + " " + mActivity.getString(R.string.distance_km);


            mHeimadresseInfo.setText(pUserLocation.PostalCode + " " + pUserLocation.City + " "
                    + pUserLocation.State);

            mHeimadresseDistanceInfo.setText(mActivity.getString(R.string.location_umkreis_info) + " "
                    + areaStr);
        }
        catch (Exception e)
        {
            Log.e("ChangeLocationDialog", "setHomeAdress(): " + e.getMessage());
        }
    }

    /**
     * Converts a km value to a percentage of mMax, rounded up. With mMax 25 the division is exact:
     * 3 km gives 300 / 25 = 12, so the round-up step only matters for other mMax values.
     */
    private int getNumberForSeekBar(int pNumber){
        int mSeekBarSolution = 0;

        try {
            int innerSeekBarNumber = pNumber * 100;
            mSeekBarSolution = innerSeekBarNumber / mMax;

            if ((double) innerSeekBarNumber / (double) mMax > (double) mSeekBarSolution)
                mSeekBarSolution += 1;
        }
        catch (Exception e)
        {
            Log.e("ChangeLocationDialog", "getProgress(): " + e.getMessage());
        }
        return mSeekBarSolution;
    }

    private int mMax = 25;
    private int mDistance = 1;
    /**
     * Converts a 0–100 percentage to km out of mMax, truncating and never returning less than 1.
     * Progress 50 gives 1250 / 100 = 12; progress 3 gives 0, which becomes 1. The result is also
     * kept in mDistance.
     */
    private int getDistance(int pSeekBarProgress) {

        try {
            mDistance = (pSeekBarProgress * mMax) / 100;
            if (mDistance < 1)
                mDistance = 1;
        }
        catch (Exception e)
        {
            Log.e("ChangeLocationDialog", "getDistance(): " + e.getMessage());
        }

        return mDistance;
    }

    /**
     * The close icon goes through onClick, where it behaves like the accept button.
     */
    private void setWinCloseButton() {
        ImageView btn = (ImageView) findViewById(R.id.imgCloseSortDialog);
        btn.setOnClickListener(this);
    }

    /**
     * Callers must open the dialog through this overload so that accepting or closing has a
     * callback to notify.
     */
    public void show(ICallBackAll<UserLocation> pUserLocation) {
        mICallBackAll = pUserLocation;
        super.show();

    }

    /**
     * Refreshes mBackUserLocation in place from AppObject's current location. Latitude, longitude,
     * postal code, city and distance are copied, while State is left as it was.
     */
    private  UserLocation setDataToUserLocation() {

        if(mBackUserLocation == null)
            mBackUserLocation = new UserLocation();

        mBackUserLocation.Latitude = AppObject.Instance().getUserLocationObj().Latitude;
        mBackUserLocation.Longitude = AppObject.Instance().getUserLocationObj().Longitude;
        mBackUserLocation.PostalCode = AppObject.Instance().getUserLocationObj().PostalCode;
        mBackUserLocation.City =AppObject.Instance().getUserLocationObj().City;
        mBackUserLocation.Distance = AppObject.Instance().getUserLocationObj().Distance;
        return mBackUserLocation;
    }

    /**
     * Makes the accepted location AppObject's current location; failures are only logged.
     */
    private void setDataToAppObj(UserLocation  pUserLocation) {
        try {

            AppObject.Instance().setUserLocationObj(pUserLocation);
        }
        catch (Exception e)
        {
            Log.e("ChangeLocationDialog", "setDataToAppObj(): " + e.getMessage());
        }
    }
    /**
     * The regex must match the whole string: "12345" is true, and "", "-5" and "12 34" are false.
     */
    public boolean isInteger( String input )
    {
        return input.matches( "\\d+" );
    }

    /**
     * Cancels whichever of the three requests have been started, whether or not they have
     * finished.
     */
    public void cancelDownloadApiData()
    {
        if(mHttpsService != null)
            mHttpsService.cancel(true);

        if(mHttpsServiceSave != null)
            mHttpsServiceSave.cancel(true);

        if(mHttpsServiceCheckDistance!= null)
            mHttpsServiceCheckDistance.cancel(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSearchUserLocation:
                if(!isKeyBoardOpen)
                    searchUserLocation();
                else
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.location_bestaetigen),Toast.LENGTH_SHORT).show();
                break;
            case R.id.btAbbrechen:
                dismiss();
                break;
            // With the checkbox ticked, the location is stored and returned only after the server
            // confirms the save; if the save fails the user sees a message and the dialog stays
            // open. Without the checkbox, pending requests are cancelled and the location is
            // accepted at once.
            case R.id.btUebernehmen:
                if(mSaveHomeAdress.isChecked())
                {
                    if(mBackUserLocation == null)
                        setDataToUserLocation();

                    saveHomeAdressOnServer(mBackUserLocation, new ICallBackAll<Boolean>() {
                        @Override
                        public void callback(Boolean pSavedIsTrue) {
                            if(pSavedIsTrue) {
                                cancelDownloadApiData();
                                setDataToAppObj(mBackUserLocation);
                                mICallBackAll.callback(mBackUserLocation);
                                dismiss();
                            }
                            else
                                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.location_error_save_homeadress),Toast.LENGTH_SHORT).show();

                        }
                    });

                }
                else {
                    // Cancelling first stops a late perimeter answer from changing
                    // mBackUserLocation after it has been handed back.
                    cancelDownloadApiData();

                    setDataToAppObj(mBackUserLocation);
                    mICallBackAll.callback(mBackUserLocation);
                    dismiss();

                }

                break;
            // Same steps as the accept button, so closing also keeps the selected location instead
            // of discarding it; only the cancel button dismisses without storing anything.
            case R.id.imgCloseSortDialog:

                if(mSaveHomeAdress.isChecked())
                {
                    if(mBackUserLocation == null)
                        setDataToUserLocation();

                    saveHomeAdressOnServer(mBackUserLocation, new ICallBackAll<Boolean>() {
                        @Override
                        public void callback(Boolean pSavedIsTrue) {
                            if(pSavedIsTrue) {
                                cancelDownloadApiData();
                                setDataToAppObj(mBackUserLocation);
                                mICallBackAll.callback(mBackUserLocation);
                                dismiss();
                            }
                            else
                                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.location_error_save_homeadress),Toast.LENGTH_SHORT).show();

                        }
                    });

                }
                else {
                    cancelDownloadApiData();

                    setDataToAppObj(mBackUserLocation);
                    mICallBackAll.callback(mBackUserLocation);
                    dismiss();

                }
                break;

            default:
                break;
        }
    }
}
