// Stand-in for Google Play Games' Player: made from the signed-in Google account (see
// GoogleSignIn); the icon URL is the account's picture, or "" when it has none.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {

    private final String playerId;
    private final String displayName;
    private final String iconImageUrl;

    Player(GoogleSignInAccount account) {
        playerId = account.getId();
        displayName = account.getDisplayName();
        iconImageUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }
}
