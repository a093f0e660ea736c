/*
 * Shows stores on a map in one of two modes. When the bundle or intent carries a single
 * ResponsAllClass store, onMapReady drops one titled marker on it. Otherwise it fetches a
 * SmallPrice list from the Map endpoint through HttpsService. prepareDataForMapFirstStep spreads
 * apart stores that share a position and keeps one entry per icon key and place.
 * getBitmapFromServer then asks Glide for each icon while checkMapIsFinished polls until the
 * bitmaps stop arriving. drawMarkerOnMap places the markers and fills mMarkerMap, which the
 * info-window adapter uses to open a dialog that can launch StoreActivity.
 */
package de.garsario.androidapp.Maps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapStoreActivity extends FragmentActivity implements OnMapReadyCallback{

    /**
     * Set by Helper.getDeviceResolution in getBitmapFromServer and compared against resolution
     * labels to choose the icon size.
     */
    private String mResolution = null;
    /**
     * The callback built for the latest server request; HttpsService hands the downloaded text to
     * it.
     */
    private DownloadCallback mCallback;
    /**
     * The request in flight, kept so cancelDownload can stop it before a new one starts.
     */
    private HttpsService mHttpsService;
    private ProgressBar mProgressBar = null;
    /**
     * -1 means no group; serviceParam sends resellerGroupId only when the value is above zero.
     */
    private int ResellerGroupId = -1;
    /**
     * Non-null switches onMapReady to single-store mode, so no server request or icon loading
     * happens.
     */
    private ResponsAllClass mResponsAllClass = null;
    /**
     * Counts icon requests that ended, whether they loaded or failed. It is written from Glide
     * threads under the mBitmapMapTemp lock and compared with mIconCount by the poll.
     */
    private int mFinishedLoads = 0;
    // Glide calls onResourceReady on its worker threads, several at once
    private Map <SmallPrice, Bitmap> mBitmapMapTemp = Collections.synchronizedMap(new HashMap<SmallPrice, Bitmap>());
    /**
     * Maps each drawn store to the id of its marker. drawMarkerOnMap writes it and the info-window
     * adapter reads it to find the store behind a tapped marker.
     */
    private Map <SmallPrice, String> mMarkerMap = new HashMap<SmallPrice, String>();
    private GoogleMap mMap;
    /**
     * Bitmap count seen at the previous poll; a change resets mRepeatCount.
     */
    private int mArraySize = 0;
    /**
     * Number of extra unchanged polls required before markers are drawn.
     */
    private int REPEAT = 4;
    /**
     * Unchanged polls so far, reset whenever the bitmap count moves.
     */
    private int mRepeatCount = 0;
    /**
     * Number of icon requests issued, set before polling starts so the poll compares against the
     * full count.
     */
    private int mIconCount = 0;

    /**
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the extras before the map is requested means mResponsAllClass is already set
        // when onMapReady picks its mode.
        getDataFromBundle(savedInstanceState);
        setContentView(R.layout.activity_map_store);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, once the map is usable, so all map work is deferred to it.
        mapFragment.getMapAsync(this);
        PiwikClass.Screen(getApplication(), "Markt Karte", "Markt Karte");
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Shows either the single store passed in, or loads all markers from the server.
     */
    @Override
    public void onMapReady (GoogleMap googleMap){
        mMap = googleMap;
        setProgressBar(View.VISIBLE);

        // A passed-in store is shown alone and the progress bar is hidden right away; otherwise
        // the bar stays visible until drawMarkerOnMap or an error hides it.
        if (mResponsAllClass != null){
            LatLng mLatLng = new LatLng(mResponsAllClass.Lat,mResponsAllClass.Lng);
            Marker marker = mMap.addMarker(new MarkerOptions().position(mLatLng).title(mResponsAllClass.RN));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
            marker.showInfoWindow();

            // This replaces the camera move above: it jumps to zoom 15 on the store and then
            // animates out to zoom 11.
            zoomToCurrentLocation(mLatLng, mMap);

            setProgressBar(View.GONE);
        }else {
            // Set progressbar
            setProgressBar(View.VISIBLE);
            // Only starts the request; markers appear later, after icons load and polling settles,
            // and only then can the adapter below match them.
            getMapsData(googleMap);

            mMap.setInfoWindowAdapter( new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
                // Scans mMarkerMap for the store whose saved marker id equals the tapped marker's
                // id and opens its dialog. Returning null from both methods leaves the default
                // window to the map.
                public View getInfoContents(Marker marker) {
                    if (mMarkerMap.size() > 0){
                        for (SmallPrice smallPrice : mMarkerMap.keySet()){
                            String markerID = mMarkerMap.get(smallPrice);
                            if (markerID != null && markerID.equals(marker.getId())){
                                showInfoWindows(smallPrice);
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Reads the reseller group id and the store from the bundle or the intent
     * @param bundle
     */
    private void getDataFromBundle(Bundle bundle){
        try{
            // A saved bundle is used only when it holds the keys; otherwise the intent is read.
            if (bundle != null && bundle.containsKey("ResellerGroupIdValue")){
                // -1 is the fallback when the key is absent, which disables the group filter.
                ResellerGroupId = bundle.getInt("ResellerGroupIdValue", -1);
            }else {
                ResellerGroupId = getIntent().getIntExtra("ResellerGroupIdValue", -1);
            }

            if (bundle != null && bundle.containsKey("ResponsAllClassValue")){
                mResponsAllClass = (ResponsAllClass) bundle.getSerializable("ResponsAllClassValue");

            }else {
                // Yields null when the intent has no such extra, which selects the all-stores
                // mode.
                mResponsAllClass = (ResponsAllClass) getIntent().getSerializableExtra(
                        "ResponsAllClassValue");
            }

        }catch (Exception e){
            // On failure both fields keep whatever was assigned before the exception, starting
            // from -1 and null.
            Log.e("MapStoreActivity", "getDataFromBundle()==>> " + e.getMessage());
        }
    }

    /**
     *
     * @param googleMap
     */
    private void getMapsData(GoogleMap googleMap){

        Toast.makeText(this, getResources().getString(R.string.load_data),
                Toast.LENGTH_SHORT).show();
        // The callback receives the parsed list and passes it straight to the position and icon
        // preparation.
        getMapsDataFromServer(new ICallBackAll<ArrayList<SmallPrice>>() {
            @Override
            public void callback(ArrayList<SmallPrice> result) {
                prepareDataForMapFirstStep(result, googleMap);
            }
        });

    }

    /**
     * Service parameter
     * @return
     */
    private HttpsServiceParameter serviceParam() {
        HttpsServiceParameter Params = new HttpsServiceParameter();
        // false makes HttpsService send a GET to the Map endpoint.
        Params.PostRequestMethod = false;
        Params.Url = AppObject.MAIN_API_URL()+"Map";
        if (ResellerGroupId > 0){
            Params.ParameterList.put("resellerGroupId", ResellerGroupId);
        }
        Params.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        Params.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        // The same distance that addCircle treats as kilometres is scaled by 1000 here, so 5 is
        // sent as 5000.
        Params.ParameterList.put("perimeter", AppObject.Instance().getDistance()*1000);
        // Authentication parameters are attached according to Helper.IsUserAutentificad.
        Params.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this),
                AppObject.Instance());
        return Params;
    }

    private void getMapsDataFromServer(ICallBackAll<ArrayList<SmallPrice>> mICallBackAll){

        // An older request is cancelled first so its result cannot feed a second pass over the
        // map.
        cancelDownload();

        mCallback = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                try {
                    // Gson parses the JSON text into SmallPrice objects via the TypeToken's
                    // generic type. A parse error is logged and the callback is not called.
                    ArrayList<SmallPrice> l = new GsonRequest<SmallPrice>(MapStoreActivity.this).
                            GetGsonListRequest(result, new SmallPrice(),
                            new TypeToken<ArrayList<SmallPrice>>() {}.getType());
                    mICallBackAll.callback(l);
                }
                catch (Exception e){
                    Log.e("ProdCategStoreFragment", "getPromotionsFromServer(): " +
                            e.getMessage());
                }
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {}

            @Override
            public void finishDownloading() {}

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Gives the download service the current network state from the system
                // connectivity service.
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }
        };

        // Execute the async download.
        mHttpsService = new HttpsService(this, mCallback,
                true);
        // Runs asynchronously; updateFromDownload receives the response body.
        mHttpsService.execute(serviceParam());
    }

    /**
     * Shifts markers sharing a position and collects one entry per distinct icon and place
     * @param list
     * @param googleMap
     */
    private void prepareDataForMapFirstStep(ArrayList<SmallPrice> list, GoogleMap googleMap){
        Toast.makeText(this, getResources().getString(R.string.load_data),
                Toast.LENGTH_SHORT).show();
        int arraySize = list.size();
        Map <String, SmallPrice> mIconNameDistinct = new HashMap<String, SmallPrice>();
        Map <String, Double> mMarkerPosition = new HashMap<String, Double>();
        // nx stays 0.0 here, so every search in moveIconPosition starts at the first 0.0002 step.
        Double nx = 0.0;
        Double updateMarkerPosition = 0.0;

        try {
            for (SmallPrice obj : list){

                // The position key is the two coordinates joined as text, so only exactly equal
                // coordinates count as the same spot.
                String checkMarkerPosition = obj.Latitude + "_" + obj.Longitude;
                if (!mMarkerPosition.containsKey(checkMarkerPosition)){
                    mMarkerPosition.put(checkMarkerPosition, nx);

                }else {
                    // Position already taken: move the marker to a free spot
                    Double offset = moveIconPosition(obj,mMarkerPosition, nx);
                    // Example: two stores at 52.5/13.4. The first stores key 52.5_13.4 with 0.0.
                    // The second finds 52.5002_13.4002 free, gets offset 0.0002 and moves there. A
                    // third finds that key taken and gets 0.0004.
                    updateMarkerPosition = mMarkerPosition.get(checkMarkerPosition) + offset;
                    obj.Latitude = obj.Latitude + offset;
                    obj.Longitude = obj.Longitude +  offset;
                    checkMarkerPosition = obj.Latitude + "_" + obj.Longitude;
                    mMarkerPosition.remove(checkMarkerPosition);
                    // Recording the shifted key with its offset makes later duplicates of the same
                    // spot step past this one.
                    mMarkerPosition.put(checkMarkerPosition, updateMarkerPosition);
                }

                String keyName = obj.IconName;

                // Favorite or priced stores get their own icon key
                if (obj.IsStoreFavorite || obj.PriceCount > 0){
                    // Example: IconName "shop", a favorite with 3 prices, gives "shop_true_3", so
                    // such stores get their own entry.
                    keyName = obj.IconName + "_" + obj.IsStoreFavorite + "_" + obj.PriceCount;

                }
                // The (shifted) position makes stores of one chain at different places separate
                // entries. Only the first store for each key is kept. Its SmallPrice is what later
                // receives a bitmap and a marker in drawMarkerOnMap.
                keyName = keyName + "_" + checkMarkerPosition;
                if (!mIconNameDistinct.containsKey(keyName)){
                    mIconNameDistinct.put(keyName, obj);
                }
            }

            // Free memory
            mMarkerPosition.clear();

            // Only the distinct entries get an icon request; stores dropped here never get a
            // marker.
            getBitmapFromServer(mIconNameDistinct, googleMap);

        }catch (Exception e){
            // Any failure while preparing hides the progress bar, and no icons are requested.
            setProgressBar(View.GONE);
            Log.e("MapsActivity", "prepareDataForMapFirstStep(): " + e.getMessage());
        }

    }

    /**
     * Finds the next offset at which the marker position is still free
     * @param smallPrice
     * @param iconNameDistinct
     * @param nx
     * @return
     */
    private Double moveIconPosition(SmallPrice smallPrice, Map<String, Double> iconNameDistinct, Double nx){
        // Each step moves both latitude and longitude by 0.0002 degrees, a small diagonal shift.
        Double px = 0.0002;
        nx = nx + px;
        String updateMarkerPosition = (smallPrice.Latitude + nx) + "_" + (smallPrice.Longitude + nx);

        if (iconNameDistinct.containsKey(updateMarkerPosition)){
            // Recurses one step further until a free key is found, so the depth grows with the
            // number of stores stacked on one spot.
            return moveIconPosition(smallPrice, iconNameDistinct, nx);
        }
        return nx;
    }

    /**
     * Get Bitmap from URL
     * @param iconNameDistinct
     * @param googleMap
     */
    private void getBitmapFromServer(Map<String, SmallPrice> iconNameDistinct, GoogleMap googleMap){
        // 64 pixels is the default when the resolution matches none of the labels below.
        int imgHeight = 64, imgWidth = 64;

        mResolution = Helper.getDeviceResolution(this);

        if (mResolution == "XHDPI"){
            imgHeight = 100;
            imgWidth = 100;
        }

        if (mResolution == "XXHDPI"){
            imgHeight = 150;
            imgWidth = 150;
        }

        if (mResolution == "XXXHDPI"){
            imgHeight = 200;
            imgWidth = 200;
        }

        if (mResolution == "FHD+"){
            imgHeight = 350;
            imgWidth = 350;
        }

        if (mResolution == "FHD++"){
            imgHeight = 380;
            imgWidth = 380;
        }

        int density = Helper.getDensity(this);
        // A density of 420 overrides whatever size the resolution label chose, using 150 pixels.
        if (density == 420){
            imgWidth = 150;
            imgHeight = 150;
        }

        mIconCount = iconNameDistinct.size();
        // Polling starts before any request is issued; with no icons, mIconCount is 0 and the poll
        // can finish at once.
        checkMapIsFinished();

        for(Map.Entry<String, SmallPrice> obj : iconNameDistinct.entrySet()){
            int req = 0;

            // Example with the defaults:
            // markername=<IconName>&type=0&maxwidth=64&maxheight=64&fill=false, appended to
            // AppObject.MAIN_PIC_ADRESS_1.
            String params = String.format("marker?markername=%1$s&type=%2$s&maxwidth=%3$s&maxheight=%4$s&fill=%5$s",
                    obj.getValue().IconName,
                    req,
                    imgWidth,
                    imgHeight,
                    false);

            // Load the marker icon
            getBitmapFromURL(AppObject.MAIN_PIC_ADRESS_1 + params, obj.getValue());
        }
    }

    /**
     * Polls until no new bitmaps arrive, then draws the markers
     */
    private void checkMapIsFinished(){
        try {
            // The Handler binds to the looper of the thread that calls this method, and the
            // runnable reschedules itself through the same method.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs every 500 ms on the main looper. Markers are drawn only once the bitmap
                    // count has stayed unchanged for REPEAT further polls. With REPEAT = 4 that
                    // means at least 2.5 s after the last icon arrived, and only once every icon
                    // request has finished. If no icon loads, an empty set is drawn.
                    int finished;
                    // mFinishedLoads is read under the same lock that the Glide listeners use when
                    // they increment it.
                    synchronized (mBitmapMapTemp) {
                        finished = mFinishedLoads;
                    }
                    // Example with 3 icons loaded: the first poll sees 3 against 0 and stores 3.
                    // The next four polls raise mRepeatCount to 4, and the fifth draws if all 3
                    // requests have ended.
                    if (mBitmapMapTemp.size() == mArraySize && mRepeatCount == REPEAT
                            && finished >= mIconCount){
                        drawMarkerOnMap();
                    } else
                        if (mBitmapMapTemp.size() == mArraySize && mRepeatCount < REPEAT) {
                            // The count is unchanged but not yet for REPEAT polls, so one more
                            // poll is scheduled.
                            mRepeatCount = mRepeatCount + 1;
                            checkMapIsFinished();
                        }else {
                            // The count changed, or unfinished requests remain after REPEAT polls,
                            // so the baseline is updated and counting restarts.
                            mArraySize = mBitmapMapTemp.size();
                            checkMapIsFinished();
                            // Resetting after scheduling is harmless, because the next run happens
                            // only after 500 ms.
                            mRepeatCount = 0;
                        }
                }
            }, 500);
        }catch (Exception e){
            Log.e("MapsActivity", "checkMapIsFinished() " + e.getMessage());
        }
    }

    private void drawMarkerOnMap(){
        Log.e("MapsActivity","drawMarkerOnMap() ");
        // Only stores whose icon loaded are in this map, so a store whose icon failed gets no
        // marker.
        for (Map.Entry<SmallPrice, Bitmap> obj : mBitmapMapTemp.entrySet()){
            LatLng latLng = new LatLng(obj.getKey().Latitude, obj.getKey().Longitude);
            Marker marker = mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(obj.getValue())));
            // The marker id is the link the info-window adapter uses to find the store again.
            mMarkerMap.put(obj.getKey(), marker.getId());
        }
        LatLng currentLocation = new LatLng(
                AppObject.Instance().getLatitude(),
                AppObject.Instance().getLongitude());
        // The camera centres on the user's position from AppObject rather than on the markers.
        zoomToCurrentLocation(currentLocation, mMap);

        setProgressBar(View.GONE);
    }

    private void zoomToCurrentLocation(LatLng currentLocation, GoogleMap googleMap){
        try {
            // The camera jumps to zoom 15 on the point, then zoomIn and a 2000 ms zoomTo(11)
            // animate it back out. Any exception is ignored.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));
            // An animation to gradually zoom in the current position
            googleMap.animateCamera(CameraUpdateFactory.zoomIn());
            // The zoom animation.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(11), 2000, null);
        }catch (Exception e){
        }
    }

    /**
     *
     * @param currentLocation
     */
    private void addCircleDelay(LatLng currentLocation){

        try {
            // Draws the search-radius circle 800 ms later on the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Circle will be generated
                    addCircle(currentLocation, AppObject.Instance().getDistance());
                }
            }, 800);
        }catch (Exception e){
            Log.e("MapsActivity", "addCircleDelay(): " + e.getMessage());
        }
    }

    /**
     * Add a circle in the current location
     * @param currentLocation
     * @param kilometer
     */
    private void addCircle(LatLng currentLocation, double kilometer) {

        // Earth radius
        double R = 6371;

        // x is the angular radius in radians: 10 km gives 10 / 6371, about 0.00157.
        double x = kilometer / R;

        try {
            // Convert lat lng coordinates to radians
            double lat0 = Math.toRadians(currentLocation.latitude);
            double lon0 = Math.toRadians(currentLocation.longitude);
            PolylineOptions draw = new PolylineOptions();

            // One point per degree
            for (int i = 0; i <= 360; i++) {

                double angle = Math.toRadians(i);

                // Spherical destination-point formula: the point at angular distance x from the
                // centre along bearing angle.
                double lat = Math.asin(Math.sin(lat0) * Math.cos(x) + Math.cos(lat0) *
                        Math.sin(x) * Math.cos(angle));
                double lon = lon0 + Math.atan2(Math.sin(angle) * Math.sin(x) * Math.cos(lat0), Math
                        .cos(x)
                        - Math.sin(lat0) * Math.sin(lat));

                // i runs from 0 to 360 inclusive, so the 361st point repeats the first and closes
                // the ring.
                draw.add(new LatLng(Math.toDegrees(lat), Math.toDegrees(lon)));
            }
            mMap.addPolyline(
                    draw.color(Color.BLUE)
                            .width(4));

            // The progress bar is hidden whether drawing succeeds or fails.
            setProgressBar(View.GONE);
        }catch (Exception e){
            setProgressBar(View.GONE);
            Log.e("MapsActivity", "addCircle(): " + e.getMessage());
        }
    }

    /**
     *
     * @param smallPrice
     */
    private void showInfoWindows(final SmallPrice smallPrice){

        final Dialog listDialog;
        listDialog = new Dialog(this);

        // Inflated without a parent because the dialog becomes its container in setContentView.
        View rowView = getLayoutInflater().inflate(R.layout.map_info_windows_v2, null);

        // Set transparent background
        try{
            FrameLayout fl = (FrameLayout) rowView.findViewById(R.id.DialogSuperMain);
            // The frame's own background is first made nearly invisible and then replaced with
            // transparent, so only the content shows.
            fl.getBackground().setAlpha(1);
            fl.setBackgroundColor(getResources().getColor (android.R.color.transparent));
        }catch (Exception e){
            Log.e("MapsActivity", "showInfoWindows" + e.getMessage());
        }

        TextView txtstore= rowView.findViewById(R.id.txtInfoStore);
        txtstore.setText(smallPrice.ResellerName);

        TextView txtsoffer= rowView.findViewById(R.id.txtInfoAdresse);

        String ad = smallPrice.Street;
        txtsoffer.setText(ad);

        TextView txtsrepub= rowView.findViewById(R.id.txtInfoOrt);
        String c =smallPrice.Zip + " " + smallPrice.City;
        txtsrepub.setText(c);

        final Button bt = (Button) rowView.findViewById(R.id.btStore);
        // More than one price shows the count, as in "(3 Angebote)"; one or zero shows "(Zum
        // Markt)".
        bt.setText(smallPrice.PriceCount > 1 ? "\n(" + smallPrice.PriceCount + " Angebote)" :
                "\n(Zum Markt)");
        // The negative top padding pulls the label up against the leading newline.
        bt.setPadding(0, -30,0,0);
        bt.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // The store screen opens first and then the dialog closes.
                onClickOpenStore(smallPrice);
                listDialog.dismiss();
            }
        });

        LinearLayout li = (LinearLayout) rowView.findViewById(R.id.LLayoutClose);
        // This close area is optional in the layout, so it is wired only when it exists.
        if (li != null){
            li.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    try{
                        listDialog.dismiss();
                    }catch (Exception e){
                        Log.e("MapsActivity", "showInfoWindows/LLayoutClose onClick" + e.getMessage());
                    }
                }
            });
        }

        final ImageView imgbtn = (ImageView) rowView.findViewById(R.id.imgCloseMapMarkerInfo);
        imgbtn.setClickable(true);
        imgbtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    listDialog.dismiss();
                }catch (Exception e){
                    Log.e("MapsActivity", "showInfoWindows/ImageView onClick " + e.getMessage());
                }
            }
        });
        // Places the dialog 100 pixels from the left and 160 from the top, not at the marker.
        WindowManager.LayoutParams wmlp = listDialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.x = 100;   //x position
        wmlp.y = 160;   //y position

        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
        // The title feature must be removed before setContentView, or the platform rejects the
        // request.
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(rowView);
        listDialog.show();
    }


    /**
     * Open the quick Store
     */
    private void onClickOpenStore(SmallPrice smallPrice){
        try{
            Intent intent = new Intent(this, StoreActivity.class);
            intent.putExtra("isFirstStart", true);
            // The SmallPrice is converted into the quick-store object that StoreActivity reads
            // under "quick_store_obj".
            intent.putExtra("quick_store_obj", TransformObjectHelper.smallPriceToQuickStore(smallPrice));
            startActivity(intent);
        }catch (Exception e){
            Log.e("TopPageAp/onBindViewH_1", e.getMessage());
        }
    }

    /**
     * Get Bitmap from URL with Glide and keep it for the marker
     * @param src
     * @param mSmallPrice
     */
    public void getBitmapFromURL(String src, final SmallPrice mSmallPrice) {

        // Glide uses the application context, so the loads do not follow this activity's
        // lifecycle. submit() starts the load without a view target, and only the listener handles
        // the result.
        Glide
                .with(getApplicationContext())
                .asBitmap()
                .load(src)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Handle the error
                        synchronized (mBitmapMapTemp) {
                            mFinishedLoads = mFinishedLoads + 1;
                        }
                        Log.e("MapsActivity","onLoadFailed Count: " + mFinishedLoads);
                        // Returning false lets Glide continue its normal failure handling after
                        // the count.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The bitmap is stored before the counter rises, so once finished reaches
                        // mIconCount every loaded bitmap is already in the map.
                        mBitmapMapTemp.put(mSmallPrice, resource);
                        synchronized (mBitmapMapTemp) {
                            mFinishedLoads = mFinishedLoads + 1;
                        }
                        Log.e("MapsActivity","Bitmap Count: " + mFinishedLoads);
                        return false;
                    }
                })
                .submit();
    }

    /**
     *
     * @param progressState
     */
    private void setProgressBar(int progressState) {
        // The view is looked up once and cached; if the layout lacks it, calls do nothing.
        if (mProgressBar == null) {
            mProgressBar = findViewById(R.id.mapProgressBar);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(progressState);
        }
    }

    /**
     * Cancels the running download, if any.
     */
    public void cancelDownload() {
        if (mHttpsService != null) {
            // The field keeps the latest request, so only that one is cancelled. A null field
            // means no request has started yet.
            mHttpsService.cancel(true);
        }
    }


}
