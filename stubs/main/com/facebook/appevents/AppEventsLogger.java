// Stand-in for the Facebook SDK's AppEventsLogger: there is no Facebook analytics server here,
// so an app activation is not reported anywhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    /**
     * Empty here; the SDK logs an activation event.
     */
    public static void activateApp(Application application) {
    }
}
