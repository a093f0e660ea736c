/*
 * Sends notification requests to the server: it reads whether notifications are on for this
 * device, switches them on or off, and registers the push token. Each request builds a POST
 * HttpsServiceParameter carrying the device uuid and user e-mail, then hands it to a new
 * HttpsService. That service's DownloadCallback turns the reply into a Boolean for the caller's
 * ICallBackAll. The services and callbacks sit in static fields shared by every instance, and each
 * request first cancels all three services. PushNotification reads the stored token on a
 * background task, then goes through sendRegistrationToServer.
 */
package de.garsario.androidapp.Notification;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.SaveData.SaveData;

public class NotificationHelper {


    /**
     * Callbacks are kept in static fields next to the services they were handed to, and each one
     * is replaced on every new request of its kind.
     */
    private static DownloadCallback mCallbackCheck;
    private static DownloadCallback mCallbackCheckState;
    private static DownloadCallback mCallbackRegistration;

    /**
     * Holds the task started by PushNotification; onPostExecute sets it back to null.
     */
    protected AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Kept statically only so cancelDownloadApiData can reach the last request of each kind,
     * whichever instance started it.
     */
    private static HttpsService mHttpsServiceCheck;
    private static HttpsService mHttpsServiceCheckState;
    private static HttpsService mHttpsServiceRegistration;



    /**
     * Asks the server whether notifications are enabled for this device and passes the success
     * field of the JSON reply to callback.
     */
    public void isDeviceActivated(final Activity activity, final ICallBackAll<Boolean> callback) {
        // HttpsServiceParameter.activity is static, so each call overwrites it for every later
        // request.
        HttpsServiceParameter.activity = activity;
        final HttpsServiceParameter para = new HttpsServiceParameter();
        para.PostRequestMethod = true;
        para.Url = AppObject.MAIN_API_URL() + "GetNothificationSettings";
        para.ParameterList.put("devId", AppObject.Instance().getUUID(activity));
        para.ParameterList.put("useremail", AppObject.Instance().getEmail(activity));

        // With an empty or default e-mail the server gets no usable address, so the uuid is sent
        // as an extra identifier.
        if (AppObject.Instance().getEmail(activity).equals("") || AppObject.Instance().getEmail(activity).equals(AppObject.DEFAULT_EMAIL)) {

            para.ParameterList.put("uuid", AppObject.Instance().getUUID(activity));
        }

        Log.e("isDeviceActivated/path:", Helper.getPath(para));
        // Starting this request cancels any check, state or registration request still running,
        // from this or any other instance.
        cancelDownloadApiData();
        mCallbackCheck = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String responseString) {
                try {
                    // A reply such as {"success":true} leads to callback(true).
                    ReversClass gsonResponse = new GsonRequest<>(activity).getGson().fromJson(responseString, ReversClass.class);
                    callback.callback(gsonResponse.success);
                } catch (Exception ex) {
                    Log.e("UserMailsDialog", "sendUserMeinung: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public void finishDownloading() {

            }
        };

        mHttpsServiceCheck = new HttpsService(activity, mCallbackCheck, true);
        mHttpsServiceCheck.execute(para);
    }

    /**
     * Sends checkState as the "activate" flag. The reply's success field is reported the same way
     * as in isDeviceActivated.
     */
    public void setAlarmeState(final Activity activity, boolean checkState, final ICallBackAll<Boolean> callback) {
        HttpsServiceParameter.activity = activity;
        final HttpsServiceParameter para = new HttpsServiceParameter();
        para.PostRequestMethod = true;
        para.Url = AppObject.MAIN_API_URL() + "NothificationSettingsPost";
        para.ParameterList.put("devid", AppObject.Instance().getUUID(activity));
        para.ParameterList.put("useremail", AppObject.Instance().getEmail(activity));
        para.ParameterList.put("activate", checkState);
        if (AppObject.Instance().getEmail(activity).equals("") || AppObject.Instance().getEmail(activity).equals(AppObject.DEFAULT_EMAIL)) {
            para.ParameterList.put("uuid", AppObject.Instance().getUUID(activity));
        }

        Log.e("isDeviceActivated/path:", Helper.getPath(para));
        cancelDownloadApiData();
        mCallbackCheckState = new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String responseString) {
                try {
                    //{"success":true}
                    ReversClass gsonResponse = new GsonRequest<>(activity).getGson().fromJson(responseString, ReversClass.class);
                    callback.callback(gsonResponse.success);
                } catch (Exception ex) {
                    Log.e("UserMailsDialog", "sendUserMeinung: " + ex.getMessage());
                }
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public void finishDownloading() {

            }
        };

