// Stand-in for the Facebook SDK's LoginButton: a button that, when tapped, starts the Facebook
// login screen (an Intent with ACTION_LOGIN carrying the read permissions in EXTRA_PERMISSIONS)
// for result with CallbackManager.LOGIN_REQUEST_CODE from the Activity it is shown in. The
// Activity passes the result to its CallbackManager, which calls the registered callback.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "facebook.PERMISSIONS";

    private String[] permissions = new String[0];

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    /**
     * The SDK runs the login through its LoginManager and its own login activity; here only an
     * Intent with ACTION_LOGIN is started, and nothing happens when no Activity is found.
     */
    private void logIn() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(
                    new Intent(ACTION_LOGIN).putExtra(EXTRA_PERMISSIONS, permissions),
                    CallbackManager.LOGIN_REQUEST_CODE);
        }
    }
}
