/*
 * Feeds Firebase push messages and a token refresh to the app's FCM services and checks what
 * reaches the notification tray and the push server rule. A message is followed from its
 * notification's content Intent into FCMLocalMessageHandlerActivity, which opens the store link
 * and starts FCMConnection with an acknowledgement. That service's onHandleIntent is run by hand,
 * and the server records the message id in pushAcks. The refresh test reads the device record the
 * server kept for the token.
 */
package com.sylanix.apps.ludov2.free.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sylanix.apps.ludov2.free.server.GameServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages as Firebase hands them in, and the device token, against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A JUnit rule, so the server is set up around each test; base serves the image, and pushAcks
     * and devices hold what the app sent.
     */
    @Rule
    public GameServer server = new GameServer();

    @Test
    public void pushIsShownAndItsLinkOpenedAndAcknowledged() throws Exception {
        FCMReceiverService receiver = Robolectric.setupService(FCMReceiverService.class);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString("messageTitle", "New game");
        receiver.onMessageReceived(new RemoteMessage(data));
        // A message carrying only a title shows no notification; the second one adds a summary, an
        // image, a store link and an id to the same Bundle.
        assertNull(shadowOf(manager).getNotification(0));

        data.putString("messageSummary", "Try it");
        data.putString("messageImageUrl", server.base + "avatars/5.png");
        data.putString("messageGooglePlayLink", "com.example.game");
        data.putString("messageId", "m-1");
        receiver.onMessageReceived(new RemoteMessage(data));
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("New game", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // EXTRA_PICTURE is set only when the image from the server was loaded into a big-picture
        // notification.
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));

        // The saved Intent inside the notification's PendingIntent is what a tap would deliver.
        FCMLocalMessageHandlerActivity handler = Robolectric.buildActivity(FCMLocalMessageHandlerActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // The package name from messageGooglePlayLink becomes a market details URI.
        assertEquals("market://details?id=com.example.game", shadowOf(handler).getNextStartedActivity().getDataString());
        Intent ack = shadowOf(handler).getNextStartedService();
        // buildService only creates the service, so onHandleIntent is called directly and the
        // acknowledgement is sent on the test thread before the check.
        Robolectric.buildService(FCMConnection.class, ack).create().get().onHandleIntent(ack);
        assertEquals(Collections.singletonList("m-1"), server.pushAcks);
    }

    @Test
    public void refreshedTokenIsSentToThePushServer() throws Exception {
        Robolectric.setupService(FCMRegisterService.class).onTokenRefresh();
        JSONObject device = server.devices.values().iterator().next();
        // The device record holds the current token, the application id and version code 1 of the
        // build under test.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.getString("token"));
        assertEquals("com.sylanix.apps.ludov2.free", device.getString("appId"));
        assertEquals(1, device.getInt("appVersion"));
    }
}
