// Stand-in for the Facebook SDK's CallbackManager: no Facebook server runs here. LoginButton
// starts the login screen for result with LOGIN_REQUEST_CODE, and the Activity hands the result
// to onActivityResult. A test plays the login screen: RESULT_OK with EXTRA_USER_ID (and
// EXTRA_NAME) logs that user in (current AccessToken and Profile set, trackers told, onSuccess);
// RESULT_CANCELED calls onCancel; any other answer calls onError. Other request codes are not
// Facebook's and are left alone.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String EXTRA_USER_ID = "facebook.USER_ID";
    public static final String EXTRA_NAME = "facebook.NAME";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /** Called by LoginButton.registerCallback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && userId != null) {
            // The token holds only the user id, unlike the SDK's, which also carries the token
            // string, permissions and expiry.
            AccessToken accessToken = new AccessToken(userId);
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(EXTRA_NAME)));
            loginCallback.onSuccess(new LoginResult(accessToken));
        } else {
            loginCallback.onError(new FacebookException("Facebook login failed"));
        }
        return true;
    }
}
