// Stand-in for the Facebook SDK's LoginResult: a successful login's session (see
// CallbackManager).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    /**
     * Only the token is kept, with no getter; the SDK's result also lists granted and denied
     * permissions.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
