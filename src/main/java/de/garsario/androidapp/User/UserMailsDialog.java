/*
 * Shows two feedback dialogs on a view passed in by the caller: one for a user opinion and one for
 * a new store. Each dialog's send step reads the text fields, builds a POST request and starts an
 * HttpsService. The callback parses the server's JSON reply as a Boolean and then cancels the
 * dialog. State is shared through static fields: mDialog is the last dialog created, and the two
 * service fields track the pending requests. Each send first cancels any pending request of either
 * kind, so at most one mail request started here runs at a time.
 */
package de.garsario.androidapp.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.R;

/**
 * Logik vom User Mail Dialog
 */
public class UserMailsDialog {

    /**
     * Holds only the most recently created dialog. Both reply callbacks cancel whatever dialog
     * this field holds when the reply arrives, so showing another dialog first makes the reply
     * close the newer one.
     */
    private static Dialog mDialog;

    /**
     * Requests and callbacks are kept per dialog kind so cancelDownloadApiData can reach both of
     * them.
     */
    private static HttpsService mHttpsServiceCheck;
    private static DownloadCallback mCallbackCheck;
    private static HttpsService mHttpsServiceCheckFiliale;
    private static DownloadCallback mCallbackCheckFiliale;

    /**
     * Zeigt den User Meinung Dialog an
     */
    public static void showUserMeinungDialog(final Activity activity, final View baseView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // ViewDaten setzen
        builder.setView(baseView);

        // Dialog initialisieren
        builder.setTitle(activity.getString(R.string.user_meinung_feedback_header));
        // A listener set through the builder lets AlertDialog close the dialog after the click, so
        // this dialog closes on tap whether or not the opinion is empty.
        builder.setPositiveButton(R.string.senden, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                UserMailsDialog.sendUserMeinung(baseView, dialog, activity, new ICallBackAll<Boolean>() {
                    @Override
                    public void callback(Boolean iCallBackBooleanTrue) {
                        // The Boolean is ignored: true, false and null all lead to the cancel,
                        // including the synchronous false for an empty opinion.
                        mDialog.cancel();
                    }
                });
            }
        });

        builder.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setIcon(R.drawable.brief);

        // Dialog anzeigen
        mDialog = builder.create();
        // The title view is looked up inside the shown dialog, so colorDialogHeader runs only
        // after show().
        mDialog.show();

        // Dialog Title Farbe setzen
        UserMailsDialog.colorDialogHeader(activity, mDialog);
    }

    /**
     * Sendet die Usermeinung per Mail
     */
    private static void sendUserMeinung(final View view, DialogInterface dialog, final Activity activity, final ICallBackAll<Boolean> mICallBackAll) {

        // Dialog Elemente einlesen
        final EditText emailAddressField = (EditText) view.findViewById(R.id.emailAdress);
        final EditText opinionField = (EditText) view.findViewById(R.id.userOpinien);

        // The email field is optional. An empty email is still sent, and only the opinion decides
        // whether a request goes out.
        final String email = emailAddressField.getText().toString().trim();
        final String opinion = opinionField.getText().toString().trim();

        //Prüfen ob Texte eingegeben worden sind, wenn ja Mail versenden
        if (!opinion.equals("")) {

            // This is assigned on the class rather than the instance, so every parameter object
            // built afterwards shares this activity.
            HttpsServiceParameter.activity = activity;

            HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();

            //post parameter
            mHttpsServiceParameter.PostRequestMethod = true;

            //url festlegen
            mHttpsServiceParameter.Url = "https://appbeta.app.example/Mail/GeneralNotice";

            //parameter setzen für den Aufruf
            mHttpsServiceParameter.ParameterList.put("subject", "(Gro\u00dfe Android App) " + activity.getString(R.string.user_meinung_feedback_header));
            mHttpsServiceParameter.ParameterList.put("content", opinion);
            // Joins the typed email T, the stored email E and the UUID U into "T/ Email:E/
            // UUID:U", so the reply address carries device identity even when T is empty.
            mHttpsServiceParameter.ParameterList.put("userAdress", email + "/ Email:" + AppObject.Instance().getEmail(activity) + "/  UUID:" + AppObject.Instance().getUUID(activity));

            // Logs the request path built from the parameter object at error level.
            Log.e("searchStoreOnServ/path:", Helper.getPath(mHttpsServiceParameter));

            // Stops a pending opinion or store request before a new one starts, so a late reply
            // from an older request cannot call its callback.
            UserMailsDialog.cancelDownloadApiData();

            // Only updateFromDownload acts; the finish and progress hooks are empty.
            mCallbackCheck = new DownloadCallback<String>() {
                @Override
                public void finishDownloading() {
                }

                @Override
                public NetworkInfo getActiveNetworkInfo() {
                    // Gives the service the current active network, which is null when no default
                    // network exists.
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    return networkInfo;
                }

                @Override
                public void onProgressUpdate(int progressCode, int percentComplete) {
                }

                @Override
                public void updateFromDownload(String result) {
                    try {
                        // Json Content zurückholen
                        GsonRequest<Object> mGsonRequest = new GsonRequest<Object>(activity);
                        // A body of "true" or "false" parses to the matching Boolean. A body that
                        // is not a Boolean throws, and the catch below logs it without calling the
                        // callback.
                        Boolean b = mGsonRequest.getGson().fromJson(result, Boolean.class);

                        mICallBackAll.callback(b);

                    } catch (Exception ex) {
                        Log.e("UserMailsDialog", "sendUserMeinung: " + ex.getMessage());
                    }
                }
            };

            // The service is kept in a static field so a later send can cancel it through
            // cancelDownloadApiData.
            mHttpsServiceCheck = new HttpsService(activity, mCallbackCheck, true);
            mHttpsServiceCheck.execute(mHttpsServiceParameter);

        } else {
            // An empty opinion sends nothing and calls back false at once, which still cancels
            // mDialog.
            mICallBackAll.callback(false);
        }
    }

    /**
     * Zeigt den Neue Fliale Dialog an
     */
    public static void showNewStoreDialog(final Activity activity, final View baseView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // ViewDaten setzen
        builder.setView(baseView);

        // Dialog initialisieren
        builder.setTitle(activity.getString(R.string.user_neue_filiale));
        // This listener is not handed to the builder. It is attached to the positive button after
        // show(), so a failed check leaves the dialog open with a toast.
        final DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {

                final EditText marktName = (EditText) baseView.findViewById(R.id.storeName);
                final EditText marktAdress = (EditText) baseView.findViewById(R.id.storeAdress);
                final EditText marktPlzOrt = (EditText) baseView.findViewById(R.id.storeZip);

                //Wenn alle Pflichtfelder ausgefüllt sind
                if (!marktName.getText().toString().trim().equals("")
                        && !marktAdress.getText().toString().trim().equals("")
                        && !marktPlzOrt.getText().toString().trim().equals("")) {
                    // Sends only when the name, address and zip/place are all non-empty after
                    // trimming; for example, a name of "  " trims to "" and shows the toast
                    // instead.
                    UserMailsDialog.sendNewStore(baseView, dialog, activity, new ICallBackAll<Boolean>() {
                        @Override
                        public void callback(Boolean iCallBackBooleanTrue) {
                            // Closes the dialog on any parsed reply, whatever the Boolean value.
                            mDialog.cancel();
                        }
                    });
                } else {
                    Toast.makeText(activity, activity.getString(R.string.bitte_pflichtfelder), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The button is created with no listener here, because a builder listener would make
        // AlertDialog close the dialog on every tap, including when fields are missing.
        builder.setPositiveButton(R.string.senden, null);

        builder.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setIcon(R.drawable.brief);

        // Dialog anzeigen
        mDialog = builder.create();
        mDialog.show();
        // builder.create() yields the androidx AlertDialog, and getButton needs that type. The
        // button exists only after show(), which is why this step follows it.
        final AlertDialog storeDialog = (AlertDialog) mDialog;
        storeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to sendListener with the same dialog and button code a builder
                // listener would receive.
                sendListener.onClick(storeDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        // Dialog Title Farbe setzen
        UserMailsDialog.colorDialogHeader(activity, mDialog);
    }

    /**
     * Versendet die neue Markt Info per Mail
     */
    private static void sendNewStore(final View view, DialogInterface dialog, final Activity activity, final ICallBackAll<Boolean> mICallBackAll) {
        // Dialog Elemente einlesen
        final EditText marktName = (EditText) view.findViewById(R.id.storeName);
        final EditText marktAdress = (EditText) view.findViewById(R.id.storeAdress);
        final EditText marktPlzOrt = (EditText) view.findViewById(R.id.storeZip);
        // The free-text field is optional and goes into the "Sonstiges" part even when empty.
        final EditText userInfo = (EditText) view.findViewById(R.id.userInfo);

        // Builds one block with CRLF between entries, for example "Marktname: N;\r\n Adresse:
        // A;\r\n Plz/Ort: P;\r\n Sonstiges: S".
        String content = "Marktname: " + marktName.getText().toString().trim() + ";\r\n" +
                " Adresse: " + marktAdress.getText().toString().trim() + ";\r\n" +
                " Plz/Ort: " + marktPlzOrt.getText().toString().trim() + ";\r\n" +
                " Sonstiges: " + userInfo.getText().toString().trim();


        HttpsServiceParameter.activity = activity;

        HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();

        //post parameter
        mHttpsServiceParameter.PostRequestMethod = true;

        //url festlegen
        mHttpsServiceParameter.Url = "https://appbeta.app.example/Mail/GeneralNotice";

        //parameter setzen für den Aufruf
        mHttpsServiceParameter.ParameterList.put("subject", "(Gro\u00dfe Android App) Neue Filiale");
        mHttpsServiceParameter.ParameterList.put("content", content);
        // This dialog has no email field, so the reply address starts with "keine" and wraps the
        // stored email and UUID in braces.
        mHttpsServiceParameter.ParameterList.put("userAdress", "keine / {Email:" + AppObject.Instance().getEmail(activity) + "/  UUID:" + AppObject.Instance().getUUID(activity) + " }");

        Log.e("searchStoreOnServ/path:", Helper.getPath(mHttpsServiceParameter));

        // Any running opinion or store request is cancelled first, as in sendUserMeinung.
        UserMailsDialog.cancelDownloadApiData();

        mCallbackCheckFiliale = new DownloadCallback<String>() {
            @Override
            public void finishDownloading() {
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                return networkInfo;
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {
            }

            @Override
            public void updateFromDownload(String result) {
                try {
                    // Json Content zurückholen
                    GsonRequest<Object> mGsonRequest = new GsonRequest<Object>(activity);
                    // A body that is not a Boolean throws and is logged below, so the callback
                    // never runs and the dialog stays as it is.
                    Boolean b = mGsonRequest.getGson().fromJson(result, Boolean.class);

                    mICallBackAll.callback(b);

                } catch (Exception ex) {
                    Log.e("UserMailsDialog", "sendUserMeinung: " + ex.getMessage());
                }
            }
        };

        // The service is kept in its own static field so a following send of either kind can
        // cancel it.
        mHttpsServiceCheckFiliale = new HttpsService(activity, mCallbackCheckFiliale, true);
        mHttpsServiceCheckFiliale.execute(mHttpsServiceParameter);

    }

    /**
     * Färbt den Dialog Header
     */
    private static void colorDialogHeader(final Activity activity, Dialog dialog) {
        try {
            // Resolves the platform alert title id by name at runtime. If the lookup or the view
            // fails, the resulting exception is caught and printed, and the title keeps its
            // default color.
            int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView textView = (TextView) dialog.findViewById(textViewId);
            textView.setTextColor(activity.getResources().getColor(R.color.bgYpiBlueMenueLite));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stoppt laufende Mail-Aufrufe (Cancel)
     */
    private static void cancelDownloadApiData() {
        // Each field is null until its first send, so each is checked separately before
        // cancelling.
        if (UserMailsDialog.mHttpsServiceCheck != null) {
            UserMailsDialog.mHttpsServiceCheck.cancel(true);
        }
        if (UserMailsDialog.mHttpsServiceCheckFiliale != null) {
            UserMailsDialog.mHttpsServiceCheckFiliale.cancel(true);
        }
    }
}
