/*
 * Robolectric tests for the app's push services. Each test builds a Firebase intent, resolves the
 * manifest's service for it and runs that service, then checks device info or the notifications it
 * posted. A token refresh must store the token. A message with a body must post one
 * auto-cancelling notification that opens IHEXActivity, and a later message replaces it.
 */
package com.quamenix.projectafk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velverel.game.IHEXActivity;
import com.velverel.lib.VelverelActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the service that the manifest gives for the intent's action, as Android does. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        // Restricting the query to this package and requiring exactly one match proves that the
        // manifest declares a single handler for the action.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent.setPackage(context.getPackageName()), 0);
        assertEquals(1, found.size());
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        // The service is created and then given one start command with no flags and start id 1,
        // the same order the system uses.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private static Intent message(String body) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra(RemoteMessage.EXTRA_FROM, "sender");
        // A null body builds a data-only message that carries just a score extra; otherwise the
        // text goes in as the notification body.
        return body == null ? intent.putExtra("score", "3") : intent.putExtra(RemoteMessage.EXTRA_NOTIFICATION_BODY, body);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void tokenRefreshStoresTheTokenAsDeviceInfo() throws Exception {
        // The key is cleared first so that a token stored by an earlier test cannot make the
        // assertion pass.
        VelverelActivity.setDeviceInfo("fireBaseToken", null);
        start(new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), VelverelActivity.getDeviceInfo("fireBaseToken"));
    }

    @Test
    public void aPushMessageIsShownAsANotificationThatOpensTheGame() throws Exception {
        start(message("Your troops are back"));
        Notification shown = notifications().get(0);
        assertEquals("Project AFK", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.notify_icon, shown.getSmallIcon().getResId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(IHEXActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aSecondMessageReplacesTheFirstAndDataOnlyShowsNone() throws Exception {
        // A data-only message must post nothing, and two messages with bodies must leave one
        // notification holding the later text.
        start(message(null));
        assertTrue(notifications().isEmpty());
        start(message("first"));
        start(message("second"));
        assertEquals(1, notifications().size());
        assertEquals("second", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
