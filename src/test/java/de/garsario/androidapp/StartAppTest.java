package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import de.garsario.androidapp.Intro.WelcomeActivity;
import de.garsario.androidapp.PrimalActivities.FavoritsActivity;
import de.garsario.androidapp.SaveData.SaveData;

/** Start, routing, welcome. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void normalStartFindsTheCityThenWelcomeLeadsToTheDashboard() {
        // Frankfurt coordinates; the saved location text checked below must name that city.
        setDeviceLocation(50.1109, 8.6821);
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();

        // The welcome intent is awaited through waitFor instead of being read once, so it may
        // appear only after setup() has returned. nextStarted is called in the condition and again
        // on the next line, so both calls must yield the same intent.
        waitFor("the welcome screen", () -> nextStarted(start) != null);
        Intent next = nextStarted(start);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The assertion message is the saved text itself, so a failure shows what was written
        // under BaseActivity.LOCATION_FILE.
        String saved = SaveData.GetInstance(start).Read(BaseActivity.LOCATION_FILE);
        assertTrue(saved, saved.contains("Frankfurt"));

        // Clicking btWelcomeWeiter on the launched WelcomeActivity must start AppDashboard. Only
        // the presence of an extras bundle is checked, not its keys.
        WelcomeActivity welcome = launch(next);
        ((Button) welcome.findViewById(R.id.btWelcomeWeiter)).performClick();
        Intent dashboard = nextStarted(welcome);
        assertEquals(AppDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(dashboard.getExtras() != null);
    }

    @Test
    public void locationSwitchedOffAsksForTheSettingsAndGoesOnWithoutThem() {
        setDeviceLocation(50.1109, 8.6821);
        // Both the GPS and the network provider are switched off on Robolectric's LocationManager
        // shadow; with neither available the test expects the settings question instead of a city.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();

        // The question is found as the latest AlertDialog Robolectric recorded, and its message
        // must equal the gps_info string.
        waitFor("the settings question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.gps_info), shadowOf(ask).getMessage().toString());
        // The negative button declines the settings; the start must still go on to WelcomeActivity
        // with the providers left off.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the welcome screen", () -> nextStarted(start) != null);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void locationSwitchedOffYesOpensTheSettingsAndTheStartGoesOnOnceItIsOn() {
        AppStart.newProcess();
        // Darmstadt rather than Frankfurt coordinates, so the final check on the saved city can
        // only pass on a lookup made in this test.
        setDeviceLocation(49.8728, 8.6512);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();

        waitFor("the settings question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive click posted before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the settings intent off Robolectric's queue of started
        // intents, so the later wait can find the welcome intent behind it.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());
        setDeviceLocation(49.8728, 8.6512); // the user switches location on and comes back
        waitFor("the welcome screen", () -> nextStarted(start) != null);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        String saved = SaveData.GetInstance(start).Read(BaseActivity.LOCATION_FILE);
        assertTrue(saved, saved.contains("Darmstadt"));
    }

    @Test
    public void pushTapOpensFavouritesWithTheIds() {
        // The extras titel, text, productIDs and storeIDs stand for a tapped push notification;
        // this test sets no device location.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), StartAppActivity.class)
                .putExtra("titel", "Preisalarm").putExtra("text", "Angebot")
                .putExtra("productIDs", "3,4").putExtra("storeIDs", "7");
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class, push).setup().get();

        // The intent is read at once without waitFor, so this route must start FavoritsActivity
        // during setup(); the id strings must arrive unchanged, e.g. "3,4" stays "3,4".
        Intent next = nextStarted(start);
        assertEquals(FavoritsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3,4", next.getStringExtra("productIDs"));
        assertEquals("7", next.getStringExtra("storeIDs"));
    }

    @Test
    public void deepLinkOpensTheDashboardWithTheMail() {
        setDeviceLocation(50.1109, 8.6821);
        // The address follows "?=" with no parameter name; the test only needs the dashboard's
        // email extra to contain it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garsario://email?=kunde@example.de"));
        // setClass points the ACTION_VIEW intent at StartAppActivity, so buildActivity gets it as
        // the launching intent.
        link.setClass(RuntimeEnvironment.getApplication(), StartAppActivity.class);
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class, link).setup().get();

        // A deep link skips the welcome screen: the first activity started must already be
        // AppDashboard.
        waitFor("the dashboard", () -> nextStarted(start) != null);
        Intent next = nextStarted(start);
        assertEquals(AppDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("email").contains("kunde@example.de"));
    }
}
