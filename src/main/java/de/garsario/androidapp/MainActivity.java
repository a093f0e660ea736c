/*
 * Base activity that the app's screens extend. It applies the language chosen through
 * LocaleHelper, handles the back key with side drawers, and builds a settings dialog for language,
 * list layout, location, alarms, feedback, sharing and store rating. It also finds the device
 * position with AppLocation and turns the coordinates into a place with LocationInfoService. The
 * resulting UserLocation goes first into the AppObject singleton, then into the on-screen labels,
 * then into SaveData as JSON under LOCATION_FILE, and finally to the subclass through
 * mIReloadActivityData. The settings dialog and the location flow share the fields pgsBar, dialog
 * and the static checkboxes.
 */
package de.garsario.androidapp;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DialogViews.ChangeLocationDialog;
import de.garsario.androidapp.DialogViews.UserStoreFilterDialog;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.LocaleHelper;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Interface.ICallBackString;
import de.garsario.androidapp.Interface.IReloadActivityData;
import de.garsario.androidapp.Location.AppLocation;
import de.garsario.androidapp.Location.LocationInfoService;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.Model.LocationResult;
import de.garsario.androidapp.Model.User.UserHomeAdress;
import de.garsario.androidapp.Model.User.UserSettingsObj;
import de.garsario.androidapp.Model.UserLocation;
import de.garsario.androidapp.Notification.NotificationHelper;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.User.UserMailsDialog;

import org.json.JSONObject;

/**
 * Subclasses supply the screen's layout and are expected to assign drawer, pgsBar and
 * mIReloadActivityData. The methods here check drawer and pgsBar for null, but call
 * mIReloadActivityData directly inside try blocks, so an unset value ends in the catch branch
 * rather than in a reload.
 */
public abstract class MainActivity extends AppCompatActivity implements ComponentCallbacks2 {

    /**
     * When null, the back key goes straight to the default behaviour and closeDrawer does nothing.
     */
    protected DrawerLayout drawer;
    /**
     * Looked up lazily when null: from R.id.progressId in the positive button of the settings
     * alert, and from R.id.pBar everywhere else in this class.
     */
    protected ProgressBar pgsBar;
    protected UserStoreFilterDialog FilterDialog;
    /**
     * Created on the first getLocation call and reused by every retry after that.
     */
    protected AppLocation mAppLocation = null;
    /**
     * Counts failed location attempts. It is only incremented in this class, so once it passes 3
     * every later error goes to the fallback without retrying.
     */
    protected int mSearchLocationCount = 0;
    protected String error = "";
    /**
     * Set before the location-settings alert is shown and cleared by either of its buttons, so a
     * second "start_disable_dialog" error does not stack another alert.
     */
    protected Boolean mIsInfoOpen = false;
    protected String ActivityName = "";
    public String mEmailParameter = "";
    /**
     * Called after a new location has been stored, so that the subclass can reload its content for
     * it.
     */
    protected IReloadActivityData mIReloadActivityData;
    /**
     * SaveData key under which the JSON form of the current UserLocation is saved.
     */
    public static String LOCATION_FILE = "LocationFileName";
    private LayoutInflater inflater = null;
    /**
     * Holds the settings dialog built by showSettingsDialog, so that the language and location
     * callbacks can dismiss it.
     */
    private Dialog dialog = null;
    /**
     * Static, so it refers to the checkbox of the most recently built settings dialog.
     * setUserAlarmeCheckBox writes its result into it.
     */
    public static CheckBox cbAlarmeClick;
    /**
     * Static references into the last inflated settings layout. The compact and super-compact
     * listeners uncheck each other through them.
     */
    private static CheckBox cbMediaClick, cbCompaktClick, cbSuperCompaktClick;
    /**
     * Static row views of the last settings dialog. Each one gets its click listener in
     * showSettingsDialog.
     */
    private static LinearLayout lLayoutStandort, lLayoutUserAlarme, lLayoutUserAppBewerten, lLayoutUserWeiterempfehlen, lLayoutUserMeinung
            , lLayoutUserNeueFiliale;
    /**
     * Spinner position of the language currently in use. Selecting this same position does not
     * restart the app.
     */
    private int mDefaultLanguageNr = 0;
    /**
     * Becomes true once the reverse geocoding callback runs. Both the 15-second watchdog and late
     * location fixes check it.
     */
    private boolean isPositionDetermined = false;

