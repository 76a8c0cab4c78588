/*
 * Turns incoming push data messages into a system notification. onMessageReceived shows one only
 * when the data has both messageTitle and messageSummary. sendNotification then tries to download
 * the optional image and builds a notification whose tap opens FCMLocalMessageHandlerActivity with
 * the link and message ID. That activity acknowledges the message and opens the link.
 */
package com.sylanix.apps.ludov2.free.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylanix.apps.ludov2.free.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class FCMReceiverService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        if(data.containsKey("messageTitle") && data.containsKey("messageSummary")) {
            // The image URL, the link and the message ID may be absent, in which case they arrive
            // as null.
            sendNotification(data.get("messageTitle"), data.get("messageSummary"), data.get("messageImageUrl"), data.get("messageGooglePlayLink"), data.get("messageId"));
        }
    }

    private void sendNotification(String messageTitle, String summary, String imageUrl, String googlePlayLink, String messageId) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Bitmap image = null;
        // The image is fetched before the notification is built. Any IOException, including one
        // from a malformed or missing URL, is logged and leaves image null.
        try {
            URL url = new URL(imageUrl);
            URLConnection connection = url.openConnection();
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, which also selects the plain
            // notification below.
            image = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent notifIntent = new Intent(this, FCMLocalMessageHandlerActivity.class);
        notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifIntent.putExtra("googlePlayLink", googlePlayLink);
        notifIntent.putExtra("messageId", messageId);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the newest link and message ID.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        android.app.Notification notification;

        // The big-picture style needs API 16 and a decoded image; otherwise the compat builder
        // makes a notification without the picture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && image != null) {
            //noinspection deprecation
            notification = new android.app.Notification.Builder(getBaseContext())
                    .setContentTitle(messageTitle)
                    .setSubText(summary)
                    .setContentIntent(intent)
                    .setSmallIcon(android.R.drawable.ic_input_add)
                    .setLargeIcon(largeIcon)
                    .setStyle(new android.app.Notification.BigPictureStyle().bigPicture(image))
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
        }
        else {
            //noinspection deprecation
            notification = new NotificationCompat.Builder(getBaseContext())
                    .setContentTitle(messageTitle)
                    .setSubText(summary)
                    .setContentIntent(intent)
                    .setSmallIcon(android.R.drawable.ic_input_add)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
        }

        // The fixed ID 0 makes each new notification replace the one still shown.
        notificationManager.notify(0, notification);
    }
}
