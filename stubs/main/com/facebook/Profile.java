// Stand-in for the Facebook SDK's Profile: the logged-in Facebook user, set by a login result
// (see CallbackManager); every tracking ProfileTracker is told when it changes. The picture is
// the Graph picture URL that the app itself uses for Facebook players.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static volatile Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            // Trackers are called at once on this thread; the SDK delivers a profile change
            // through a local broadcast.
            ProfileTracker.profileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?height=" + height + "&width=" + width);
    }
}