    //region ***Override Methoden***
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * LocaleHelper.onAttach returns the context used as this activity's base, so resources resolve
     * in the locale it supplies. That is why restartApp after LocaleHelper.setLocale shows the
     * newly chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * The back key closes an open start drawer first, then an open end drawer, and falls through
     * to the default action only when neither drawer is open. Exceptions here are swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.drawer != null) {
                if (this.drawer.isDrawerOpen(Gravity.START)) {
                    this.drawer.closeDrawer(Gravity.START);
                } else if (this.drawer.isDrawerOpen(Gravity.END)) {
                    this.drawer.closeDrawer(Gravity.END);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    //endregion

    protected Boolean dialogCloseApp() {
        try {
            // The negative button only dismisses the dialog; the positive button shuts the app
            // down through closeYpiApp.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.app_beenden))
                    .setNegativeButton(getResources().getString(R.string.nein), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            return;
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.ja), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            closeYpiApp();
                            return;
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            errorLogging(ex, "MainActivity/dialogCloseApp");
        }
        // The dialog is shown asynchronously, so the returned false does not depend on the user's
        // answer.
        return false;
    }

    /**
     * Finishes every activity in the task, removes the task from recents on API 21 and later,
     * finishes this activity and then ends the process. The finish calls come before the process
     * is killed.
     */
    public void closeYpiApp() {
        finishAffinity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            closeThsApp();
        }
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * finishAndRemoveTask exists only from API 21, which is why the caller checks the SDK version
     * before calling this.
     */
    @TargetApi(21)
    protected void closeThsApp() {
        finishAndRemoveTask();
    }

    // Locatione ermitteln
    protected void getLocation() {
        try {
            // Resetting the flag marks a fresh attempt, so the watchdog posted below and the
            // gotLocation guard judge only this attempt.
            this.isPositionDetermined = false;
            // The no-argument Handler posts to the looper of the calling thread, here the UI
            // thread, so the Toast and view updates run there.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    if (!isPositionDetermined) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.gps_not_posible), Toast.LENGTH_SHORT).show();
                        if (pgsBar != null) {
                            pgsBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
            // The watchdog is never removed. If a place was resolved in time it finds the flag
            // true and does nothing. Each retry posts another one, so three retries leave up to
            // four pending watchdogs.
            handler.postDelayed(r, 15000);

            if (mAppLocation == null) {
                mAppLocation = new AppLocation();
            }

            // This static counter on AppLocation is reset to 0 before every init call.
            AppLocation.GetBackLocationCount = 0;

            // The LocationResult gets either gotLocation with a fix or Error with a reason string.
            // Both paths hide the progress bar when they finish.
            mAppLocation.init(getApplicationContext(), this, new LocationResult() {
                public void gotLocation(final Location location) {
                    // Ignores null fixes and any fix that arrives after one has already been
                    // resolved to a place.
                    if (MainActivity.this.isPositionDetermined || location == null) {
                        return;
                    }
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.gps_string), Toast.LENGTH_SHORT).show();

                    // The raw coordinates go into AppObject before the reverse lookup, so they are
                    // kept even if the lookup fails.
                    AppObject.Instance().setLongitude(location.getLongitude());
                    AppObject.Instance().setLatitude(location.getLatitude());

                    LocationInfoService location_info_service = new LocationInfoService();
                    // The reverse lookup returns the place as a JSON string to the callback below.
                    location_info_service.getCityInfoByGeokoordinaten(MainActivity.this, location.getLatitude(), location.getLongitude(), new ICallBackString() {
                        @Override
                        public void CallBackLocation(String cityInfo) {
                            try {
                                // The flag is set before parsing, so the watchdog stays silent
                                // even if the JSON turns out to be unusable.
                                isPositionDetermined = true;
                                UserLocation user_location = new UserLocation();
                                // The JSON must contain Name, PostalCode and State. getString
                                // throws JSONException if one is missing, which lands in the catch
                                // block: the progress bar is hidden and nothing is stored.
                                JSONObject obj = new JSONObject(cityInfo);

                                user_location.City = obj.getString("Name");
                                user_location.PostalCode = obj.getString("PostalCode");
                                user_location.State = obj.getString("State");
                                // Coordinates are stored as strings by concatenating with an empty
                                // string. The search radius is copied from AppObject, so a new
                                // position keeps the radius the user set.
                                user_location.Latitude = location.getLatitude() + "";
                                user_location.Longitude = location.getLongitude() + "";
                                user_location.Distance = AppObject.Instance().getDistance();

                                // AppObject is updated first because setLocationInfo reads the
                                // labels' text from it.
                                setDataToAppObj(user_location);
                                setLocationInfo();

                                GsonRequest<UserLocation> userRequest = new GsonRequest<UserLocation>(MainActivity.this);
                                // The UserLocation is serialized to JSON with GsonRequest and
                                // saved under LOCATION_FILE.
                                String jsonUserLocation = userRequest.GetGsonRequest(user_location);

                                SaveData.GetInstance(getApplicationContext()).Save(LOCATION_FILE, jsonUserLocation);

                                if (pgsBar != null) {
                                    pgsBar.setVisibility(View.INVISIBLE);
                                }
                                // Lets the subclass fetch data for the new position after
                                // everything has been stored.
                                mIReloadActivityData.reloadData();

                            } catch (Exception ex) {
                                if (pgsBar != null) {
                                    pgsBar.setVisibility(View.INVISIBLE);
                                }
                                errorLogging(ex, "MainActivity/getLocation/dialogCloseApp");
                            }
                        }
                    });
                }

                public void Error(String error) {
                    try {
                        if (pgsBar != null) {
                            pgsBar.setVisibility(View.INVISIBLE);
                        }

                        Toast.makeText(MainActivity.this, "Error:" + error, Toast.LENGTH_SHORT).show();

                        // "start_disable_dialog" opens the alert that leads to the system location
                        // settings, at most one at a time. Every other error counts as a failed
                        // attempt.
                        if (error == "start_disable_dialog") {
                            if (!mIsInfoOpen) {
                                mIsInfoOpen = true;
                                showSettingsAlert(mAppLocation);
                            }
                        } else {
                            // Trace: the first three errors raise the counter to 1, 2 and 3 and
                            // each one calls getLocation again. The fourth raises it to 4 and
                            // instead shows whatever location AppObject already holds.
                            mSearchLocationCount++;
                            // Es wurde mehr als 3 mal versucht den Standort zu bestimmen. Standortermittling abbrechen und die gespeicherten Daten verwenden
                            if (mSearchLocationCount <= 3) {
                                // den Standort nochmal ermitteln
                                getLocation();
                            } else {
                                // den aktuellen bzw. gespeicherten Standort ersteinmal verwenden
                                setLocationInfo();
                            }
                        }
                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/getLocation/Error");
                    }
                }
            });
        } catch (Exception ex) {
            errorLogging(ex, "MainActivity/getLocation");
        }
    }

    /**
     * Asks whether to open the system location settings. Both buttons clear mIsInfoOpen, so a
     * later "start_disable_dialog" error can show this alert again.
     */
    public void showSettingsAlert(final AppLocation mAppLocation) {
        try {
            Resources resource = getResources();

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(resource.getString(R.string.gps_header_info));

            dialog.setMessage(resource.getString(R.string.gps_info));

            // On pressing Settings button
            dialog.setPositiveButton(resource.getString(R.string.ja),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (pgsBar == null) {
                                pgsBar = (ProgressBar) findViewById(R.id.progressId);
                            }
                            // Yes hides the progress bar with GONE, while No below uses INVISIBLE.
                            pgsBar.setVisibility(View.GONE);

                            mIsInfoOpen = false;
                            dialog.cancel();
                            // The settings screen is started through a post to the main looper, so
                            // it opens after this click handler and the dialog cancel have
                            // returned.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }
                            });
                        }
                    });

            // on pressing cancel button
            dialog.setNegativeButton(resource.getString(R.string.nein),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (pgsBar == null) {
                                pgsBar = (ProgressBar) findViewById(R.id.pBar);
                            }
                            pgsBar.setVisibility(View.INVISIBLE);

                            mIsInfoOpen = false;
                            dialog.cancel();
                        }
                    });
            dialog.show();
        } catch (Exception ex) {
            errorLogging(ex, "MainActivity/showSettingsAlert");
            // Besides logging, the exception message is shown to the user.
            Toast.makeText(this, "Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the city, radius and user labels from AppObject. Each label is null-checked, so a
     * layout may leave any of them out.
     */
    public void setLocationInfo() {
        try {
            TextView mTextViewLocation = (TextView) findViewById(R.id.tvCity);
            TextView mTextViewDistanz = (TextView) findViewById(R.id.tvUmkreis);
            TextView mTextViewUser = (TextView) findViewById(R.id.tvUser);
            String mToken = AppObject.Instance().getToken(this);

            // If no city is known yet or the radius is 0, AppObject.setLocationData is called
            // before the labels are read.
            if (AppObject.Instance().getUserLocationObj().City.equals("") || AppObject.Instance().getUserLocationObj().Distance == 0) {
                AppObject.Instance().setLocationData(this);
            }

            if (mTextViewUser != null) {
                // With an empty token the user line is hidden; otherwise it shows the stored
                // email.
                if (mToken.equals("")) {
                    mTextViewUser.setVisibility(View.GONE);
                } else {
                    mTextViewUser.setText("User: " + AppObject.Instance().getEmail(this));
                }
            }

            if (mTextViewLocation != null) {
                // Example: PostalCode "10115", City "Berlin", State "Berlin" gives "10115 Berlin
                // Berlin". With an empty PostalCode the text is just "Berlin Berlin".
                if (AppObject.Instance().getUserLocationObj().PostalCode.equals("")) {
                    mTextViewLocation.setText(AppObject.Instance().getUserLocationObj().City + " " + AppObject.Instance().getUserLocationObj().State);
                } else {
                    mTextViewLocation.setText(AppObject.Instance().getUserLocationObj().PostalCode + " " + AppObject.Instance().getUserLocationObj().City + " " + AppObject.Instance().getUserLocationObj().State);
                }
            }


            if (mTextViewDistanz != null) {
                // Example: a Distance of 25 appends " 25 km" to the radius caption.
                mTextViewDistanz.setText(getString(R.string.location_umkreis_info) + " " + AppObject.Instance().getUserLocationObj().Distance + " km");
            }

            // The progress bar is hidden once the labels are filled, looking it up by R.id.pBar if
            // no subclass set it.
            if (pgsBar == null) {
                pgsBar = (ProgressBar) findViewById(R.id.pBar);
            }
            if (pgsBar != null) pgsBar.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            errorLogging(ex, "MainActivity/setLocationInfo");
        }
    }

    //region ***Settings***
    protected void showSettingsDialog() {
        // Builds the settings dialog from activity_settings, wires every row and checkbox, and
        // keeps the dialog in the field so callbacks can dismiss it.
        try {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View promotionLayout = inflater.inflate(R.layout.activity_settings, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(promotionLayout);

            Spinner spinner = (Spinner) promotionLayout.findViewById(R.id.spLanguage);

            // Refreshes the alarm checkbox through NotificationHelper. Its callback writes into
            // the static cbAlarmeClick, which this method assigns further down.
            setUserAlarmeCheckBox();  // Alarme Checkbox setzen je nachdem ob der Alarm eingeschaltet ist oder nicht

            TextView tvUUID = (TextView) promotionLayout.findViewById(R.id.tvUUID);
            TextView tvRegId = (TextView) promotionLayout.findViewById(R.id.tvRegId);
            // Shows the device UUID from AppObject and the token saved in SaveData under
            // "Firebasetoken".
            tvUUID.setText("Device: " + AppObject.Instance().getUUID(this).toString());
            tvRegId.setText("RegId: " + SaveData.GetInstance(getApplicationContext()).Read("Firebasetoken"));

            final String[] appLanguage = getResources().getStringArray(R.array.language_option);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, appLanguage);
            spinner.setAdapter(adapter);

            // App Sprache setzen
            String langId = LocaleHelper.getLanguage(this);
            // Maps the saved language code to a spinner entry and to mDefaultLanguageNr. Unknown
            // codes fall back to German at 0. These numbers must match both the order of
            // R.array.language_option and the switch below. Example: "it" gives 3, and case 3 sets
            // "it" again.
            if (langId.equalsIgnoreCase("de")) {
                mDefaultLanguageNr = 0;
                spinner.setSelection(adapter.getPosition("Deutsch"));
            } else if (langId.equalsIgnoreCase("en")) {
                mDefaultLanguageNr = 1;
                spinner.setSelection(adapter.getPosition("English"));
            } else if (langId.equalsIgnoreCase("fr")) {
                mDefaultLanguageNr = 2;
                spinner.setSelection(adapter.getPosition("Français"));
            } else if (langId.equalsIgnoreCase("ro")) {
                mDefaultLanguageNr = 6;
                spinner.setSelection(adapter.getPosition("Română"));
            } else if (langId.equalsIgnoreCase("hr")) {
                mDefaultLanguageNr = 5;
                spinner.setSelection(adapter.getPosition("Hrvatski"));
            } else if (langId.equalsIgnoreCase("pl")) {
                mDefaultLanguageNr = 4;
                spinner.setSelection(adapter.getPosition("Polski"));
            } else if (langId.equalsIgnoreCase("it")) {
                mDefaultLanguageNr = 3;
                spinner.setSelection(adapter.getPosition("Italiano"));
            } else if (langId.equalsIgnoreCase("uk")) {
                mDefaultLanguageNr = 7;
                spinner.setSelection(adapter.getPosition("український(ua)"));
            } else {
                mDefaultLanguageNr = 0;
                spinner.setSelection(adapter.getPosition("Deutsch"));
            }

            // The spinner can report its initial setSelection here as well. That position equals
            // mDefaultLanguageNr, so it does not restart the app.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        switch (position) {
                            case 0:
                                // A different position stores the new locale through LocaleHelper,
                                // relaunches the app so attachBaseContext applies it, and
                                // dismisses the settings dialog.
                                if (position != mDefaultLanguageNr) {
                                    LocaleHelper.setLocale(MainActivity.this, "de").getResources();
                                    restartApp();
                                    dialog.dismiss();
                                }
                                break;
                            case 1:
                                if (position != mDefaultLanguageNr) {
                                    LocaleHelper.setLocale(MainActivity.this, "en").getResources();
                                    restartApp();
                                    dialog.dismiss();
                                }
                                break;
                            case 2:
                                if (position != mDefaultLanguageNr) {
                                    LocaleHelper.setLocale(MainActivity.this, "fr").getResources();
                                    restartApp();
                                    dialog.dismiss();
                                }
                                break;
                            case 3:
                                if (position != mDefaultLanguageNr) {
                                    LocaleHelper.setLocale(MainActivity.this, "it").getResources();
                                    restartApp();
                                    dialog.dismiss();
                                }
                                break;
                            case 4:
                                if (position != mDefaultLanguageNr) {
                                    LocaleHelper.setLocale(MainActivity.this, "pl").getResources();
                                    restartApp();
                                    dialog.dismiss();
                                }
                                break;
                            case 5:
                                if (position != mDefaultLanguageNr) {
                                    LocaleHelper.setLocale(MainActivity.this, "hr").getResources();
                                    restartApp();
                                    dialog.dismiss();
                                }
                                break;
                            case 6:
                                if (position != mDefaultLanguageNr) {
                                    LocaleHelper.setLocale(MainActivity.this, "ro").getResources();
                                    restartApp();
                                    dialog.dismiss();
                                }
                                break;
                            case 7:
                                if (position != mDefaultLanguageNr) {
                                    LocaleHelper.setLocale(MainActivity.this, "uk").getResources();
                                    restartApp();
                                    dialog.dismiss();
                                }
                                break;
                        }
                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/showLanguageSettingsDialog/onItemSelected");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // MediaKlick Symbol beim starten der App zeigen
            cbMediaClick = (CheckBox) promotionLayout.findViewById(R.id.cbSettingsMediaClick);
            // The checkbox starts from the stored value, while the static MediaSymbolAn is set to
            // the opposite of that value.
            boolean MediaClick = UserSettingsObj.getMediaClickSymbol(this);
            if (MediaClick)
                UserSettingsObj.MediaSymbolAn = false;
            else UserSettingsObj.MediaSymbolAn = true;
            cbMediaClick.setChecked(MediaClick);
            cbMediaClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cbMediaClick.isChecked()) {
                        UserSettingsObj.MediaSymbolAn = true;
                        UserSettingsObj.setMediaClickSymbol(false, MainActivity.this);
                    } else {
                        UserSettingsObj.MediaSymbolAn = false;
                        UserSettingsObj.setMediaClickSymbol(true, MainActivity.this);
                    }
                }
            });

            // Normale Darstellung in der Liste
            cbCompaktClick = (CheckBox) promotionLayout.findViewById(R.id.cbCompaktClick);
            // Compact and super-compact layout exclude each other. Choosing one clears the other
            // both in storage and on screen, then restarts the app so the lists are laid out
            // again.
            boolean ComapktClick = UserSettingsObj.getCompactSymbol(MainActivity.this);
            cbCompaktClick.setChecked(ComapktClick);
            cbCompaktClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (cbCompaktClick.isChecked()) {
                            UserSettingsObj.setCompactSymbol(true, MainActivity.this);
                        } else {
                            UserSettingsObj.setCompactSymbol(false, MainActivity.this);
                        }
                        UserSettingsObj.setSuperCompactSymbol(false, MainActivity.this);
                        cbSuperCompaktClick.setChecked(false);
                        restartApp();

                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.this, "MainActivity/Settings CompaktClick: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Kompakte Darstellung in der Liste
            cbSuperCompaktClick = (CheckBox) promotionLayout.findViewById(R.id.cbSuperCompaktClick);
            // When at least 3 columns of 130 fit, the super-compact option is hidden and gets no
            // listener. The compact listener still unchecks the hidden box.
            int nrOfColumns = Helper.CalculateNrOfColumns(this, 130.0F);
            if (nrOfColumns >= 3) {
                cbSuperCompaktClick.setVisibility(View.GONE);
            } else {
                boolean SuperCompactClick = UserSettingsObj.getSuperCompactSymbol(MainActivity.this);
                cbSuperCompaktClick.setChecked(SuperCompactClick);
                cbSuperCompaktClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (cbSuperCompaktClick.isChecked()) {
                                UserSettingsObj.setSuperCompactSymbol(true, MainActivity.this);
                            } else {
                                UserSettingsObj.setSuperCompactSymbol(false, MainActivity.this);
                            }
                            UserSettingsObj.setCompactSymbol(false, MainActivity.this);
                            cbCompaktClick.setChecked(false);
                            restartApp();

                        } catch (Exception ex) {
                            Toast.makeText(MainActivity.this, "MainActivity/Settings CompaktClick: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Standort ändern
            lLayoutStandort = (LinearLayout) promotionLayout.findViewById(R.id.standortClick);
            lLayoutStandort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final ChangeLocationDialog mChangeLocationDialog = new ChangeLocationDialog(MainActivity.this);
                        mChangeLocationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mChangeLocationDialog.getWindow().getAttributes().windowAnimations = R.style.animation;

                        mChangeLocationDialog.show(new ICallBackAll<UserLocation>() {
                            @Override
                            public void callback(UserLocation mUserLocation) {
                                try {
                                    // The chosen place follows the same sequence as a resolved GPS
                                    // position: AppObject, labels, JSON in SaveData. After that
                                    // the drawer closes, the subclass reloads and the settings
                                    // dialog is dismissed.
                                    setDataToAppObj(mUserLocation);
                                    setLocationInfo();

                                    GsonRequest<UserLocation> userRequest = new GsonRequest<UserLocation>(MainActivity.this);
                                    String jsonUserLocation = userRequest.GetGsonRequest(mUserLocation);

                                    SaveData.GetInstance(getApplicationContext()).Save(LOCATION_FILE, jsonUserLocation);

                                    closeDrawer();
                                    mIReloadActivityData.reloadData();
                                    dialog.dismiss();

                                } catch (Exception ex) {
                                    Toast.makeText(MainActivity.this, "MainActivity/Filter PromotionActivity: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/showLanguageSettingsDialog/lLayoutStandort.setOnClickListener");
                    }
                }
            });

            // User Alarme ein/ausschalten
            cbAlarmeClick = (CheckBox) promotionLayout.findViewById(R.id.cbAlarmeClick);
            // The row and the checkbox both send the checkbox's current state to
            // NotificationHelper.setAlarmeState. The callback then re-reads the device state, so
            // the box shows the real outcome whether or not the change succeeded.
            lLayoutUserAlarme = (LinearLayout) promotionLayout.findViewById(R.id.alarmeClick);
            lLayoutUserAlarme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean isAlarmeChecked = cbAlarmeClick.isChecked();
                        new NotificationHelper().setAlarmeState(MainActivity.this, isAlarmeChecked, new ICallBackAll<Boolean>() {
                            @Override
                            public void callback(Boolean isSuccessful) {
                                setUserAlarmeCheckBox();
                            }
                        });
                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/showLanguageSettingsDialog/Alarme.setOnClickListener");
                    }
                }
            });

            cbAlarmeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean isAlarmeChecked = cbAlarmeClick.isChecked();
                        new NotificationHelper().setAlarmeState(MainActivity.this, isAlarmeChecked, new ICallBackAll<Boolean>() {
                            @Override
                            public void callback(Boolean isSuccessful) {
                                setUserAlarmeCheckBox();
                            }
                        });

                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/showLanguageSettingsDialog/Alarme.setOnClickListener");
                    }
                }
            });

            // User Meinung
            lLayoutUserMeinung = (LinearLayout) promotionLayout.findViewById(R.id.userMeinungClick);
            // A fresh opinion layout is inflated on every click and handed to UserMailsDialog.
            lLayoutUserMeinung.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View meinungLayout = inflater.inflate(R.layout.dialog_user_opinien, null);
                        UserMailsDialog.showUserMeinungDialog(MainActivity.this, meinungLayout);
                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/UserMeinung.setOnClickListener");
                    }
                }
            });

            // User Weiterempfehlen
            lLayoutUserWeiterempfehlen = (LinearLayout) promotionLayout.findViewById(R.id.userWeiterempfehlenClick);
            lLayoutUserWeiterempfehlen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Shares a plain-text recommendation through the system chooser.
                        // Html.fromHtml turns the HTML link into styled text for EXTRA_TEXT.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");

                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Meine Empfehlung der GarsaRio Smartphone App");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, (Html.fromHtml("Hallo,\n\rschau dir diese App an\n\r\n\r<a href=\"https://play.google.com/store/apps/details?id=de.garsario.androidapp&hl=de\">https://play.google.com/store/apps/details?id=de.garsario.androidapp&hl=de</a>")));

                        startActivity(Intent.createChooser(sharingIntent, "Meine Empfehlung"));
                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/UserMeinung.setOnClickListener");
                    }
                }
            });


            // Same pattern as the opinion row, but with the new-store layout and dialog.
            lLayoutUserNeueFiliale = (LinearLayout) promotionLayout.findViewById(R.id.userNeueFilialeClick);
            lLayoutUserNeueFiliale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View meinungLayout = inflater.inflate(R.layout.dialog_user_new_store, null);
                        UserMailsDialog.showNewStoreDialog(MainActivity.this, meinungLayout);
                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/UserMeinung.setOnClickListener");
                    }
                }
            });

            // User App bewerten
            lLayoutUserAppBewerten = (LinearLayout) promotionLayout.findViewById(R.id.userAppBewertenClick);
            lLayoutUserAppBewerten.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String appPackageName = getPackageName();
                        // Tries the market: URI first. If no activity handles it,
                        // ActivityNotFoundException falls back to the Play Store web page for this
                        // package.
                        Uri appStore = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, appStore);
                        // Ohne Play Store App die Webseite öffnen
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }

                    } catch (Exception ex) {
                        errorLogging(ex, "MainActivity/UserMeinung.setOnClickListener");
                    }
                }
            });

            // The window animation comes from R.style.DialogTheme. The dialog is kept in the field
            // so the language and location callbacks can dismiss it.
            dialog = builder.create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.show();
        } catch (Exception ex) {
            errorLogging(ex, "MainActivity/showLanguageSettingsDialog");
        }
    }


    /**
     * Relaunches the app's launch activity with CLEAR_TOP and finishes this one, which rebuilds
     * screens with the current locale and layout settings. getLaunchIntentForPackage may return
     * null, and the resulting exception is caught.
     */
    public void restartApp() {
        try {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();

        } catch (Exception ex) {
            errorLogging(ex, "MainActivity/restartApp");
        }
    }


    /**
     * Only stores the location in the AppObject singleton. The labels and later requests read it
     * from there.
     */
    protected void setDataToAppObj(UserLocation mUserLocation) {
        try {

            AppObject.Instance().setUserLocationObj(mUserLocation);

        } catch (Exception ex) {
            Log.e("BaseActivity", "setDataToAppObj(): " + ex.getMessage());
            errorLogging(ex, "MainActivity/setDataToAppObj");
        }
    }

    /**
     * Unlike the back key, this closes only the start drawer.
     */
    public void closeDrawer() {
        try {
            if (drawer != null) {
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }
            }
        } catch (Exception ex) {
            errorLogging(ex, "MainActivity/closeDrawer");
        }
    }

    /**
     * Asks NotificationHelper whether the device is registered for alarms and mirrors the answer
     * in the static checkbox when the callback arrives.
     */
    protected void setUserAlarmeCheckBox() {
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.isDeviceActivated(MainActivity.this, new ICallBackAll<Boolean>() {
            @Override
            public void callback(Boolean o) {
                cbAlarmeClick.setChecked(o);
            }
        });
    }

    // Adresse des Benutzers ermitteln
    protected void checkUserHomeLocation(ICallBackAll<UserHomeAdress> mICallBackAll) {
        // The home address is cached in AppObject. The first call fetches it through
        // LocationInfoService and stores it; later calls answer at once from the cache.
        if (AppObject.Instance().getHeimadresse() == null) {
            LocationInfoService lis = new LocationInfoService();
            lis.GetUserHomeLocation(this, new ICallBackAll<UserHomeAdress>() {
                @Override
                public void callback(UserHomeAdress mUserHomeAdress) {
                    AppObject.Instance().setHeimadresse(mUserHomeAdress);
                    mICallBackAll.callback(mUserHomeAdress);
                }
            });
        } else {
            mICallBackAll.callback(AppObject.Instance().getHeimadresse());
        }
    }

    //endregion

    public void errorLogging(Throwable e, String name) {

    }

    public void errorLogging(Exception e, String name) {

    }
}
