/*
 * A login dialog that signs the user in or out, depending on whether AppObject already holds a
 * token, and can first activate a new account. Callers construct it with an activity and an
 * activation string (empty for none) and open it through show(ICallBackAll), whose callback
 * receives the outcome. Login encrypts and URL-encodes the password and sends a non-POST request
 * through HttpsService. On a response carrying a Token, it stores the token and email with
 * SaveData and AppObject, then registers push notifications. Both server calls first call
 * cancelDownloadApiData, so starting one cancels any request still running.
 */
package de.garsario.androidapp.DialogViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.YpiEncryption;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Notification.NotificationHelper;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.SecundaryActivities.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import org.json.JSONObject;

public class LogInDialog extends Dialog implements View.OnClickListener{
    /**
     * emailParameter must not be null, because onCreate compares it with "". Any non-empty value
     * is treated as an activation string.
     */
    public LogInDialog(Activity a, String emailParameter) {
        super(a);
        this.mActivity = a;
        this.mEmailParameter = emailParameter;
    }

    private Activity mActivity;
    private String mEmailParameter;
    /**
     * Set by show(ICallBackAll). logOut and the login response call it without a null check.
     */
    private ICallBackAll<Boolean> mICallBackAll = null;
    private EditText mUserEmail = null;
    /**
     * Email taken from the activation string. iniButtonsAndEvents copies it into the email field
     * when it is non-empty.
     */
    private String mUserEmailAdress = "";
    private TextView mInfo = null;
    private ProgressBar mProgressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.log_in_dialog);

        // Activation starts before the views are wired, so mUserEmailAdress is already filled when
        // iniButtonsAndEvents sets the email field.
        if(!mEmailParameter.equals(""))
            activateUser();

        iniButtonsAndEvents();
    }

    private void logUser(){
        mProgressBar.setVisibility(View.VISIBLE);
        // A non-empty stored token means a user is signed in, so the same button signs out
        // instead.
        if (!AppObject.Instance().getToken(mActivity).equals(""))
            logOut();
        else
            logIn();
    }

    private void logOut(){
        try {
            // Logout is local: the saved token and email files are cleared, and logOut itself
            // makes no server request.
            boolean clearPW = SaveData.GetInstance(mActivity.getApplicationContext()).Clear(AppObject.FILE_NAME_USER_ENCRYPT_PASSWORT);
            boolean clearEmail = SaveData.GetInstance(mActivity.getApplicationContext()).Clear(AppObject.FILE_NAME_USER_EMAIL);
            PiwikClass.Screen(mActivity.getApplication(), mUserEmail.getText().toString(), mUserEmail.getText().toString());
            PiwikClass.Event(mActivity.getApplication(), "LogOut", "Click");
            mProgressBar.setVisibility(View.GONE);
            // Reports true only if both files were cleared.
            if (clearPW && clearEmail)
                mICallBackAll.callback(true);
            else
                mICallBackAll.callback(false);
        } catch (Exception x) {
            // On any exception the spinner is hidden and the caller gets no callback.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void logIn(){
        try {
            if(mUserEmail == null)
                mUserEmail = ((EditText) findViewById(R.id.editNameId));
            EditText mUserPW = ((EditText) findViewById(R.id.editPwId));
            String encryptedPw = null;
            try {
                // The password is encrypted first, then URL-encoded because it is sent as a
                // request parameter.
                encryptedPw = YpiEncryption.YPIEncrypt(mUserPW.getText().toString());
                encryptedPw = URLEncoder.encode(encryptedPw, "UTF-8");
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encryptedPw = null;
            }

            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard opened for the email and password fields.
            imm.hideSoftInputFromWindow(mUserEmail.getWindowToken(), 0);
            PiwikClass.Screen(mActivity.getApplication(), mUserEmail.getText().toString(), mUserEmail.getText().toString());
            PiwikClass.Event(mActivity.getApplication(), "LogIn", "Click");
            startLogInOnServer(mUserEmail.getText().toString(), encryptedPw);
        }catch(Exception x){
            Log.e("LogInDialog", "logIn()" + x.getMessage());
        }
    }

    private HttpsService mHttpsService;
    private DownloadCallback mCallback;

    private void startLogInOnServer(final String email, String password){
        // Cancels both the login and the activation request, so only this new request can deliver
        // a result.
        cancelDownloadApiData();
        // A static field shared by every request, so it is set again before each call.
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter p = new HttpsServiceParameter();
        // false means the request is not sent as POST.
        p.PostRequestMethod = false;
        p.Url = AppObject.MAIN_API_URL() + "LogIn";
        p.ParameterList.put("useremail", email);
        p.ParameterList.put("pw", password);
        // Only the URL is logged, the parameters carry the password
        Log.e("LogInDialog", "startLogInOnServer(): " + p.Url);
        mCallback = new DownloadCallback() {
            @Override
            public void finishDownloading() {
            }

            @Override
            public void updateFromDownload(Object result) {
                try {
                    // The response must be a JSON object with a Token string. Anything else throws
                    // into the catch below, which hides the spinner and never calls the caller.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String token = jsonObject.getString("Token");
                    // The token and email are saved for later sessions and also set on the
                    // AppObject singleton for the running one.
                    SaveData.GetInstance(mActivity.getApplicationContext()).Save(AppObject.FILE_NAME_USER_ENCRYPT_PASSWORT, token);
                    SaveData.GetInstance(mActivity.getApplicationContext()).Save(AppObject.FILE_NAME_USER_EMAIL, email);
                    AppObject.Instance().setEmail(email);
                    AppObject.Instance().setToken(token);
                    mProgressBar.setVisibility(View.GONE);
                    NotificationHelper notificationHelper = new NotificationHelper();
                    // The caller learns of the login only after push registration reports back,
                    // and it always receives true, whatever that callback passes.
                    notificationHelper.PushNotification(mActivity, email, new ICallBackAll<Boolean>(){
                        @Override
                        public void callback(Boolean aBoolean) {
                            mICallBackAll.callback(true);
                        }
                    });
                } catch (Exception x) {
                    mProgressBar.setVisibility(View.GONE);
                    Log.e("LogInDialog", "startLogInOnServer()_2" + x.getMessage());
                }
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // Lets HttpsService check the current connection. getActiveNetworkInfo returns
                // null when there is no active network.
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }
        };

        // A new HttpsService is created per request, and the reference is kept so
        // cancelDownloadApiData can stop it.
        mHttpsService = new HttpsService(mActivity, mCallback, true);
        mHttpsService.execute(p);
    }

    /**
     * Must be used instead of Dialog.show(), so that mICallBackAll is set before any button can
     * report a result.
     */
    public void show(ICallBackAll<Boolean> iCallBackAll) {
        mICallBackAll = iCallBackAll;
        super.show();
    }

    private void iniButtonsAndEvents() {
        LinearLayout mLinearLayoutEmail = (LinearLayout) findViewById(R.id.linearLayoutEmail);
        LinearLayout mLinearLayoutPW = (LinearLayout) findViewById(R.id.linearLayoutPW);
        TextView mTwLogInLogOut_ul = (TextView) findViewById(R.id.gueltig_name_ul);
        mInfo = (TextView) findViewById(R.id.twInfo);
        mInfo.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBarLoad);
        mProgressBar.setVisibility(View.GONE);
        if(mUserEmail == null)
            mUserEmail = ((EditText) findViewById(R.id.editNameId));
        if (!mUserEmailAdress.equals(""))
            mUserEmail.setText(mUserEmailAdress);
        ImageView mImgCloseDialog = (ImageView) findViewById(R.id.imgCloseSortDialog);
        mImgCloseDialog.setOnClickListener(this);
        Button mBtLogIn = (Button) findViewById(R.id.btLogIn);
        // When signed in, the dialog turns into a logout prompt: the button and the header both
        // show the logout text, and the email and password fields are hidden.
        if (!AppObject.Instance().getToken(mActivity).equals("")) {
            mBtLogIn.setText(mActivity.getResources().getString(R.string.app_logout));
            mTwLogInLogOut_ul.setText(mActivity.getResources().getString(R.string.app_logout));
            mLinearLayoutEmail.setVisibility(View.GONE);
            mLinearLayoutPW.setVisibility(View.GONE);
        }
        mBtLogIn.setOnClickListener(this);
        Button mBtAbbrechen = (Button) findViewById(R.id.btAbbrechen);
        mBtAbbrechen.setOnClickListener(this);
        Button mBtRegistrieren = (Button) findViewById(R.id.btRegistrieren);
        mBtRegistrieren.setOnClickListener(this);
        Button mBtPWVergessen = (Button) findViewById(R.id.btPWVergessen);
        mBtPWVergessen.setOnClickListener(this);
    }

    /**
     * Opens WebActivity without extras, and this dialog stays open.
     */
    private void openPasswordForgot(){
        Intent intent = new Intent(mActivity, WebActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Every button and the close icon route here. Closing and cancelling both just dismiss the
        // dialog.
        switch (v.getId()) {
            case R.id.imgCloseSortDialog:
                dismiss();
                break;
            case R.id.btLogIn:
                logUser();
                break;
            case R.id.btAbbrechen:
                dismiss();
                break;
            case R.id.btRegistrieren:
                openUserRegister();
                break;
            case R.id.btPWVergessen:
                openPasswordForgot();
                break;
            default:
                break;
        }
    }

    private void openUserRegister(){
        try {
            UserRegistration userRegistration = new UserRegistration(mActivity);
            // The transparent background and the animation style are set before show so they apply
            // to the registration dialog. Its result is ignored.
            userRegistration.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            userRegistration.getWindow().getAttributes().windowAnimations = R.style.animation;
            userRegistration.show(new ICallBackAll<Boolean>(){
                @Override
                public void callback(Boolean aBoolean) {
                }
            });
        }catch (Exception x){
            // Exceptions are swallowed, and no registration dialog appears.
            x.getMessage();
        }
    }
    /**
     * Calls cancel(true) on each service that exists. A service that was never created is skipped
     * by the null checks.
     */
    public void cancelDownloadApiData(){
        if(mHttpsService != null)
            mHttpsService.cancel(true);

        if(mHttpsServiceActivate != null)
            mHttpsServiceActivate.cancel(true);
    }
    private HttpsService mHttpsServiceActivate;
    private DownloadCallback mCallbackActivate;

    private void activateUser(){
        // Expects "key=email". For example, "k1=user" gives key "k1" and email "user". A string
        // without '=' makes parameter[1] throw ArrayIndexOutOfBoundsException, and any text after
        // a second '=' is dropped.
        String[] parameter = mEmailParameter.split("=");
        mUserEmailAdress = parameter[1];
        activateUserOnServer(parameter[0], new ICallBackAll<Boolean>(){
            @Override
            public void callback(Boolean aBoolean) {
                // Looks the view up if iniButtonsAndEvents has not set it yet. This callback makes
                // the info text visible even though iniButtonsAndEvents hides it.
                if(mInfo == null)
                    mInfo = (TextView) findViewById(R.id.twInfo);
                mInfo.setVisibility(View.VISIBLE);

                // true shows the activation success text, and false shows the error text.
                if(mInfo != null)
                    if(aBoolean)
                        mInfo.setText(mActivity.getString(R.string.log_in_activate_info));
                    else
                        mInfo.setText(mActivity.getString(R.string.log_in_activate_err_info));
            }
        });
    }

    private void activateUserOnServer(String gibberish, final ICallBackAll<Boolean> iCallBackAll){
        cancelDownloadApiData();
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter p = new HttpsServiceParameter();
        p.PostRequestMethod = false;
        p.Url = AppObject.MAIN_API_URL() + "Activate";
        p.ParameterList.put("useremail", mUserEmailAdress);
        p.ParameterList.put("key", gibberish);
        // The full request path, including its parameters, is logged here.
        Log.e("LogInDialog", "activateUserOnServer(): " + Helper.getPath(p));
        mCallbackActivate = new DownloadCallback() {
            @Override
            public void finishDownloading() {
            }

            @Override
            public void updateFromDownload(Object result) {
                try {
                    GsonRequest<Boolean> gsonRequestProductList =
                            new GsonRequest<Boolean>(mActivity);
                    Gson gson = gsonRequestProductList.getGson();
                    // The body is read as a JSON boolean such as "true". A parse error is only
                    // logged, and the info text stays hidden.
                    Boolean res = gson.fromJson(result.toString(), Boolean.class);
                    iCallBackAll.callback(res);
                } catch (Exception x) {
                    Log.e("LogInDialog", "activateUserOnServer" + x.getMessage());
                }
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {

            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo;
            }
        };

        mHttpsServiceActivate = new HttpsService(mActivity, mCallbackActivate, true);
        mHttpsServiceActivate.execute(p);
    }
}
