/*
 * Posts game notifications from intents queued to this IntentService, whose onHandleIntent runs on
 * a worker thread, so the avatar or flag download can run synchronously. onHandleIntent reads the
 * type and extras and picks one of two overloads: the image overload for types 2 and 3 fetches a
 * PNG for the large icon, and the plain overload uses a bundled drawable. Both build a
 * PendingIntent to LaunchActivity carrying the type and trigger time. They then hand it to the
 * shared overload that creates the channel and posts.
 */
package com.sylanix.apps.ludov2.free;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, a type outside 1 to 6, or Game Notifications turned off in Settings posts
        // nothing.
        if (intent != null && ((SnlApplication) getApplication()).getNotificationPreference()) {
            // Missing int extras default to 0, so an intent with no NOTIFICATION_TYPE falls
            // through every branch below; missing string extras come back null and are passed on
            // unchanged.
            int notificationType = intent.getIntExtra("NOTIFICATION_TYPE", 0);
            String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
            String notificationDesc = intent.getStringExtra("NOTIFICATION_DESC");
            int notificationAvatarID = intent.getIntExtra("NOTIFICATION_AVATAR_ID", 0);
            int notificationFlagID = intent.getIntExtra("NOTIFICATION_FLAG_ID", 0);
            String notificationObjectID = intent.getStringExtra("NOTIFICATION_OBJECT_ID");

            // types 1, 4, 5 and 6 carry no avatar or flag image; 2 uses an avatar, 3 a flag
            if (notificationType == 1 ||
                    notificationType == 4 ||
                    notificationType == 5 ||
                    notificationType == 6) {
                sendNotification(notificationType, notificationTitle, notificationDesc);
            }
            else if (notificationType == 2) {
                // Type 2 gets the avatar URL and a circular crop of the large icon.
                sendNotification(notificationType, notificationTitle, notificationDesc, notificationAvatarID, notificationObjectID);
            }
            else if (notificationType == 3) {
                sendNotification(notificationType, notificationTitle, notificationDesc, notificationFlagID, notificationObjectID);
            }
        }
    }

    /**
     * For type 3 the avatarID argument carries the flag id, which is why it is also stored as
     * NOTIFICATION_FLAG_ID. The bundled player drawable stays as the large icon if the download
     * throws or its body is no image.
     */
    private void sendNotification(int type, String title, String desc, int avatarID, String objectID) {
        Intent activityIntent = new Intent(this, LaunchActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("TRIGGERED_TIME", System.currentTimeMillis());
        activityIntent.putExtra("NOTIFICATION_TYPE", type);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.player);
        // The avatar URL is the default, and only type 3 swaps in the flag URL, so type 2 and any
        // other type reaching this overload use avatars.
        String url = AppConstants.AVATAR_URL_KADAL_PURA;
        if (type == 3) {
            url = AppConstants.FLAG_URL_KADAL_PURA;
            activityIntent.putExtra("NOTIFICATION_FLAG_ID", avatarID);
        }
        try {
            // The id is appended to the base URL with a .png suffix; for avatarID 7 the request is
            // the base plus "7.png". A malformed URL is an IOException subtype, so it lands in the
            // same catch.
            URL avatarUrl = new URL(url + String.valueOf(avatarID) + ".png");
            URLConnection conn = avatarUrl.openConnection();
            InputStream in = conn.getInputStream();
            // decodeStream returns null rather than throwing when the bytes are not an image,
            // which the null check below handles.
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            if (image != null) {
                largeIcon = image;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (type == 2) {
            // Rounding runs after the download, so it crops whichever bitmap won, the downloaded
            // avatar or the player drawable.
            largeIcon = getRoundedImage(largeIcon);
            // Only type 2 gets NOTIFICATION_OBJECT_ID; for type 3 the objectID argument is not
            // used.
            activityIntent.putExtra("NOTIFICATION_OBJECT_ID", objectID);
        }

        // Both overloads take the clock as request code, so each notification keeps its own extras
        // and a tap on an earlier, still-visible one delivers them.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(pendingIntent, largeIcon, title, desc);
    }

    private void sendNotification(int type, String title, String desc) {
        // This overload makes no network call; every type it handles shows the same bundled
        // drawable.
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.fonline);
        Intent activityIntent = new Intent(this, LaunchActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("TRIGGERED_TIME", System.currentTimeMillis());
        activityIntent.putExtra("NOTIFICATION_TYPE", type);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(pendingIntent, largeIcon, title, desc);
    }

    private void sendNotification(PendingIntent intent, Bitmap largeIcon, String title, String desc) {
        // Every post uses this one channel id, so all notifications share one channel.
        String NOTIFICATION_CHANNEL_ID = "ID_L_NOTIF";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "L_NOTIF",
                    NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose id already exists does not throw, so this runs on every
            // post; once the channel exists the system keeps the user's importance choice.
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
        }
        else {
            // Below Android O there are no channels, so the builder is made without an id.
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setContentIntent(intent)
                .setSmallIcon(R.drawable.trey_notifier_icon)
                .setColor(ContextCompat.getColor(this, android.R.color.transparent))
                .setLargeIcon(largeIcon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(desc)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        // The id is the clock truncated to an int, so posts in different milliseconds get
        // different ids and appear side by side instead of replacing one another.
        notificationManager.notify((int)System.currentTimeMillis(), notification);
    }

    /**
     * Returns a new bitmap of the same size that is transparent outside a circle whose diameter is
     * the shorter side. For a 100 by 80 image the circle is centred at (49.5, 39.5) with radius
     * 40, so strips on the left and right stay transparent. The input is drawn unscaled because
     * the source and destination rects match.
     */
    public Bitmap getRoundedImage(Bitmap bitmap) {
        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
                Path.Direction.CCW);
        // Clipping before drawing limits drawBitmap to the circle; pixels outside keep the new
        // ARGB_8888 bitmap's initial transparent value.
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight),
                null);
        return targetBitmap;
    }

}
