// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service a push is handed
// to. No push server runs here: a test delivers a push by calling onMessageReceived with a
// RemoteMessage on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