        mHttpsServiceCheckState = new HttpsService(activity, mCallbackCheckState, true);
        mHttpsServiceCheckState.execute(para);
    }

     /**
      * Registers the push token for this device. If the token or the uuid is empty, nothing is
      * sent and callback is never called. The cancel at the top still runs even then.
      */
     public void sendRegistrationToServer(final Activity activity, final String token, final String email, final ICallBackAll<Boolean> callback) {

        cancelDownloadApiData();
        String uuid = AppObject.Instance().getUUID(activity.getApplicationContext()).toString();

        if (!token.equals("") && !uuid.equals("")) {

            // This path sets the static context rather than the static activity used by the other
            // requests.
            HttpsServiceParameter.context = activity.getApplicationContext();
            final HttpsServiceParameter para = new HttpsServiceParameter();
            para.PostRequestMethod = true;
            para.Url = AppObject.MAIN_API_URL() + "RegisterForNothificationPOST";
            para.ParameterList.put("regId", token);
            para.ParameterList.put("devid", uuid);
            para.ParameterList.put("devtype", "3");
            para.ParameterList.put("useremail", email);
            para.ParameterList.put("model", Build.MODEL);

            // Without a real user e-mail the device is identified by its uuid
            if (!email.equals("")) {
                // The e-mail is lowercased before it is compared, so a default address typed in
                // other letter case still gets the uuid added.
                if (email.toLowerCase().equals(AppObject.Instance().DEFAULT_EMAIL)) {
                    para.ParameterList.put("uuid", uuid);
                }
            } else {
                para.ParameterList.put("uuid", uuid);
            }

            Log.e("NotificationHelper", "sendRegistrationToServer/Path: " + Helper.getPath(para));
            // A raw DownloadCallback accepts any reply type. Any reply that arrives is reported as
            // success without being parsed.
            mCallbackRegistration = new DownloadCallback() {

                @Override
                public void updateFromDownload(Object result) {
                    try {
                        // The callback runs before the reply is logged, so a failing toString on
                        // the reply can no longer stop the caller from being told.
                        callback.callback(true);
                        Log.e("NotificationHelper", "Token respuns: " + result.toString());
                    } catch (Exception ex) {
                        Log.e("NotificationHelper", "sendRegistrationToServer: " + ex.getMessage());
                    }
                }
                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int i, int i1) {
                }

                @Override
                public void finishDownloading() {

                }
            };
            mHttpsServiceRegistration = new HttpsService(activity, mCallbackRegistration, true);
            mHttpsServiceRegistration.execute(para);

        }

    }

    /**
     * Reads the saved token on a background thread and registers it. The caller receives true once
     * the server answers, and also when reading or sending throws.
     */
    public void PushNotification(final Activity activity, final String email,final ICallBackAll<Boolean> callback) {
        try {
            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Token is read from the "Firebasetoken" entry in SaveData.
                        String token = SaveData.GetInstance(activity.getApplicationContext()).Read("Firebasetoken");
                        sendRegistrationToServer(activity, token, email, new ICallBackAll<Boolean>() {
                            @Override
                            public void callback(Boolean result) {
                                // The registration result is evaluated but not used; callback
                                // always receives true.
                                result.booleanValue();
                                callback.callback(true);
                            }
                        });
                    } catch (Exception ex) {
                        callback.callback(true);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mRegisterTask = null;
                }

            };
            // The three nulls fill the varargs of execute; doInBackground ignores them.
            mRegisterTask.execute(null, null, null);
        } catch (Exception ex) {

        }

    }

    /**
     * Cancels all three services with interruption allowed. Null checks cover kinds of request
     * that have not run yet.
     */
    private static void cancelDownloadApiData()
    {
        if (mHttpsServiceCheck != null) {
            mHttpsServiceCheck.cancel(true);
        }
        if (mHttpsServiceCheckState != null) {
            mHttpsServiceCheckState.cancel(true);
        }
        if (mHttpsServiceRegistration != null) {
            mHttpsServiceRegistration.cancel(true);
        }

    }

    /**
     * Gson target for replies; only the success field is read.
     */
    public class ReversClass {
        public boolean success = false;

    }
}
