/*
 * Shows a title-less registration dialog that checks the entered e-mail and password locally and
 * then sends them to the server's Register endpoint. The optional postal code and the device
 * position are sent along. The server's reply is shown in the info text view and passed to the
 * callback given to show(callback) as true only for "ok". Only one request is kept in flight,
 * because each submit cancels the previous one first. The input fields are looked up on each
 * submit and are reused by the reply handler.
 */
package de.garsario.androidapp.DialogViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.R;

public class UserRegistration extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private ICallBackAll<Boolean> mICallBackAll = null;
    /**
     * Looked up in userRegistration, so it stays null until the first submit; the reply handler
     * repeats the lookup for that reason.
     */
    private TextView twInfo = null;

    private EditText email = null;
    private EditText email_bestaetigen = null;
    private EditText passwort = null;
    private EditText passwort_bestaetigen = null;
    private EditText plz_user = null;

    //UserApiCall
    private HttpsService mHttpsService = null;
    private DownloadCallback mCallback;

    public UserRegistration(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_registration_dialog);
        setButtonsEvents();

    }

    private void setButtonsEvents() {
        ImageView imgCloseSortDialog = (ImageView) findViewById(R.id.imgCloseSortDialog);
        imgCloseSortDialog.setOnClickListener(this);

        Button Abbrechen = (Button) findViewById(R.id.btAbbrechen);
        Abbrechen.setOnClickListener(this);

        Button registrierung = (Button) findViewById(R.id.btRegistrierung);
        registrierung.setOnClickListener(this);
    }

    /**
     * Checks run in order and the first failure ends the method, so no request is sent. Empty
     * e-mail or password fails silently, while the other failures show a toast and the info text.
     */
    private void userRegistration() {

        email = (EditText) findViewById(R.id.editEmail);
        email_bestaetigen = (EditText) findViewById(R.id.editEmailConf);
        passwort = (EditText) findViewById(R.id.editPasswort);
        passwort_bestaetigen = (EditText) findViewById(R.id.editPasswortConf);
        plz_user = (EditText) findViewById(R.id.editPLZ);
        twInfo = (TextView) findViewById(R.id.infoText);

        if(email.getText().toString().equals("")) {

            return;
        }

        if(passwort.getText().toString().equals("")) {

            return;
        }


        // The e-mail must equal its confirmation and contain both '.' and '@'; for example "a@b"
        // fails because it has no dot.
        if(!email.getText().toString().equals(email_bestaetigen.getText().toString()) || !(email.getText().toString().contains(".")) || !(email.getText().toString().contains("@"))) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.app_register_err_email), Toast.LENGTH_SHORT).show();
            twInfo.setText(mActivity.getResources().getString(R.string.app_register_err_email));

            return;
        }

        // The password must equal its confirmation and be at least 6 characters; "abc12" fails
        // with 5 and "abc123" passes.
        if(!passwort.getText().toString().equals(passwort_bestaetigen.getText().toString()) || passwort.getText().toString().length()<6) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.app_register_err_pw), Toast.LENGTH_SHORT).show();
            twInfo.setText(mActivity.getResources().getString(R.string.app_register_err_pw));

            return;
        }


        // The postal code may be empty; userRegistrationOnServer then leaves it out.
        userRegistrationOnServer(email.getText().toString(), passwort.getText().toString(), plz_user.getText().toString() );
    }

    private void userRegistrationOnServer(String _email, String pwd, String plz) {
        // Cancels any earlier request before starting a new one, so repeated taps on the register
        // button leave at most the newest request running.
        cancelDownloadApiData();
        // Static field, so it is set before the parameter object is built and affects every later
        // request that reads it.
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter mHttpsServiceParameter = new HttpsServiceParameter();
        mHttpsServiceParameter.PostRequestMethod = false;
        mHttpsServiceParameter.Url = AppObject.MAIN_API_URL() + "Register";
        mHttpsServiceParameter.ParameterList.put("useremail", _email);
        mHttpsServiceParameter.ParameterList.put("pw", pwd);


        if (!plz.equals("")) {
            mHttpsServiceParameter.ParameterList.put("plz", plz);
        }

        mHttpsServiceParameter.ParameterList.put("latitude", AppObject.Instance().getLatitude());
        mHttpsServiceParameter.ParameterList.put("longitude", AppObject.Instance().getLongitude());
        // Distance scaled by 1000, so a distance of 5 is sent as 5000.
        mHttpsServiceParameter.ParameterList.put("perimeter", AppObject.Instance().getDistance() * 1000);

        Log.e("UserRegistration", "userRegistrationOnServer(): " + mHttpsServiceParameter.Url);

        //DownLoadData
        mCallback = new DownloadCallback() {
            @Override
            public void updateFromDownload(Object _result) {
                // Update your UI here based on result of AsyncTask.
                try {
                    // Guards against the reply arriving before userRegistration has looked the
                    // view up.
                    if (twInfo == null) {
                        twInfo = (TextView) findViewById(R.id.infoText);
                    }

                    // Any reply other than exactly "ok" is reported as an already-registered
                    // address. A null reply throws here and ends up in the catch below.
                    if (_result.toString().equals("ok")) {
                        clearTextFields();
                        twInfo.setText("Danke für Deine Registrierung!\n" +
                                "Eine Aktivierungs-Mail wurde an Dich verschickt. " +
                                "Bestätige bitte den Aktivierungs-Link in Deiner E-Mail, um Dein Konto freizuschalten! ");
                    } else {
                        twInfo.setText("Registrierung fehlgeschlagen. E-Mail-Adresse ist bereits registriert.");
                    }
                    // The caller that opened the dialog with show(callback) gets the outcome.
                    if (mICallBackAll != null)
                        mICallBackAll.callback(_result.toString().equals("ok"));
                } catch (Exception msg) {
                    // The tag and method name in the log differ from this class; the message still
                    // comes from the failed reply handling.
                    Log.e("LogInDialog", "startLogInOnServer()" + msg.getMessage());
                    twInfo.setText("Registrierung fehlgeschlagen. E-Mail-Adresse ist bereits registriert. / Message: " + msg.getMessage());
                }

            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Uses the application context so the connectivity check does not depend on the
                // dialog's window.
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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
        mHttpsService = new HttpsService(mActivity, mCallback, true);
        mHttpsService.execute(mHttpsServiceParameter);
    }

    /**
     * Depends on the fields filled in by userRegistration; it runs only after an "ok" reply, which
     * a submit must have triggered.
     */
    private void clearTextFields() {
        email.setText("");
        email_bestaetigen.setText("");
        passwort.setText("");
        passwort_bestaetigen.setText("");
        plz_user.setText("");
    }

    /**
     * Stores the callback before showing; the reply handler skips the callback if this was never
     * called.
     */
    public void show(ICallBackAll<Boolean> icallbackall) {
        mICallBackAll = icallbackall;
        super.show();
    }

    @Override
    public void onClick(View v) {

        // Both close controls only dismiss the dialog; a running request is not cancelled here,
        // and its reply still updates the views and calls the callback.
        switch (v.getId()) {
            case R.id.btRegistrierung:
                userRegistration();
                break;
            case R.id.btAbbrechen:
                dismiss();
                break;
            case R.id.imgCloseSortDialog:
                dismiss();
                break;
        }
    }

    /**
     * Public, so the owner can stop the request, for example when leaving the screen. It does
     * nothing before the first request.
     */
    public void cancelDownloadApiData() {
        if (mHttpsService != null) {
            mHttpsService.cancel(true);
        }
    }
}
