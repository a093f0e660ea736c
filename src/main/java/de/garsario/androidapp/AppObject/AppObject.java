/*
 * Keeps one process-wide AppObject that holds the session's email, password and token, the device
 * UUID, and the user's location and search distance, next to static constants for stored-file
 * names, image sizes and server base addresses. Getters fill values lazily: email and token come
 * from SaveData files when nothing is held in memory, the UUID is computed once, and the latitude,
 * longitude and distance getters fall back to UserLocation defaults when unset. getEmail also
 * loads the stored location whenever the email is the default one. The API base getters choose an
 * address by the device's SDK level.
 */
package de.garsario.androidapp.AppObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.BaseActivity;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.User.UserHomeAdress;
import de.garsario.androidapp.Model.UserLocation;
import de.garsario.androidapp.Registration.DeviceUuidFactory;
import de.garsario.androidapp.SaveData.SaveData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

public class AppObject {
    /**
     * Fallback password that getPwDecoded uses when no password has been set.
     */
    private static String MY_PASSWORD = "YOUR_ANONYMOUS_PASSWORD";
    public static String DEFAULT_EMAIL = "anonymous@marketapp.example";
    public static String DEFAULT_TOKEN_FALSCH;

    /**
     * SaveData file names: getEmail reads the email file and getToken reads the token from the
     * second one.
     */
    public static String FILE_NAME_USER_EMAIL = "iwuezo_qiuw324234oiu2Em.txt";
    public static String FILE_NAME_USER_ENCRYPT_PASSWORT = "iwuezo_qiuw324234oiu2.txt";

    public static int IMAGE_HEIGHT_EDGE = 135;
    public static int IMAGE_WIDTH_EDGE = 135;

    public static int GALLERY_HEIGHT = 640;
    public static int GALLERY_WIDTH = 480;
    public static int GALLERY_ZOOM_HEIGHT = 1280;
    public static int GALLERY_ZOOM_WIDTH = 960;

    /**
     * Created lazily by Instance and then shared by every caller.
     */
    private static AppObject instance = null;
    /**
     * Static and overwritten on every getToken call, so it holds the activity from the most recent
     * call.
     */
    static private Activity mActivity = null;

    public static String MAIN_PIC_ADRESS_1= "https://wwwimg.marketapp.example/file/";
    public static String MAIN_PIC_ADRESS_2= "https://wwwimg2.marketapp.example/file/";
    public static String MAIN_PIC_ADRESS_3= "https://wwwimg3.marketapp.example/file/";

    public static String PASSWORD_FORGOT_WEB = "https://www.marketapp.example/Account/PasswordForgot";
    /**
     * The plain-http bases are returned only below Lollipop; from Lollipop on, MAIN_API_URL() and
     * GEO_API_URL() return the https bases.
     */
    private static String _MAIN_API_URL = "http://app.marketapp.example/api/";
    private static String _GEO_API_URL = "http://app.marketapp.example/geo/";
    private static String MAIN_API_URL = "https://app.marketapp.example/api/";
    private static String GEO_API_URL = "https://app.marketapp.example/geo/";

    private String email = null;
    private String password = "";
    private String token = "";
    private UserHomeAdress mUserHomeAdress = null;
    private UserLocation mUserLocation = new UserLocation();
    private UUID UUID = null;
    /**
     * A value of 0 means unset, and the getters then return the UserLocation defaults.
     */
    private double lat = 0;
    private double lng = 0;
    private int distance = 0;
    public static boolean developer = false;

    public float bmHeight= 0;
    public float bmWidth= 0;
    public Matrix matrix = new Matrix();

    private AppObject() {}

    public static AppObject Instance() {
        if (instance == null) {
            instance = new AppObject();
        }
        return instance;
    }


    /**
     * Copies each field into the held UserLocation instead of keeping the caller's object. A
     * non-numeric Latitude makes parseDouble throw after Distance and Latitude have already been
     * copied, leaving a partial update.
     */
    public void setUserLocationObj(UserLocation location) {
        mUserLocation.Distance = location.Distance;   distance=location.Distance;
        mUserLocation.Latitude = location.Latitude;   lat= Double.parseDouble(location.Latitude);
        mUserLocation.Longitude = location.Longitude; lng= Double.parseDouble(location.Longitude);
        mUserLocation.Street = location.Street;
        mUserLocation.PostalCode = location.PostalCode;
        mUserLocation.City = location.City;
        mUserLocation.Country = location.Country;
        mUserLocation.State = location.State;
    }


    /**
     * A null or unparseable string sets the distance to 10, for example "abc" gives 10 and "25"
     * gives 25.
     */
    public void setDistance(String strDistance) {
        int tempdis = 10;
        try{
            tempdis = Integer.parseInt(strDistance);
        }catch (Exception sdf){}
        this.distance = tempdis;
        mUserLocation.Distance = tempdis;
    }

    /**
     * Zero or a negative distance falls back to the UserLocation default.
     */
    public int getDistance() {
        if (distance > 0) {
            return distance;
        } else {
            return mUserLocation.defaultDistance;
        }
    }

