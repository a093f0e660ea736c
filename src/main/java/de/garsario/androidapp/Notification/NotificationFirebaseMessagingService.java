/*
 * Handles Firebase Cloud Messaging events. Incoming messages become a system notification that
 * opens StartAppActivity, and new tokens are stored locally and registered with the API at
 * AppObject.MAIN_API_URL. onMessageReceived takes title, text, product ids and store ids from the
 * data map, or from JSON in the notification body when that map is empty. It passes them to
 * makeNotification, which attaches them as intent extras. onNewToken saves the token, reads the
 * saved user email and calls sendRegistrationToServer, which posts the token with the device id
 * through HttpsService. That method first calls cancelDownload, so a new registration request
 * replaces the one held in mHttpsService.
 */
package de.garsario.androidapp.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.StartAppActivity;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class NotificationFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "NotifFirebaseMessServ";

    /**
     * Key under which onNewToken stores the latest token in SaveData.
     */
    public static final String TOKEN_NAME = "Firebasetoken";

    /**
     * Callback for the registration request, created anew on every sendRegistrationToServer call.
     */
    private DownloadCallback mCallback;
    /**
     * The last registration request started, kept so that cancelDownload can stop it before a new
     * one begins.
     */
    private HttpsService mHttpsService;


    /**
     * Runs for each incoming message. All four values start as empty strings, so a failed parse
     * still produces a notification with whatever fields were filled before the exception.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        String picture_url = data.get("picture_url");

        // Payload keys: infotitle, infoname, productIDs, storeIDs

        Log.d(TAG, ".....................onMessageReceived() ");
        String title = "";
        String text = "";
        String productIDs = "";
        String storeIDs = "";
        if (notification != null || data != null) {
            try {
                // The JSON body is parsed only when the data map is empty (getData never returns
                // null). Whenever data exists, it wins over the notification body.
                if (data.isEmpty() && notification != null && notification.getBody() != null) {
                    Log.d(TAG, "..........1...........onMessageReceived() ");
                    title = notification.getTitle();

                    // The notification body carries the payload as JSON
                    String json =  notification.getBody();
                    // The GsonRequest is used here only to obtain its Gson instance.
                    GsonRequest<Map> result = new GsonRequest<>(null);

                    Gson gson = result.getGson();

                    // The JSON is parsed into a raw Map, so each value is cast to String below. A
                    // non-string value, such as a number parsed as Double, throws
                    // ClassCastException, which the catch below logs, and the remaining fields
                    // keep their earlier values. A missing key yields null, so a body without
                    // infotitle replaces the notification title with null.
                    Map JmessageResp = gson.fromJson(json, Map.class);

                    title = (String)JmessageResp.get("infotitle");
                    text = (String)JmessageResp.get("infoname");
                    productIDs = (String)JmessageResp.get("productIDs");
                    storeIDs = (String)JmessageResp.get("storeIDs");

                } else if (data != null) {
                    Log.d(TAG, "..........2...........onMessageReceived() ");
                    // Keys missing from the data map yield null, which is passed on unchanged.
                    title = data.get("infotitle");
                    text = data.get("infoname");
                    productIDs = data.get("productIDs");
                    storeIDs = data.get("storeIDs");

                }
            } catch (Exception ex) {
                Log.d(TAG, "Error onMessageReceived(): " + ex.getMessage());
            }
        }
        // Called even when neither source could be read; in that case all four values are empty
        // strings.
        makeNotification(title, text, picture_url, productIDs, storeIDs);

    }

    /**
     * Builds and posts one notification that reopens StartAppActivity with the message values as
     * extras. Example: title "Sale" and productIDs "12,13" reach the activity as the extras
     * "titel" and "productIDs".
     */
    public void makeNotification(String title, String text, String picture_url, String productIDs, String storeIDs){

        Intent intent = new Intent(getApplicationContext(), StartAppActivity.class);
        intent.putExtra("isFirstStart", true);
        intent.putExtra("titel", title);
        intent.putExtra("text", text);

        intent.putExtra("productIDs", productIDs);
        intent.putExtra("storeIDs", storeIDs);

        // SINGLE_TOP lets an instance already on top receive the intent instead of a second copy
        // being created. NEW_TASK allows the start from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is the current time masked to its low 28 bits (0x0FFFFFFF), which
        // always gives a non-negative int. It differs for calls made at different milliseconds, so
        // an earlier pending intent with other extras is not reused. FLAG_IMMUTABLE keeps the
        // extras fixed once the intent is handed to the system, and apps targeting Android 12 or
        // later must set a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) ((long) System.currentTimeMillis() & 268435455L), intent,  PendingIntent.FLAG_IMMUTABLE );

          try {

        // The channel id must match the channel created below. On Android 8.0 and later a
        // notification posted to a channel that does not exist is not shown, and the channel's
        // importance takes the place of the priority set here.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID_NOTIFICATION")
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setContentInfo(title)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(Color.RED)
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(R.mipmap.ic_launcher);

            builder.setContentIntent(pendingIntent);


            // Get an instance of the NotificationManager service
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Channels exist only from Android 8.0 on. The channel is created just once, because
            // an app cannot change a channel's importance after it has been created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (manager.getNotificationChannel("CHANNEL_ID_NOTIFICATION") == null) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID_NOTIFICATION", "ypichannel", importance);

                    notificationChannel.setLightColor(Color.GREEN);
                    notificationChannel.enableVibration(true);
                    manager.createNotificationChannel(notificationChannel);
                }
            }

            if (manager != null) {
                // The id is always 0, so each new message replaces the notification still showing
                // from the previous one.
                manager.notify(0 , builder.build());
            }

        } catch (Exception ex) {
            Log.d(TAG, "Error makeNotification(): " + ex.getMessage());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String title, String text, String picture_url, String productIDs, String storeIDs) {

        Bitmap bigIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Intent intent = new Intent(getApplicationContext(), StartAppActivity.class);
        intent.putExtra("isFirstStart", true);
        intent.putExtra("titel", title);
        intent.putExtra("text", text);

        intent.putExtra("productIDs", productIDs);
        intent.putExtra("storeIDs", storeIDs);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_MUTABLE );

        String channelId = "ypichannelID";
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setContentInfo(title)
                        .setLargeIcon(bigIcon)
                        .setColor(Color.RED)
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(R.mipmap.ic_launcher);

        if (picture_url != null && ! "".equals(picture_url)) {
            try {
                // use the URL to retrieve the image
                URL url = new URL(picture_url);
                // create a bitmap for the big picture of the notification
                Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                // use Bitmap to create an expanded image style
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bitmap); // Will display in expanded notification
                style.setSummaryText(text);
                builder.setStyle(style);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        builder.setContentIntent(pendingIntent);

        // Get an instance of the NotificationManager service
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.notify(0 /* ID of notification */, builder.build());
        }
    }


    /**
     * Runs when Firebase issues a new token. The token is saved first, so it is kept even if the
     * email read or the registration fails. If the email read throws, userEmail stays empty.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        try {
            SaveData.GetInstance(getApplicationContext()).Save(
                    TOKEN_NAME, token);

        } catch (Exception ex) {
            Log.d(TAG, "Error: " + ex.getMessage());
        }

        String userEmail = "";
        try {
            userEmail = SaveData.GetInstance(getApplicationContext()).Read(AppObject.FILE_NAME_USER_EMAIL, getApplicationContext());
        } catch (Exception ex) {
            Log.d(TAG, "Error2: " + ex.getMessage());
        }

        sendRegistrationToServer(token, userEmail);
    }


    /**
     * Posts the token and this device's UUID to RegisterForNothificationPOST, and sends nothing
     * when either string is empty. token and userEmail must not be null, since equals is called on
     * them. devid is always sent. The uuid parameter is added only when the email is empty or
     * equals AppObject.DEFAULT_EMAIL after lowercasing. Example: "" or the default address in
     * upper case adds uuid, while any other address sends devid alone.
     */
    public void sendRegistrationToServer(String token, String userEmail) {

        // Asks any earlier registration request to stop before mHttpsService is replaced below.
        cancelDownload();

        UUID UUIDString = AppObject.Instance().getUUID(getApplicationContext());
        String uuidStr = UUIDString.toString();

        if (!token.equals("") && !uuidStr.equals("")) {
            // This field is static, so the assignment applies to every HttpsServiceParameter, not
            // only the one built below.
            HttpsServiceParameter.context = getApplicationContext();
            HttpsServiceParameter param = new HttpsServiceParameter();
            param.PostRequestMethod = true;
            param.Url = AppObject.MAIN_API_URL() + "RegisterForNothificationPOST";
            param.ParameterList.put("regId", token);
            param.ParameterList.put("devid", uuidStr);
            param.ParameterList.put("devtype", "3");
            param.ParameterList.put("useremail", userEmail);
            param.ParameterList.put("model", android.os.Build.MODEL);

            if (userEmail.equals("")) {
                param.ParameterList.put("uuid", uuidStr);
            } else {
                final String E = userEmail;
                if (E.toLowerCase().equals(AppObject.DEFAULT_EMAIL)) {
                    param.ParameterList.put("uuid", uuidStr);
                }
            }

            Log.e(TAG, "sendRegistrationToServer/Path: " + Helper.getPath(param) );

            // The callback only logs the server reply; the result is neither stored nor checked.
            mCallback = new DownloadCallback() {
                @Override
                public void updateFromDownload(Object result) {
                    try {

                        Log.e(TAG, "Token respuns: " + result.toString());
                    } catch (Exception ex) {
                        Log.e(TAG, "sendRegistrationToServer: " + ex.getMessage());
                    }
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    return connectivityManager.getActiveNetworkInfo();
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                @Override
                public void finishDownloading() {
                }
            };

            mHttpsService = new HttpsService(getApplicationContext(), mCallback, true);
            mHttpsService.execute(param);

        }
    }

    // Cancel a still running registration request.
    public void cancelDownload() {
        // Does nothing before the first request has been started.
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }

}
