/*
 * Looks up place data from a geo API by coordinates, postal code or city name, and a user's stored
 * home address from the main API. Each lookup fills an HttpsServiceParameter with a GET or POST
 * URL and query values, builds an anonymous DownloadCallback, and hands both to a new
 * HttpsService. Results therefore arrive later through the caller's callback, not as return
 * values. Each lookup asks earlier work to stop through cancelDownload before executing. Parsed
 * JSON becomes UserLocation objects whose numeric fields are stored as text.
 */
package de.garsario.androidapp.Location;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.ICallBackString;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.User.UserHomeAdress;
import de.garsario.androidapp.Model.UserLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationInfoService {

    /**
     * Keeps the message of the last exception caught during setup or parsing; most catch blocks
     * here overwrite it instead of rethrowing.
     */
    private String error = "";
    /**
     * Task for the latest geo lookup of this instance; replaced on each call and cancelled by
     * cancelDownload.
     */
    private HttpsService mHttpsService;

    /**
     * Static, so this callback and the task below are shared by all instances; a lookup started on
     * any instance cancels a home-location request started on another.
     */
    private static DownloadCallback mCallbackCheck;
    private static HttpsService mHttpsServiceCheck;

    /**
     * Returns the raw response text of the nearby-city query to the caller unparsed. If building
     * or starting the request throws, the caller gets an empty string at once; a failure inside
     * the callback only sets error.
     */
    public void getCityInfoByGeokoordinaten(final Activity mActivity, double latitude, double longitude, final ICallBackString mICallBackString) {

        try {
            // Called first so older work is asked to stop before a new task replaces
            // mHttpsService.
            cancelDownload();
            // Set on the class, not on the instance below, so every HttpsServiceParameter sees
            // this activity until the next call overwrites it.
            HttpsServiceParameter.activity = mActivity;
            HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
            httpsServiceParameter.PostRequestMethod = false;
            httpsServiceParameter.Url = AppObject.GEO_API_URL() + "GetNearbyCity";
            httpsServiceParameter.ParameterList.put("latitude", latitude);
            httpsServiceParameter.ParameterList.put("longitude", longitude);
            // Called only once the URL and parameter list are complete.
            Helper.getPath(httpsServiceParameter);

            DownloadCallback mCallback = new DownloadCallback() {

                @Override
                public void updateFromDownload(Object result) {
                    try {
                        // A String result passes through unchanged; a null result throws here and
                        // ends in the catch, so the caller is not called.
                        String jsonString = result.toString();
                        mICallBackString.CallBackLocation(jsonString);
                    } catch (Exception ex) {
                        error = ex.getMessage();
                    }
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                @Override
                public void finishDownloading() {
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    // Resolved from the application context on each call; the platform returns
                    // null here when no network is active.
                    ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    return networkInfo;

                }
            };

            // A new HttpsService is created per call; the callback captures mActivity and
            // mICallBackString, which is why those parameters are final.
            mHttpsService = new HttpsService(mActivity, mCallback);
            mHttpsService.execute(httpsServiceParameter);
        } catch (Exception ex) {
            error = ex.getMessage();
            mICallBackString.CallBackLocation("");
        }
    }


    /**
     * Same query as the string overload, but parses the body into a single-element list. An empty
     * body, a setup exception or a parse error leaves the caller without any callback.
     */
    public void getCityInfoByGeokoordinaten(final Activity mActivity, double latitude, double longitude, final ICallBackAll<ArrayList<UserLocation>> mICallBackAll) {

        try {
            cancelDownload();
            HttpsServiceParameter.activity = mActivity;
            HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
            httpsServiceParameter.PostRequestMethod = false;
            httpsServiceParameter.Url = AppObject.GEO_API_URL() + "GetNearbyCity";
            httpsServiceParameter.ParameterList.put("latitude", latitude);
            httpsServiceParameter.ParameterList.put("longitude", longitude);
            Helper.getPath(httpsServiceParameter);

            DownloadCallback mCallback = new DownloadCallback() {

                @Override
                public void updateFromDownload(Object result) {
                    try {

                        ArrayList<UserLocation> userLocationList = new ArrayList<UserLocation>();
                        String jsonString = result.toString();

                        // An empty response is skipped, so callback runs only when a city object
                        // came back.
                        if (!jsonString.equals("")) {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            UserLocation userLocation = new UserLocation();
                            // Numbers are read as doubles and stored as text, e.g. 52.52 becomes
                            // "52.52"; a missing key throws JSONException and the callback is
                            // skipped.
                            userLocation.Latitude = jsonObject.getDouble("Latitude") + "";
                            userLocation.Longitude = jsonObject.getDouble("Longitude") + "";
                            userLocation.City = jsonObject.getString("Name") + "";
                            userLocation.PostalCode = jsonObject.getString("PostalCode") + "";
                            userLocationList.add(userLocation);

                            mICallBackAll.callback(userLocationList);
                        }
                    } catch (Exception ex) {
                        error = ex.getMessage();
                    }
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                @Override
                public void finishDownloading() {
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    return networkInfo;

                }
            };

            mHttpsService = new HttpsService(mActivity, mCallback);
            mHttpsService.execute(httpsServiceParameter);
        } catch (Exception ex) {
            error = ex.getMessage();
        }
    }


    /**
     * Looks up one city by postal code; parsing and the silent failure paths match the coordinate
     * overload that returns a list.
     */
    public void GetCityInfoByZip(final Activity mActivity, String zip, final ICallBackAll<ArrayList<UserLocation>> mICallBackAll) {

        try {
            cancelDownload();
            HttpsServiceParameter.activity = mActivity;
            HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
            httpsServiceParameter.PostRequestMethod = false;
            httpsServiceParameter.Url = AppObject.GEO_API_URL() + "GetCityByPostalCode";
            // The zip is passed as given, with no format check here.
            httpsServiceParameter.ParameterList.put("postalCode", zip);
            Helper.getPath(httpsServiceParameter);

            DownloadCallback mCallback = new DownloadCallback() {

                @Override
                public void updateFromDownload(Object result) {
                    try {

                        ArrayList<UserLocation> userLocationList = new ArrayList<UserLocation>();
                        String jsonString = result.toString();

                        if (!jsonString.equals("")) {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            UserLocation userLocation = new UserLocation();
                            userLocation.Latitude = jsonObject.getDouble("Latitude") + "";
                            userLocation.Longitude = jsonObject.getDouble("Longitude") + "";
                            userLocation.City = jsonObject.getString("Name") + "";
                            userLocation.PostalCode = jsonObject.getString("PostalCode") + "";
                            userLocationList.add(userLocation);

                            mICallBackAll.callback(userLocationList);
                        }
                    } catch (Exception ex) {
                        error = ex.getMessage();
                    }
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                @Override
                public void finishDownloading() {
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    return networkInfo;

                }
            };

            mHttpsService = new HttpsService(mActivity, mCallback);
            mHttpsService.execute(httpsServiceParameter);
        } catch (Exception ex) {
            error = ex.getMessage();
        }
    }


    /**
     * Unlike the other lookups, this one may return several cities and calls back even when the
     * body is empty, handing over an empty list.
     */
    public void GetCityInfoByCityName(final Activity mActivity, String cityName, final ICallBackAll<ArrayList<UserLocation>> mICallBackAll) {

        try {
            cancelDownload();
            HttpsServiceParameter.activity = mActivity;
            HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
            httpsServiceParameter.PostRequestMethod = false;
            httpsServiceParameter.Url = AppObject.GEO_API_URL() + "GetCitiesByName";
            httpsServiceParameter.ParameterList.put("name", cityName);
            Helper.getPath(httpsServiceParameter);

            DownloadCallback mCallback = new DownloadCallback() {

                @Override
                public void updateFromDownload(Object result) {
                    try {

                        ArrayList<UserLocation> userLocationList = new ArrayList<UserLocation>();
                        String jsonString = result.toString();

                        // The presence of '[' anywhere in the body, even inside a string value,
                        // chooses the array branch.
                        if(jsonString.contains("[")){
                            //Mehre Einträge

                            jsonString = "{\"Data\":"+jsonString+"}";

                            // JSONObject only accepts text starting with an object, so the bare
                            // array was wrapped: [{...},{...}] becomes {"Data":[{...},{...}]} and
                            // getJSONArray then yields two entries.
                            JSONObject jsonObject = new JSONObject(jsonString);
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");

                            // Entries are added in response order; one malformed entry aborts the
                            // whole list, because the exception leaves the loop and skips the
                            // callback.
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject tempjsonObject = jsonArray.getJSONObject(i);
                                UserLocation userLocation = new UserLocation();
                                userLocation.Latitude = tempjsonObject.getDouble("Latitude") + "";
                                userLocation.Longitude = tempjsonObject.getDouble("Longitude") + "";
                                userLocation.City = tempjsonObject.getString("Name") + "";
                                userLocation.PostalCode = tempjsonObject.getString("PostalCode") + "";
                                userLocationList.add(userLocation);
                            }

                        }else if (!jsonString.equals("")) {
                            //Ein Eintrag
                            JSONObject jsonObject = new JSONObject(jsonString);
                            UserLocation userLocation = new UserLocation();
                            userLocation.Latitude = jsonObject.getDouble("Latitude") + "";
                            userLocation.Longitude = jsonObject.getDouble("Longitude") + "";
                            userLocation.City = jsonObject.getString("Name") + "";
                            userLocation.PostalCode = jsonObject.getString("PostalCode") + "";
                            userLocationList.add(userLocation);
                        }

                        // Reached after either branch and for an empty body, which delivers an
                        // empty list.
                        mICallBackAll.callback(userLocationList);

                    } catch (Exception ex) {
                        error = ex.getMessage();
                    }
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                @Override
                public void finishDownloading() {
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    return networkInfo;

                }
            };

            mHttpsService = new HttpsService(mActivity, mCallback);
            mHttpsService.execute(httpsServiceParameter);
        } catch (Exception ex) {
            error = ex.getMessage();
        }
    }


    /**
     * Posts the stored email, token and UUID to the main API and delivers the parsed home address.
     * Unlike the geo lookups there is no surrounding try, so an exception while building the
     * request reaches the caller.
     */
    public void GetUserHomeLocation(final Activity activity, final ICallBackAll<UserHomeAdress> mICallBackAll) {

        HttpsServiceParameter.activity = activity;
        HttpsServiceParameter httpsServiceParameter = new HttpsServiceParameter();
        httpsServiceParameter.PostRequestMethod =true;
        httpsServiceParameter.Url = AppObject.MAIN_API_URL() + "GetUserHomeLocation";

        // Values are read from the AppObject singleton with the activity, so the request carries
        // whatever is stored at the moment of the call.
        httpsServiceParameter.ParameterList.put("useremail", AppObject.Instance().getEmail(activity));
        httpsServiceParameter.ParameterList.put("pw", "");
        httpsServiceParameter.ParameterList.put("token", AppObject.Instance().getToken(activity));
        httpsServiceParameter.ParameterList.put("uuid", AppObject.Instance().getUUID(activity));

        // Only the endpoint URL is logged at error level, without the request parameters.
        Log.e("GetUserHomeLocation", "url:" + httpsServiceParameter.Url);

        // Cancelling here, after the request is built but before the static fields are replaced,
        // stops the previous home-location task and this instance's geo task.
        cancelDownload();
        mCallbackCheck = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                try {
                    GsonRequest gsonRequest = new GsonRequest(activity);
                    // The anonymous TypeToken subclass keeps the generic type at runtime so the
                    // Gson-based parser knows the target class.
                    UserHomeAdress userHomeAdress = (UserHomeAdress) gsonRequest.GetGsonObjRequest(result,new UserHomeAdress(),new TypeToken<UserHomeAdress>(){}.getType());
                    mICallBackAll.callback(userHomeAdress);
                } catch (Exception e) {
                    // Parsing failures still call back, with null, so callers must handle a null
                    // address.
                    mICallBackAll.callback(null);
                    Log.e("LocationInfoService", "GetUserHomeLocation: " + e.getMessage());
                }
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public void finishDownloading() {

            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }
        };

        // Stored statically so cancelDownload on any instance can reach it.
        mHttpsServiceCheck = new HttpsService(activity, mCallbackCheck, true);
        mHttpsServiceCheck.execute(httpsServiceParameter);
    }


    /**
     * Requests cancellation of both tasks with interruption allowed; both fields stay set
     * afterwards, so later calls cancel the same tasks again until new ones replace them.
     */
    public void cancelDownload() {

        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
        if (mHttpsServiceCheck != null) {
            mHttpsServiceCheck.cancel(true);
        }
    }
}
