// Stand-in for Google Play services' GoogleSignIn: no Google account service runs here. The
// player is signed out until a sign-in result carries an account; that account is then kept in
// memory for the process. A test plays the sign-in screen: it answers the Intent from
// GoogleSignInClient.getSignInIntent() with RESULT_OK and a data Intent holding
// EXTRA_ACCOUNT_ID and EXTRA_DISPLAY_NAME (EXTRA_PHOTO_URL optional); any other data fails.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String EXTRA_ACCOUNT_ID = "signin.ACCOUNT_ID";
    public static final String EXTRA_DISPLAY_NAME = "signin.DISPLAY_NAME";
    public static final String EXTRA_PHOTO_URL = "signin.PHOTO_URL";

    static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /**
     * The Activity and options are ignored, and every call gives a new client.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Any data without an account id fails with SIGN_IN_REQUIRED here, while the SDK reads the
        // failure status from the sign-in screen's result.
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            return signInRequired();
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        signedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo));
        return Tasks.forResult(signedInAccount);
    }

    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
