// Stand-in for the Facebook SDK's AccessToken: the current Facebook session, set by a login
// result (see CallbackManager) and null while logged out. A test may reset it with
// setCurrentAccessToken(null).
package com.facebook;

public class AccessToken {

    private static volatile AccessToken current;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept in memory only; the SDK also caches the token and tells its token trackers.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
