// Stand-in for Firebase's FirebaseInstanceIdService: the service told when the push token
// changes. Nothing renews the token here: a test calls onTokenRefresh on the created service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
