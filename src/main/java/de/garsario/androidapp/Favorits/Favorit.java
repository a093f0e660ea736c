/*
 * Sends favorite and alarm changes for promotions and stores to the server as POST requests,
 * through one shared instance. Each public entry point stores the calling activity in mActivity,
 * shows a toast, and calls a private server method. That method fills an HttpsServiceParameter,
 * calls cancel(true) on every stored request, then starts a new HttpsService whose
 * DownloadCallback parses the reply as a Boolean and hands it to the caller's callback. Setting a
 * favorite is a chain: once the server answers the favorite request, an alarm request follows, and
 * only its result reaches the caller. Because the activity and the request tasks live in shared
 * fields, starting one operation cancels any other that is still running.
 */
package de.garsario.androidapp.Favorits;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.Store.QuickStore;
import de.garsario.androidapp.R;

import org.json.JSONException;
import org.json.JSONStringer;

public class Favorit {

    /**
     * Created eagerly once per process; all callers share its fields, so the latest caller's
     * activity and requests replace the earlier ones.
     */
    private static final Favorit ourInstance = new Favorit();
    /**
     * Set by each public entry point before any request is built; the server methods read it for
     * the request parameters, Gson setup and connectivity lookup. deleteFavoritOnServer and
     * deleteStoreFavoritOnServer are public but do not set it, so calling them directly relies on
     * an earlier call having set it.
     */
    public Activity mActivity;
    /**
     * One callback per request kind, stored next to its service below; each is replaced whenever a
     * request of that kind starts.
     */
    private DownloadCallback mCallbackFavorit, mCallbackAlarm, mCallbackDelete, mCallbackStoreFavorit, mCallbackStoreDelete;
    /**
     * One running task per request kind; cancelDownloadApiData walks all five before any new
     * request starts.
     */
    private HttpsService mHttpsServiceFavorit, mHttpsServiceAlarm, mHttpsServiceDelete, mHttpsServiceStoreFavorit, mHttpsServiceStoreDelete;

    private Favorit()
    {

    }

    public static Favorit getInstance() {
        return ourInstance;
    }

    // promo or store
    public void deleteFavorit(Activity act, final int refID, final AppEnum.FavoritsEnum fe, final ICallBackAll<Boolean> mICallBackAll)
    {
        this.mActivity = act;
        // The toast only announces the action; the server call below starts right away and does
        // not wait for it.
        Toast.makeText(act, act.getResources().getString(R.string.delete_favorit), Toast.LENGTH_SHORT).show();
        // send to server
        deleteFavoritOnServer(refID, fe, new ICallBackAll<Boolean>() {
            @Override
            public void callback(Boolean obj) {
                mICallBackAll.callback(obj);
            }
        });
    }