    /**
     * A held email that is not empty and not the literal "null" is returned at once, and if it is
     * the default email the stored location is reloaded on each call. Otherwise the email is read
     * from its file; an empty read or any exception leaves DEFAULT_EMAIL.
     */
    public String getEmail(Activity activity) {
        if(email!=null && !email.equals("null") && !email.equals("")) {
            if(email.equals(DEFAULT_EMAIL))
                setLocationData(activity);
            return email;
        } else  {
            try {
                if (email==null || email.equals("") || token.equals("") || email.equals("null")) {
                    if (activity != null)
                        email = SaveData.GetInstance(activity.getApplicationContext()).Read(FILE_NAME_USER_EMAIL, activity.getApplicationContext());
                    else
                        email = SaveData.GetInstance(activity.getApplicationContext()).Read(FILE_NAME_USER_EMAIL);
                    if (email.equals(""))
                        email = DEFAULT_EMAIL;
                }
            } catch (Exception gdf) {
                email = DEFAULT_EMAIL;
            }
        }
        return email;
    }

    /**
     * The token is read from its file only while it is null, empty or "null"; a failed read sets
     * it to empty, so the next call tries the file again.
     */
    public String getToken(Activity activity) {
        mActivity = activity;
        if(token == null || token.equals("null") || token.equals(""))
        {
            try {
                if (activity != null)
                    token = SaveData.GetInstance(mActivity.getApplicationContext()).Read(FILE_NAME_USER_ENCRYPT_PASSWORT, activity.getApplicationContext());
                else
                    token = SaveData.GetInstance(mActivity.getApplicationContext()).Read(FILE_NAME_USER_ENCRYPT_PASSWORT);
            } catch (Exception gdf) {
                token = "";
            }}
        return token;
    }

    /**
     * An empty password is replaced by the built-in fallback, and the result is URL-decoded as
     * UTF-8, for example "a%20b" or "a+b" becomes "a b".
     */
    public String getPwDecoded() {
        String password = this.password ;
        if(password.equals(""))
            password = MY_PASSWORD;
        try{
            password = URLDecoder.decode(password , "UTF-8");
        }catch (UnsupportedEncodingException jug){}
        return password;
    }

    /**
     * A password that was set is returned as stored, without decoding; only the fallback comes
     * back decoded.
     */
    public String getPw() {
        return password.equals("")?getPwDecoded():password;
    }

    public UUID getUUID(Activity activity) {
        return getUUID(activity.getApplicationContext());
    }
    /**
     * Computed once from DeviceUuidFactory and cached, so later calls return the same UUID
     * whatever context they pass.
     */
    public UUID getUUID(Context context) {
        if (UUID == null) {
            UUID = new DeviceUuidFactory(context).getDeviceUuid();
            UUID.toString();
        }
        return UUID;
    }


    public void setHeimadresse(UserHomeAdress obj) {
        this.mUserHomeAdress = obj;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPw(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Keeps the numeric and string forms in step, so getLatitude can parse the string back.
     */
    public void setLatitude(double latitude) {
        lat = latitude;
        mUserLocation.Latitude = ""+latitude;
    }

    /**
     * 0 gives the default and a positive value is returned directly; a negative value such as
     * -33.9 falls through and is parsed from the string form, giving -33.9 again unless that
     * string is empty.
     */
    public double getLatitude() {
        if(lat == 0)
            return mUserLocation.defaultLat;
        else if(lat > 0)
            return lat;
        if(!mUserLocation.Latitude.equals(""))
            return Double.parseDouble(mUserLocation.Latitude);
        else
            return mUserLocation.defaultLat;
    }

    public void setLongitude(double longitude) {
        lng = longitude;
        mUserLocation.Longitude = ""+longitude;
    }

    public double getLongitude() {
        if(lng == 0)
            return mUserLocation.defaultLng;
        else if(lng > 0)
            return lng;

        if(!mUserLocation.Longitude.equals(""))
            return Double.parseDouble(mUserLocation.Longitude);
        else
            return mUserLocation.defaultLng;
    }


    public String getAppVersion(Activity activity) {
        return getAppVersion(activity.getApplicationContext());
    }

    /**
     * Returns an empty string if the package info lookup fails.
     */
    public String getAppVersion(Context context) {
        String myVersionName = "";
        try {
            myVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ges) {};
        return myVersionName;
    }

    /**
     * Parses the JSON stored in LOCATION_FILE into a UserLocation and copies it in; an empty file,
     * a null parse result or any exception leaves the held location as it was.
     */
    public void setLocationData(Activity activity) {
        try{
            String userLocation = "";
            userLocation = SaveData.GetInstance(activity.getApplicationContext()).Read(BaseActivity.LOCATION_FILE, activity.getApplicationContext());
            if(!userLocation.equals("")) {
                UserLocation locaOrte = new GsonRequest<UserLocation>(activity).GetGsonObjRequest(userLocation, new UserLocation(), (new TypeToken<UserLocation>(){}).getType());
                if(locaOrte != null) {
                    setUserLocationObj(locaOrte);
                }
            }
        }catch (Exception tgwe){tgwe.getMessage();}
    }


    /**
     * Returns the https geo base from Lollipop on and the http one below it.
     */
    public static String GEO_API_URL(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return GEO_API_URL;
        } else {
            return _GEO_API_URL;
        }
    }

    public UserHomeAdress getHeimadresse() {
        return mUserHomeAdress;
    }

    public static String MAIN_API_URL() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return MAIN_API_URL;
        } else {
            return _MAIN_API_URL;
        }
    }

    public UserLocation getUserLocationObj(){ return mUserLocation; }
}
