/*
 * Drives the account flows end to end through the app's dialogs against the Backend the runner
 * provides. The flows covered are registration, activation through the link from the recorded
 * mail, a wrong log-in and then a right one, the restart after log-in and after log-out, and the
 * account data seen after each restart. Each test begins with newProcess, and the long test calls
 * it again through restarted after every log-in or log-out. Every screen after a restart is
 * reached anew through toDashboard. Dialogs are picked up with ShadowDialog.getLatestDialog, so
 * each lookup has to come right after the click that opened the dialog.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppStart.*;
import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.DialogViews.ChangeLocationDialog;
import de.garsario.androidapp.DialogViews.LogInDialog;
import de.garsario.androidapp.DialogViews.UserRegistration;
import de.garsario.androidapp.SaveData.SaveData;
import de.garsario.androidapp.SecundaryActivities.WebActivity;
import standin.backend.Backend;

/** Register, activate by the mailed link, log in (wrong, then right password), restart, log out. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * The address registered and activated in the long test; its first attempt pairs it with a
     * different confirmation address to provoke the mismatch error.
     */
    private static final String MAIL = "neu.kunde@example.de";
    /**
     * Used for both password fields, so the pair always matches; the wrong password tried later is
     * a separate literal.
     */
    private static final String PW = "sicher123";

    /**
     * Runs before each test, so each one starts from newProcess.
     */
    @Before
    public void freshInstall() {
        newProcess();
    }

    @Test
    public void registrationHandsItsOutcomeToTheOpener() {
        // Collects what the dialog hands its opener; the wait ends at the first entry, and the
        // assertion then requires it to be the only entry and true.
        List<Boolean> outcome = new ArrayList<>();
        UserRegistration reg = new UserRegistration(toDashboard());
        reg.show(outcome::add);
        fill(reg, "zweit.kunde@example.de", "zweit.kunde@example.de", PW, PW, "");
        reg.findViewById(R.id.btRegistrierung).performClick();
        waitFor("the outcome", () -> !outcome.isEmpty());
        assertEquals(Arrays.asList(true), outcome);
    }

    @Test
    public void registerActivateLogInRestartAndLogOut() {
        AppDashboard dashboard = toDashboard();
        LogInDialog login = openLogIn(dashboard);
        // The forgot-password button starts a WebActivity, and the page that activity's web view
        // loaded must be the fixed URL kept in AppObject.
        login.findViewById(R.id.btPWVergessen).performClick();
        WebActivity web = launch(lastStarted());
        assertEquals(AppObject.PASSWORD_FORGOT_WEB, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        login.findViewById(R.id.btRegistrieren).performClick();
        // The registration dialog is now the newest dialog, so this cast relies on the click just
        // above having shown it.
        UserRegistration reg = (UserRegistration) ShadowDialog.getLatestDialog();
        // The same text view carries the local validation errors and the server's answers, so all
        // three registration outcomes are read from it.
        TextView info = reg.findViewById(R.id.infoText);
        fill(reg, MAIL, "kunde@example.de", PW, PW, "64283");
        reg.findViewById(R.id.btRegistrierung).performClick();
        // This assertion follows the click without waiting, so a mismatched confirmation must be
        // reported before any round trip.
        assertEquals(dashboard.getString(R.string.app_register_err_email), info.getText().toString());
        fill(reg, MAIL, MAIL, PW, PW, "64283");
        reg.findViewById(R.id.btRegistrierung).performClick();
        // A valid form gets a message beginning with "Danke" once the server has answered.
        waitFor("the thanks", () -> info.getText().toString().startsWith("Danke"));
        screenshot(reg.getWindow().getDecorView(), "account-registered");
        // Registering the same address again, this time without a postcode, must be refused; the
        // home postcode checked later therefore comes from the first registration.
        fill(reg, MAIL, MAIL, PW, PW, "");
        reg.findViewById(R.id.btRegistrierung).performClick();
        waitFor("the refusal", () -> info.getText().toString().contains("bereits registriert"));

        // the link of the activation mail opens the app, the dashboard activates the account
        String key = null;
        // Searches the mails the Backend recorded for one sent to MAIL. Element 0 of each record
        // is the recipient and element 2 holds the link, and the key is everything after the
        // link's first '='. If several mails match, the last one wins; if none does, key stays
        // null.
        for (String[] m : Backend.mails())
            if (MAIL.equals(m[0])) key = m[2].substring(m[2].indexOf('=') + 1);
        // The email extra is the query part of a link URI, so the dashboard gets the key and the
        // address in one string, key=address.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AppDashboard.class) // as the start screen opens it
                .putExtra("isFirstStart", true).putExtra("email", Uri.parse("garsario://email?" + key + "=" + MAIL).getQuery());
        AppDashboard linked = launch(link);
        String activated = linked.getString(R.string.log_in_activate_info);
        // Checking that a LogInDialog is on top before reading its info text keeps the cast and
        // the lookup from failing while some other dialog is showing.
        waitFor("the activation", () -> ShadowDialog.getLatestDialog() instanceof LogInDialog
                && activated.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.twInfo)).getText().toString()));
        login = (LogInDialog) ShadowDialog.getLatestDialog();
        // The activated address is already filled into the log-in dialog.
        assertEquals(MAIL, ((EditText) login.findViewById(R.id.editNameId)).getText().toString());

        // The progress bar going back to GONE marks the end of the log-in request.
        View progress = login.findViewById(R.id.progressBarLoad);
        ((EditText) login.findViewById(R.id.editPwId)).setText("falsch99");
        login.findViewById(R.id.btLogIn).performClick();
        waitFor("the wrong password's answer", () -> progress.getVisibility() == View.GONE);
        // A wrong password leaves the dialog open, and no encrypted password is stored, so Read
        // returns an empty string.
        assertTrue(login.isShowing());
        assertEquals("", SaveData.GetInstance(linked).Read(AppObject.FILE_NAME_USER_ENCRYPT_PASSWORT));

        // The token is saved before the successful log-in, so it is already stored for the
        // requests made after the restart.
        SaveData.GetInstance(linked).Save("Firebasetoken", "push-token-1"); // as Firebase gave it to the device
        ((EditText) login.findViewById(R.id.editPwId)).setText(PW);
        login.findViewById(R.id.btLogIn).performClick();
        // A successful log-in restarts the app; restarted checks this and begins a new process,
        // and the saved email must survive it.
        restarted(linked);
        assertEquals(MAIL, SaveData.GetInstance(linked).Read(AppObject.FILE_NAME_USER_EMAIL));

        // the new process: requests carry mail and token, so the account's home (its postcode) comes back
        AppDashboard mine = toDashboard();
        TextView user = mine.findViewById(R.id.tvUser);
        waitFor("the user in the drawer", () -> user.getText().toString().equals("User: " + MAIL));
        // Tapping the info on the right of the drawer header opens the location dialog, and its
        // home line must show the postcode given at the first registration.
        tapInDrawer(mine, R.id.navHeaderInfoRechts);
        Dialog location = ShadowDialog.getLatestDialog();
        assertTrue(location instanceof ChangeLocationDialog);
        TextView home = location.findViewById(R.id.txtHeimadresseInfo);
        waitFor("the account's home", () -> home.getText().toString().contains("64283 Darmstadt"));
        location.dismiss();

        login = openLogIn(mine);
        Button logOut = login.findViewById(R.id.btLogIn);
        // While a user is logged in, the log-in dialog's button carries the log-out label, so the
        // same button id serves both actions.
        assertEquals(mine.getString(R.string.app_logout), logOut.getText().toString());
        // A width above zero means the dialog has been laid out, so the screenshot shows it drawn.
        waitFor("the dialog on screen", () -> logOut.getWidth() > 0);
        screenshot(login.getWindow().getDecorView(), "account-logout");
        logOut.performClick();
        // Logging out also restarts the app; afterwards no encrypted password is stored and the
        // drawer's user line is hidden.
        restarted(mine);
        AppDashboard anonymous = toDashboard();
        assertEquals("", SaveData.GetInstance(anonymous).Read(AppObject.FILE_NAME_USER_ENCRYPT_PASSWORT));
        waitFor("no user in the drawer", () -> anonymous.findViewById(R.id.tvUser).getVisibility() == View.GONE);
    }

    /**
     * Fires the drawer's sign-in item directly without opening the drawer, then returns the newest
     * dialog; the cast fails if that item opened anything else.
     */
    private static LogInDialog openLogIn(Activity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(R.id.nav_anmelden, 0);
        return (LogInDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the five registration fields in order; an empty plz leaves the postcode blank, which
     * the tests use for registrations without a home.
     */
    private static void fill(Dialog d, String mail, String mail2, String pw, String pw2, String plz) {
        ((EditText) d.findViewById(R.id.editEmail)).setText(mail);
        ((EditText) d.findViewById(R.id.editEmailConf)).setText(mail2);
        ((EditText) d.findViewById(R.id.editPasswort)).setText(pw);
        ((EditText) d.findViewById(R.id.editPasswortConf)).setText(pw2);
        ((EditText) d.findViewById(R.id.editPLZ)).setText(plz);
    }

    /** The app started itself anew from its start screen and ended its process. */
    private static void restarted(Activity from) {
        // The restart only counts once this process is marked killed; clearing the record
        // afterwards lets the next call wait for a new kill.
        waitFor("the process end", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        // The activity that caused the restart must be finishing, and the last started intent must
        // open StartAppActivity.
        assertTrue(from.isFinishing());
        Intent restart = lastStarted();
        assertEquals(StartAppActivity.class.getName(), restart.getComponent().getClassName());
        // From here on the test goes on as in a fresh process.
        newProcess();
    }
}