    public void deleteFavoritOnServer(int refID, AppEnum.FavoritsEnum fe, final ICallBackAll<Boolean> mICallBackAll) {

        // This is a static field, so it is set on the class for every request, not just this one.
        HttpsServiceParameter.activity = mActivity;
        final HttpsServiceParameter hsp = new HttpsServiceParameter();
        hsp.PostRequestMethod = true;
        hsp.Url = AppObject.MAIN_API_URL() + "DeleteFavorite";

        hsp.ParameterList.put("refid", refID);
        // The type id comes from the enum here; the store methods send the literal 2 instead.
        hsp.ParameterList.put("typeid", fe.getValue2());
        hsp.ParameterList.put("useremail", AppObject.Instance().DEFAULT_EMAIL);
        // The authentication parameters depend on whether the user counts as authenticated for
        // this activity.
        hsp.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mActivity), AppObject.Instance(), false);

        Log.e("Favorit", "deleteFavotitOnServer/path: " + Helper.getPath(hsp));
        // Cancels all five kinds of request, not only earlier deletes, before the new one starts.
        cancelDownloadApiData();
        mCallbackDelete = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                try {
                    // The reply is expected to be a JSON boolean, e.g. "true" gives Boolean.TRUE.
                    // If parsing throws, the error is only logged and the caller's callback is
                    // never invoked.
                    Boolean returnedFav = new GsonRequest<Boolean>(mActivity).getGson().fromJson(result, Boolean.class);
                    mICallBackAll.callback(returnedFav);
                } catch (Exception ex) {
                    Log.e("Favorit", "deleteFavotitOnServer: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Looked up through the application context, so the network check does not depend
                // on the activity's own context.
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) { }

            @Override
            public void finishDownloading() { }
        };
        mHttpsServiceDelete = new HttpsService(mActivity, mCallbackDelete, true);
        // Runs the request with the parameters built above; the reply arrives later through
        // mCallbackDelete.
        mHttpsServiceDelete.execute(hsp);
    }


    //#region add to favorit
    public void setFavorit(Activity act, final int refID, final AppEnum.FavoritsEnum type, final ICallBackAll<Boolean> mICallBackAll)
    {
        this.mActivity = act;
        Toast.makeText(act, act.getResources().getString(R.string.set_favorit), Toast.LENGTH_SHORT).show();
        // send to server
        setPromotionFavoritOnServer(refID, type, new ICallBackAll<Boolean>() {
            @Override
            public void callback(Boolean favorised) {

                // The alarm request is sent only when the server confirms the favorite; on false
                // the caller's callback is never called.
                if(favorised)
                {
                    // activate alarme
                    setPromotionAlarmOnServer(refID, type, true, new ICallBackAll<Boolean>() {
                        @Override
                        public void callback(Boolean isok) {
                            mICallBackAll.callback(isok);

                        }
                    });
                }
            }
        });
    }

    /**
     * Same request pattern as deleteFavoritOnServer, but against SetFavorite and with its own
     * callback and service fields.
     */
    private void setPromotionFavoritOnServer(int refID, AppEnum.FavoritsEnum fe, final ICallBackAll<Boolean> mICallBackAll) {

        HttpsServiceParameter.activity = mActivity;
        final HttpsServiceParameter hsp = new HttpsServiceParameter();
        hsp.PostRequestMethod = true;
        hsp.Url = AppObject.MAIN_API_URL() + "SetFavorite";

        hsp.ParameterList.put("refid", refID);
        hsp.ParameterList.put("typeid", fe.getValue2());
        hsp.ParameterList.put("useremail", AppObject.Instance().DEFAULT_EMAIL);
        hsp.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mActivity), AppObject.Instance(), false);

        Log.e("Favorit", "setFavoritOnServer/path: " + Helper.getPath(hsp));
        cancelDownloadApiData();
        mCallbackFavorit = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                try {
                    Boolean returnedFav = new GsonRequest<Boolean>(mActivity).getGson().fromJson(result, Boolean.class);
                    mICallBackAll.callback(returnedFav);
                } catch (Exception ex) {
                    Log.e("Favorit", "setFavoritOnServer: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) { }

            @Override
            public void finishDownloading() { }
        };
        mHttpsServiceFavorit = new HttpsService(mActivity, mCallbackFavorit, true);
        mHttpsServiceFavorit.execute(hsp);
    }

    private void setPromotionAlarmOnServer(int refID, AppEnum.FavoritsEnum fe, boolean active, final ICallBackAll<Boolean> mICallBackAll) {

        HttpsServiceParameter.activity = mActivity;
        final HttpsServiceParameter hsp = new HttpsServiceParameter();
        hsp.PostRequestMethod = true;
        hsp.Url = AppObject.MAIN_API_URL() + "SetPickAlarm";

        // The alarm settings travel as one JSON string in the "alarm" parameter rather than as
        // separate fields.
        String json = jsonAlarmSettings(refID, fe, active);
        hsp.ParameterList.put("alarm", json);
        hsp.ParameterList.put("useremail", AppObject.Instance().DEFAULT_EMAIL);
        hsp.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mActivity), AppObject.Instance(), false);

        Log.e("Favorit", "setAlarmOnServer/path: " + Helper.getPath(hsp));
        cancelDownloadApiData();
        mCallbackAlarm = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                try {
                    Boolean returnedFav = new GsonRequest<Boolean>(mActivity).getGson().fromJson(result, Boolean.class);
                    mICallBackAll.callback(returnedFav);
                } catch (Exception ex) {
                    Log.e("Favorit", "setAlarmOnServer: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) { }

            @Override
            public void finishDownloading() { }
        };
        mHttpsServiceAlarm = new HttpsService(mActivity, mCallbackAlarm, true);
        mHttpsServiceAlarm.execute(hsp);
    }

    /**
     * Changes only the alarm flag for an existing favorite; no favorite request is sent and no
     * toast is shown.
     */
    public void setAlarmeState(Activity act, final int refID, final AppEnum.FavoritsEnum type, final boolean isActive, final ICallBackAll<Boolean> mICallBackAll)
    {
        this.mActivity = act;
        // on server change active
        setPromotionAlarmOnServer(refID, type, isActive, new ICallBackAll<Boolean>() {
            @Override
            public void callback(Boolean obj) {
                mICallBackAll.callback(obj);

            }
        });
    }
    //#endregion

    private static String jsonAlarmSettings(int refID, AppEnum.FavoritsEnum type, boolean isActive)
    {
        // Stays empty if JSONStringer throws, so the request is then sent with an empty "alarm"
        // value.
        String jsonData = "";
        JSONStringer vStringer = new JSONStringer();
        try{

            // RefID and TypeID are written as strings, IsActive as a JSON boolean, and the other
            // flags as the string "false". Example: refID 42 with isActive true gives
            // {"RefID":"42","TypeID":...,"IsActive":true,"SealGold":"false",...,"Value":"0.0"}.
            jsonData = vStringer.object()
                    .key("RefID").value(""+refID)
                    .key("TypeID").value(""+type.getValue2())
                    .key("IsActive").value(isActive)
                    .key("SealGold").value("false")
                    .key("SealSilver").value("false")
                    .key("SealBronze").value("false")
                    .key("Coupon").value("false")
                    .key("Cluster").value("false")
                    .key("Common").value("false")
                    .key("Addition").value("false")
                    .key("FavoriteAlarm").value("false")
                    .key("Value").value("0.0")
                    .endObject().toString();

        }catch (JSONException ex){
            Log.e("Favorit", "createJson: " + ex.getMessage());
        }
        return jsonData;
    }

    /**
     * Store variant of deleteFavorit; the store is identified by mObj.StId.
     */
    public void deleteStoreFavorit(Activity act, final QuickStore mObj, final ICallBackAll<Boolean> mICallBackAll)
    {
        this.mActivity = act;
        Toast.makeText(act, act.getResources().getString(R.string.delete_favorit), Toast.LENGTH_SHORT).show();
        // send to server
        deleteStoreFavoritOnServer(mObj.StId, new ICallBackAll<Boolean>() {
            @Override
            public void callback(Boolean obj) {
                mICallBackAll.callback(obj);
            }
        });
    }

    public void deleteStoreFavoritOnServer(int storeID, final ICallBackAll<Boolean> mICallBackAll) {

        HttpsServiceParameter.activity = mActivity;
        final HttpsServiceParameter hsp = new HttpsServiceParameter();
        hsp.PostRequestMethod = true;
        hsp.Url = AppObject.MAIN_API_URL() + "DeleteFavorite";

        hsp.ParameterList.put("refid", storeID);
        // Stores are sent with the fixed type id 2 rather than through FavoritsEnum.
        hsp.ParameterList.put("typeid", 2);
        hsp.ParameterList.put("useremail", AppObject.Instance().DEFAULT_EMAIL);
        hsp.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mActivity), AppObject.Instance(), false);

        Log.e("Favorit", "deleteStoreFavoritOnServer/path: " + Helper.getPath(hsp));
        cancelDownloadApiData();
        mCallbackStoreDelete = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                try {
                    Boolean returnedFav = new GsonRequest<Boolean>(mActivity).getGson().fromJson(result, Boolean.class);
                    mICallBackAll.callback(returnedFav);
                } catch (Exception ex) {
                    Log.e("Favorit", "deleteStoreFavoritOnServer: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) { }

            @Override
            public void finishDownloading() { }
        };
        mHttpsServiceStoreDelete = new HttpsService(mActivity, mCallbackStoreDelete, true);
        mHttpsServiceStoreDelete.execute(hsp);
    }

    /**
     * Store variant of setFavorit; unlike the promotion path, the alarm request is sent whatever
     * the favorite reply was.
     */
    public void setStoreFavorit(Activity act, final QuickStore mObj, final ICallBackAll<Boolean> mICallBackAll)
    {
        this.mActivity = act;
        // Used only for the alarm request; the favorite request itself sends type id 2.
        final AppEnum.FavoritsEnum type = AppEnum.FavoritsEnum.Store;
        Toast.makeText(act, act.getResources().getString(R.string.set_favorit), Toast.LENGTH_SHORT).show();
        // send to server
        setStoreFavoritOnServer(mObj.StId, new ICallBackAll<Boolean>() {
            @Override
            public void callback(Boolean obj) {

                // A confirmed favorite marks the passed store object's alarm as active; this
                // changes the caller's object directly.
                if(obj)
                {
                    mObj.IsPAlAct = true;
                }
                // Runs whether or not the favorite succeeded; on false the store's existing
                // IsPAlAct value is sent as the alarm state.
                setPromotionAlarmOnServer(mObj.StId, type, mObj.IsPAlAct, new ICallBackAll<Boolean>() {
                    @Override
                    public void callback(Boolean isok) {
                        mICallBackAll.callback(isok);

                    }
                });
            }
        });

    }

    /**
     * Same request pattern as setPromotionFavoritOnServer, with the store's id and type id 2.
     */
    private void setStoreFavoritOnServer(int storeID, final ICallBackAll<Boolean> mICallBackAll) {

        HttpsServiceParameter.activity = mActivity;
        final HttpsServiceParameter hsp = new HttpsServiceParameter();
        hsp.PostRequestMethod = true;
        hsp.Url = AppObject.MAIN_API_URL() + "SetFavorite";

        hsp.ParameterList.put("refid", storeID);
        hsp.ParameterList.put("typeid", 2);
        hsp.ParameterList.put("useremail", AppObject.Instance().DEFAULT_EMAIL);
        hsp.SetAuthentifizierungsParam(Helper.IsUserAutentificad(mActivity), AppObject.Instance(), false);

        Log.e("Favorit", "setStoreFavoritOnServer/path: " + Helper.getPath(hsp));
        cancelDownloadApiData();
        mCallbackStoreFavorit = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String result) {
                try {
                    Boolean returnedFav = new GsonRequest<Boolean>(mActivity).getGson().fromJson(result, Boolean.class);
                    mICallBackAll.callback(returnedFav);
                } catch (Exception ex) {
                    Log.e("Favorit", "setStoreFavoritOnServer: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) { }

            @Override
            public void finishDownloading() { }
        };
        mHttpsServiceStoreFavorit = new HttpsService(mActivity, mCallbackStoreFavorit, true);
        mHttpsServiceStoreFavorit.execute(hsp);
    }

    /**
     * Each field keeps its last task after it finishes, so this also calls cancel(true) on tasks
     * that have already completed; only null fields, from kinds never started, are skipped.
     */
    public void cancelDownloadApiData() {
        if (mHttpsServiceFavorit != null) {
            mHttpsServiceFavorit.cancel(true);
        }
        if (mHttpsServiceAlarm != null) {
            mHttpsServiceAlarm.cancel(true);
        }
        if (mHttpsServiceDelete != null) {
            mHttpsServiceDelete.cancel(true);
        }
        if (mHttpsServiceStoreFavorit != null) {
            mHttpsServiceStoreFavorit.cancel(true);
        }
        if (mHttpsServiceStoreDelete != null) {
            mHttpsServiceStoreDelete.cancel(true);
        }

    }

}
