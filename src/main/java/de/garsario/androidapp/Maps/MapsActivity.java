/*
 * Shows stores around the user's location on a Google map, each with a server-drawn icon marker.
 * Once the map is ready, it fetches a store list over HTTPS and moves apart stores that share a
 * coordinate. It then keeps one entry per marker key and asks Glide for one icon bitmap per entry.
 * Glide callbacks fill mBitmapMapTemp and bump mFinishedLoads, while a Handler polls every 500 ms
 * until all loads have finished. Then the store markers, a user-location marker, a camera zoom
 * and, 800 ms later, a perimeter circle are drawn. Tapping a store marker's info window opens a
 * dialog that can launch StoreActivity.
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
import android.view.LayoutInflater;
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
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.StoreActivity;
import de.garsario.androidapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady; drawMarkerOnMap, addCircle and the info window adapter all read this
     * field, so none of them may run before the map callback.
     */
    private GoogleMap mMap;
    private String mResolution = null;
    /**
     * Looked up lazily by setProgressBar on first use.
     */
    private ProgressBar mProgressBar = null;
    /**
     * The callback and service of the current map request; cancelDownload uses mHttpsService to
     * cancel a previous request before a new one starts.
     */
    private DownloadCallback mCallback;
    private HttpsService mHttpsService;
    /**
     * This counts finished bitmap loads, both successes and failures. It is used for logging and
     * to tell when every requested bitmap has finished loading.
     */
    private int mFinishedLoads = 0;

    /**
     * This is the number of bitmap loads requested in getBitmapFromServer.
     */
    private int mExpectedCount = 0;

    // Glide calls onResourceReady on its worker threads, several at once
    private Map<SmallPrice, Bitmap> mBitmapMapTemp = Collections.synchronizedMap(new HashMap<>());
    /**
     * Filled by drawMarkerOnMap with the marker id of each drawn store; the info window adapter
     * searches it by value to find the store behind a tapped marker.
     */
    private Map<SmallPrice, String> mMarkerMap = new HashMap<>();

    /**
     * Bitmap count seen at the last poll that found progress, and the number of polls since then
     * without change (mRepeatCount), capped by REPEAT in checkMapIsFinished.
     */
    private int mArraySize = 0;
    private int REPEAT = 4;

    private int mRepeatCount = 0;

    /**
     * getMapAsync later calls onMapReady on this activity, which starts all loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        PiwikClass.Screen(getApplication(), "Karte", "Karte");
    }

    /**
     * Stores the map, shows the progress bar and starts the server request before the info window
     * adapter is set; no markers exist until every bitmap load has finished, so the adapter is
     * always in place before a marker can be tapped.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setProgressBar(View.VISIBLE);
        getMapsData(googleMap);

        // Both adapter methods return null, so the map shows its default info window, and
        // getInfoContents opens the custom store dialog as a side effect. The user-location marker
        // has no entry in mMarkerMap, so tapping it shows only its title.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                if(mMarkerMap.size() > 0) {
                    for(SmallPrice smallPrice: mMarkerMap.keySet()) {
                        String id = mMarkerMap.get(smallPrice);
                        if (id!= null && id.equals(marker.getId())){
                            showInfoWindows(smallPrice);
                        }
                    }
                }
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
    }

    /**
     * The parameter shadows the mMap field; the store list is passed on to
     * prepareDataForMapFirstStep only when parsing succeeds.
     */
    private void getMapsData(GoogleMap mMap){

        Toast.makeText(MapsActivity.this,getResources().getString(R.string.load_data) , Toast.LENGTH_SHORT).show();
        getMapsDataFromServer(new ICallBackAll<ArrayList<SmallPrice>>() {
            @Override
            public void callback(ArrayList<SmallPrice> product) {
                prepareDataForMapFirstStep(product, mMap);
            }
        });

    }

    /**
     * Builds a GET request to the "Map" endpoint with the user's coordinates and a perimeter of
     * the distance times 1000, so a distance of 5 is sent as 5000.
     */
    private HttpsServiceParameter serviceParam() {
        HttpsServiceParameter Param = new HttpsServiceParameter();
        // Post Request
        Param.PostRequestMethod = false;
        // Url
        Param.Url = AppObject.MAIN_API_URL() + "Map";

        // Params
        Param.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        Param.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        Param.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);

        Param.SetAuthentifizierungsParam(Helper.IsUserAutentificad(this), AppObject.Instance());

        return Param;
    }

    /**
     * Cancels any running request first, then parses the JSON body into a SmallPrice list. On a
     * parse exception it only logs, callBackAll is not called, and the progress bar stays visible.
     */
    private void getMapsDataFromServer(final ICallBackAll<ArrayList<SmallPrice>> callBackAll) {
        cancelDownload();
        mCallback = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                try {
                    ArrayList<SmallPrice> map = new GsonRequest<SmallPrice>(MapsActivity.this).
                            GetGsonListRequest(result,  new SmallPrice(),
                                    new TypeToken<ArrayList<SmallPrice>>() {
                                    }.getType());
                    callBackAll.callback(map);
                } catch (Exception e) {
                    Log.e("ProdCategStoreFragment", "getPromotionsFromServer(): " + e.getMessage());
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
        mHttpsService = new HttpsService(MapsActivity.this, mCallback, true);
        mHttpsService.execute(serviceParam());
    }

    /**
     * Moves stores that share a coordinate apart and reduces the list to one store per marker key.
     * The local map test maps a "lat_long" string to the offset already used there. Example: the
     * first store at 50.1_8.2 stores 0.0. A second store there gets 0.0002 from moveIconPosition,
     * moves to 50.1002_8.2002 and records 0.0002. A third store skips that taken key and moves by
     * 0.0004.
     */
    private void prepareDataForMapFirstStep(ArrayList<SmallPrice> smallPriceMapList, GoogleMap mMap) {
        Toast.makeText(MapsActivity.this,getResources().getString(R.string.load_data) , Toast.LENGTH_SHORT).show();
        int listCount = smallPriceMapList.size();
        Map<String, SmallPrice> markerMap = new HashMap<>();
        Map<String, Double> test = new HashMap<>();
        // Start offset passed to moveIconPosition; it stays 0.0, and the search goes up from there
        // each time.
        Double newLat = 0.0;
        Double newLong = newLat;

        try {
            for (SmallPrice smallPriceMap : smallPriceMapList) {
                String iconPosition = smallPriceMap.Latitude + "_" + smallPriceMap.Longitude;
                if (!test.containsKey(iconPosition)) {
                    test.put(iconPosition, newLat);
                } else {
                    // Shift stores sharing the same position so their markers don't overlap
                    Double newPosition = moveIconPosition(smallPriceMap, test, newLat);
                    Double newPositionValue = test.get(iconPosition) + newPosition;
                    smallPriceMap.Latitude = smallPriceMap.Latitude + newPosition;
                    smallPriceMap.Longitude = smallPriceMap.Longitude + newPosition;
                    iconPosition = smallPriceMap.Latitude + "_" + smallPriceMap.Longitude;
                    test.remove(iconPosition);
                    test.put(iconPosition, newPositionValue);
                }

                // Stores are grouped by icon name. The favorite flag and price count are added to
                // the key only when either one is set, and the (shifted) position always, so stores
                // of one chain at different places each keep their marker. Only the first store
                // for each key is kept, and each kept entry leads to one bitmap request.
                String key = smallPriceMap.IconName;
                if (smallPriceMap.IsStoreFavorite || smallPriceMap.PriceCount > 0)
                    key = smallPriceMap.IconName + "_" + smallPriceMap.IsStoreFavorite + "_" + smallPriceMap.PriceCount;
                // Example keys: IconName X, not a favorite and 0 prices, gives X_50.1_8.2; a
                // favorite with 3 prices gives X_true_3_50.1_8.2.
                key = key + "_" + iconPosition;
                if (!markerMap.containsKey(key)) {
                    markerMap.put(key, smallPriceMap);
                }
            }
            test.clear();
            getBitmapFromServer(markerMap, mMap);
        } catch (Exception ex) {
            setProgressBar(View.GONE);
            Log.e("MapsActivity", "prepareDataForMapFirstStep(): " + ex.getMessage());
        }
    }

    /**
     * Picks an icon size from the device resolution string: 64 by default, up to 380. A density of
     * 420 from Helper.getDensity overrides this to 150 in both directions. mExpectedCount is set
     * and polling starts before any load is requested. With an empty markerMap, the first poll
     * after 500 ms draws only the user-location marker.
     */
    private void getBitmapFromServer(Map<String, SmallPrice> markerMap, GoogleMap mMap) {
        mResolution = Helper.getDeviceResolution(MapsActivity.this);
        int maxwidth = 64;
        int maxheight = 64;

        if (mResolution == "XHDPI" || mResolution == "DENSITY_360") {
            maxwidth = 100;
            maxheight = 100;
        }
        if (mResolution == "XXHDPI") {
            maxwidth = 150;
            maxheight = 150;
        }
        if (mResolution == "XXXHDPI") {
            maxwidth = 200;
            maxheight = 200;
        }
        if (mResolution == "FHD+") {
            maxwidth = 350;
            maxheight = 350;
        }
        if (mResolution == "FHD++") {
            maxwidth = 380;
            maxheight = 380;
        }
        if (Helper.getDensity(MapsActivity.this) == 420) {
            maxwidth = 150;
            maxheight = 150;
        } else {
            maxheight = maxwidth;
        }
        mExpectedCount = markerMap.size();
        checkMapIsFinished();
        for (Map.Entry<String, SmallPrice> marke : markerMap.entrySet()) {
            String all = "marker?markername=%1$s&type=%2$s&maxwidth=%3$s&maxheight=%4$s&fill=%5$s";
            // Example request path:
            // marker?markername=X&type=0&maxwidth=100&maxheight=100&fill=false, appended to
            // AppObject.MAIN_PIC_ADRESS_1.
            all = String.format(all, marke.getValue().IconName, 0, maxwidth, maxheight, false);
            getBitmapFromURL(AppObject.MAIN_PIC_ADRESS_1 + all, marke.getValue());

        }
    }

    /**
     * submit() starts the load without a view target; results arrive only through the listener.
     * Both callbacks return false, so Glide goes on with its normal handling.
     */
    public void getBitmapFromURL(String src, final SmallPrice mSmallPrice) {
        Glide.with(getApplicationContext()).asBitmap().load(src).
                listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        // mFinishedLoads counts every finished load, whether it succeeded or failed. A
                        // failed load adds nothing to mBitmapMapTemp, so that entry gets no
                        // marker.
                        synchronized (mBitmapMapTemp) {
                            // Collections.synchronizedMap locks on the map object itself, so this
                            // block shares the lock that the map's own methods use.
                            mFinishedLoads++;
                        }
                        Log.e("MapsActivity", "onLoadFailed Count: " + mFinishedLoads);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        // The bitmap is stored before the counter is raised, so a poll that sees
                        // the full count finds every successful bitmap already in the map.
                        mBitmapMapTemp.put(mSmallPrice, bitmap);
                        synchronized (mBitmapMapTemp) {
                            mFinishedLoads++;
                        }
                        Log.e("MapsActivity", "Bitmap Count: " + mFinishedLoads);

                        return false;
                    }


                }).submit();
    }

    // Polls until every requested bitmap load has finished, then draws the markers
    private void checkMapIsFinished() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The markers are drawn only after every requested load has finished,
                    // successfully or not. If every load fails, an empty set is drawn.
                    int finished;
                    synchronized (mBitmapMapTemp) {
                        finished = mFinishedLoads;
                    }
                    if(finished >= mExpectedCount) {
                        drawMarkerOnMap();
                    } else if (mBitmapMapTemp.size() == mArraySize && mRepeatCount < REPEAT) {
                        mRepeatCount++;
                        checkMapIsFinished();
                    } else {
                        mArraySize = mBitmapMapTemp.size();
                        checkMapIsFinished();
                        mRepeatCount = 0;
                    }
                }
            }, 500);
        } catch (Exception ex) {
            Log.e("MapsActivity", "checkMapIsFinished() " + ex.getMessage());
        }
    }

    /**
     * Runs once all loads have finished, so no Glide callback writes to mBitmapMapTemp during the
     * loop. Each store marker id is recorded for the info window adapter. Then the user-location
     * marker opens its window, the camera moves, and the circle is queued.
     */
    private void drawMarkerOnMap(){
        Log.e("MapsActivity", "drawMarkerOnMap() ");
        for(Map.Entry<SmallPrice, Bitmap> mapDrawer : mBitmapMapTemp.entrySet()){
            LatLng mMarkerPos = new LatLng(mapDrawer.getKey().Latitude, mapDrawer.getKey().Longitude);
            Marker marker = mMap.addMarker(new MarkerOptions().position(mMarkerPos).icon(BitmapDescriptorFactory.fromBitmap(mapDrawer.getValue())));
            mMarkerMap.put(mapDrawer.getKey(),marker.getId());
        }
        // Title of the form "<City> <marker count> <stores text> / <Distance> km"; the count
        // covers only stores whose bitmap loaded.
        String currentLocation = AppObject.Instance().getUserLocationObj().City + " " + mMarkerMap.size() + " "+getResources().getString(R.string.page_stores)+" / " + AppObject.Instance().getUserLocationObj().Distance + " km";
        mMap.addMarker(new MarkerOptions().position(new LatLng(AppObject.Instance().getLatitude(),AppObject.Instance().getLongitude())).title(currentLocation)).showInfoWindow();
        LatLng latLng = new LatLng(AppObject.Instance().getLatitude(),AppObject.Instance().getLongitude());
        zoomToCurrentLocation(latLng, mMap);
        addCircleDelay(latLng);
    }

    /**
     * Draws the circle 800 ms after the camera starts moving; addCircle also hides the progress
     * bar, which ends the loading sequence.
     */
    private void addCircleDelay(final LatLng latLng){
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addCircle(latLng,AppObject.Instance().getDistance());
                }
            }, 800);
        }catch (Exception ex){
            Log.e("MapsActivity", "addCircleDelay(): " + ex.getMessage());
        }
    }

    // Draws a circle of the given radius (km) around the location; 6371 is the earth radius in km
    private void addCircle(LatLng latLng, double distance) {
        // Angular radius in radians: a distance of 5 gives 5 / 6371 ≈ 0.000785.
        double KucukDaireCapi = distance / 6371;
        try {
            double CemberAcisi = KucukDaireCapi;
            double lat1 = latLng.latitude;
            double location2_lat = Math.toRadians(lat1);
            double lon1_lon = latLng.longitude;
            double location2_lon = Math.toRadians(lon1_lon);
            PolylineOptions polylineOptions = new PolylineOptions();
            // For each bearing from 0 to 360 degrees, the spherical destination-point formula
            // gives the point at that angular distance from the centre. The 361 points end where
            // they started, so the polyline closes into a ring.
            for (int i = 0; i <= 360; i++) {
                double location1_lat = Math.toRadians(i);

                double lat1_D = Math.asin(Math.sin(location2_lat) * Math.cos(CemberAcisi) + Math.cos(location2_lat) * Math.sin(CemberAcisi) * Math.cos(location1_lat));

                double lon1_D = location2_lon + Math.atan2(Math.sin(location1_lat) * Math.sin(CemberAcisi) * Math.cos(location2_lat), Math.cos(CemberAcisi) - Math.sin(location2_lat) * Math.sin(lat1_D));

                polylineOptions.add(new LatLng(Math.toDegrees(lat1_D), Math.toDegrees(lon1_D)));

            }

            // The progress bar is hidden on both the success and the failure path.
            mMap.addPolyline(polylineOptions.color(Color.BLUE).width(4));
            setProgressBar(View.GONE);
        } catch (Exception ex) {
            setProgressBar(View.GONE);
            Log.e("MapsActivity", "addCircle(): " + ex.getMessage());
        }
    }

    /**
     * Builds a dialog with the store's name, street, and zip plus city, and a button that opens
     * the store. The try block only makes the root background transparent and logs if that view or
     * background is missing.
     */
    private void showInfoWindows(final SmallPrice smallPrice) {
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View mView = inflater.inflate(R.layout.map_info_windows_v2, null);
        try {
            FrameLayout FL_Hindergrund = (FrameLayout) mView.findViewById(R.id.DialogSuperMain);
            FL_Hindergrund.getBackground().setAlpha(1);
            FL_Hindergrund.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            Log.e("MapsActivity", "showInfoWindows" + e.getMessage());
        }

        TextView txtInfoStore = (TextView) mView.findViewById(R.id.txtInfoStore);
        TextView txtInfoAdresse = (TextView) mView.findViewById(R.id.txtInfoAdresse);
        TextView txtInfoOrt = (TextView) mView.findViewById(R.id.txtInfoOrt);

        txtInfoStore.setText(smallPrice.ResellerName);

        String fLocName = smallPrice.Street;
        txtInfoAdresse.setText(fLocName);

        String strPLZOrt = smallPrice.Zip + " " + smallPrice.City;
        txtInfoOrt.setText(strPLZOrt);
        Button btStore = (Button) mView.findViewById(R.id.btStore);

        String btBezeichnung = "\n(" + getResources().getString(R.string.button_map_markt) + ")";
        // With more than one price, the label shows the count and the products text, such as "\n(3
        // <products>)"; otherwise it shows the generic market label.
        if (smallPrice.PriceCount > 1)
            btBezeichnung = "\n(" + smallPrice.PriceCount + " " + getResources().getString(R.string.page_products) + ")";

        btStore.setText(btBezeichnung);
        btStore.setPadding(0, -30, 0, 0);

        btStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOpenStore(smallPrice);
                dialog.dismiss();
            }
        });

        //Close button click event
        LinearLayout LL_Close = (LinearLayout) mView.findViewById(R.id.LLayoutClose);
        // The close layout is optional in the inflated view, so it is null-checked; the close
        // image below is not.
        if (LL_Close != null)
            LL_Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        Log.e("MapsActivity", "showInfoWindows/LLayoutClose onClick" + ex.getMessage());
                    }
                }
            });

        ImageView close_view = (ImageView) mView.findViewById(R.id.imgCloseMapMarkerInfo);
        close_view.setClickable(true);

        //Close button click event
        close_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    Log.e("MapsActivity", "showInfoWindows/ImageView onClick "+ ex.getMessage());
                }
            }
        });

        // With LEFT|TOP gravity, x and y place the dialog 100 and 160 pixels from the top-left
        // corner.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.LEFT | Gravity.TOP;
        wmlp.x = 100;   //x position
        wmlp.y = 160;   //y position

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation;
        // requestWindowFeature must come before setContentView, or Android throws once the content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);
        dialog.show();
    }

    /**
     * Opens StoreActivity for the tapped store, passing it converted by TransformObjectHelper
     * together with the isFirstStart flag.
     */
    private void onClickOpenStore(SmallPrice smallPrice) {
        try {
            Intent intent = new Intent(MapsActivity.this, StoreActivity.class);
            intent.putExtra("isFirstStart", true);
            intent.putExtra("quick_store_obj", TransformObjectHelper.smallPriceToQuickStore(smallPrice));
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("TopPageAp/onBindViewH_1", ex.getMessage());
        }
    }

    /**
     * Jumps to zoom 15, then starts two animations. Starting a new camera animation stops the one
     * already running, so the 2-second zoom to level 11 decides the final view. Exceptions are
     * dropped silently.
     */
    private void zoomToCurrentLocation(LatLng currentlocation, GoogleMap mMap) {
        try {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentlocation, 15));
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
            mMap.animateCamera(CameraUpdateFactory.zoomTo(11), 2000, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Raises the offset in steps of 0.0002 until lat+offset_long+offset is not yet a key in test,
     * recursing once per taken slot. The offset is a boxed Double, so += makes a new value and the
     * caller's argument is left unchanged.
     */
    private Double moveIconPosition(SmallPrice smallPriceMap, Map<String, Double> test, Double newDistance) {
        newDistance += 0.0002;
        String key = smallPriceMap.Latitude + newDistance + "_" + (smallPriceMap.Longitude + newDistance);
        if (test.containsKey(key)) {
            return moveIconPosition(smallPriceMap, test, newDistance);
        }
        return newDistance;
    }

    /**
     * Finds the progress bar on first use and skips it quietly if the layout has none.
     */
    private void setProgressBar(int visibility){
        if(mProgressBar == null)
            mProgressBar = (ProgressBar) findViewById(R.id.mapProgressBar);
        if (mProgressBar != null)
            mProgressBar.setVisibility(visibility);
    }

    //region DOWNLOAD CANCEL

    public void cancelDownload() {
        // Called before each new map request, so only the latest request can deliver data.
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }
    //endregion

}
