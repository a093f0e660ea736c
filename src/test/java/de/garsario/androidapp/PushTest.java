/*
 * Calls the Firebase messaging service's callbacks directly, reads the notification it posts from
 * the NotificationManager shadow, and follows the notification's tap intent through
 * StartAppActivity to FavoritsActivity. Favourites are first set up with FavoritsTest's helpers.
 * Product and store ids named in the message then show as gold rows, and all other favourites stay
 * white. onNewToken saves the token, and the test waits for the log line that reports the server's
 * registration answer.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import de.garsario.androidapp.Notification.NotificationFirebaseMessagingService;
import de.garsario.androidapp.PrimalActivities.FavoritsActivity;
import de.garsario.androidapp.SaveData.SaveData;

/** Firebase (the host) hands the service a message or a new token, as its cloud service would. */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    @Before
    public void inFrankfurt() {
        new FavoritsTest().inFrankfurt();
    }

    @Test
    public void aMessageTapShowsTheFavouritesWithTheNamedRowsMarked() {
        AppDashboard dashboard = FavoritsTest.dashboard();
        // The favourites are products 4 and 7 and stores 3 and 5. The message below names product
        // 4 and stores 3 and 99. Store 99 is not a favourite, so only store 3 is marked.
        FavoritsTest.favourite(dashboard, 4);
        FavoritsTest.favourite(dashboard, 7);
        FavoritsTest.favouriteStore(dashboard, 3);
        FavoritsTest.favouriteStore(dashboard, 5);
        NotificationFirebaseMessagingService service = Robolectric.setupService(NotificationFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("infotitle", "Preisalarm");
        data.putString("infoname", "Fruchtjoghurt im Angebot");
        data.putString("productIDs", "4");
        data.putString("storeIDs", "3,99");
        // A data-only message: title, text and id lists come straight from the bundle keys.
        service.onMessageReceived(new RemoteMessage(data));

        Notification shown = shownNotification(service);
        assertEquals("Preisalarm", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fruchtjoghurt im Angebot", shown.extras.getString(Notification.EXTRA_TEXT));
        FavoritsActivity favs = tap(shown);
        screenshot(favs, "push-favourites");
        // Product 4, the yoghurt, is named in productIDs and is gold; product 7, the apples, is
        // not named and stays white.
        assertEquals(R.color.backgroundGold, colour(FavoritsTest.row(FavoritsTest.list(favs, R.id.swipeContainerFavoritsPromotions), R.id.product_name, "Alpenrahm Fruchtjoghurt Erdbeere 150 g")));
        assertEquals(R.color.white, colour(FavoritsTest.row(FavoritsTest.list(favs, R.id.swipeContainerFavoritsPromotions), R.id.product_name, "Obsthof Taunus Äpfel Elstar 1000 g")));
        // Store rows are found by their address. Store 3 is gold and store 5 stays white.
        assertEquals(R.color.backgroundGold, colour(FavoritsTest.row(FavoritsTest.list(favs, R.id.swipeContainerFavoritsStores), R.id.adresse, "Schweizer Straße 30")));
        assertEquals(R.color.white, colour(FavoritsTest.row(FavoritsTest.list(favs, R.id.swipeContainerFavoritsStores), R.id.adresse, "Hanauer Landstraße 200")));

        service.onNewToken("token-42");
        // The new token is saved in SaveData under TOKEN_NAME before any network call.
        assertEquals("token-42", SaveData.GetInstance(service).Read(NotificationFirebaseMessagingService.TOKEN_NAME));
        // Registration with the server is asynchronous, so the test waits for the service's log
        // line that reports the answer.
        waitFor("the registration answer", () -> ShadowLog.getLogsForTag(NotificationFirebaseMessagingService.TAG).stream()
                .anyMatch(l -> l.msg.equals("Token respuns: true")));
    }

    @Test
    public void aNotificationWithoutIdsOpensTheFavouritesUnmarked() {
        NotificationFirebaseMessagingService service = Robolectric.setupService(NotificationFirebaseMessagingService.class);
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Angebote");
        // The title and text come from the JSON inside the body. The gcm.n.title value "Angebote"
        // is not what the notification shows.
        message.putString("gcm.n.body", "{\"infotitle\":\"Neue Angebote\",\"infoname\":\"In Deiner Nähe\"}");
        service.onMessageReceived(new RemoteMessage(message));

        Notification shown = shownNotification(service);
        assertEquals("Neue Angebote", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("In Deiner Nähe", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Without productIDs in the tap intent, no favourite row is marked.
        assertNull(tap.getStringExtra("productIDs"));
        FavoritsActivity favs = tap(shown);
        assertTrue(favs.findViewById(R.id.swipeContainerFavoritsPromotions).isShown());
    }

    private static Notification shownNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under notification id 0; with any other id this returns null.
        return shadowOf(manager).getNotification(0);
    }

    /** The user taps the notification: the start screen it opens passes on to the favourites. */
    private static FavoritsActivity tap(Notification shown) {
        // The intent saved in the notification's PendingIntent is what a tap would deliver.
        Intent intent = shadowOf(shown.contentIntent).getSavedIntent();
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class, intent).setup().get();
        // StartAppActivity forwards the tap asynchronously, so the test waits until it has started
        // the next screen.
        waitFor("the favourites screen", () -> nextStarted(start) != null);
        Intent next = nextStarted(start);
        assertEquals(FavoritsActivity.class.getName(), next.getComponent().getClassName());
        FavoritsActivity favs = launch(next);
        // The latest dialog is the favourites screen's progress dialog; the wait ends when it
        // closes and the stores list exists.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the favourites", () -> !progress.isShowing() && favs.findViewById(R.id.swipeContainerFavoritsStores) != null);
        // Idling binds the rows so that their backgrounds can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return favs;
    }

    private static int colour(View row) {
        // The row background must be a ColorDrawable. Known colours map back to their resource ids
        // so the asserts read well; any other colour is returned as it is and shows up in the
        // failure message.
        int colour = ((ColorDrawable) row.getBackground()).getColor();
        return colour == row.getContext().getColor(R.color.backgroundGold) ? R.color.backgroundGold
                : colour == row.getContext().getColor(R.color.white) ? R.color.white : colour;
    }
}
