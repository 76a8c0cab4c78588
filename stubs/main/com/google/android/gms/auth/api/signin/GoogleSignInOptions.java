// Stand-in for Google Play services' GoogleSignInOptions: only the Play Games preset the app
// asks for; the stand-in sign-in has no options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
