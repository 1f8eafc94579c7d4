/* Stand-in for the Facebook SDK's LoginManager: logInWithReadPermissions starts, by startActivityForResult with
   request code 64206, an Intent "com.facebook.LOGIN" carrying the permissions as string-array-list extra "permissions".
   Its answer comes back through Activity.onActivityResult to CallbackManager.onActivityResult. */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions",
                permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions));
        Log.i("LoginManager", "logInWithReadPermissions " + permissions);
        try {
            activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.onError(new FacebookException("Log in attempt failed: no login activity"));
        }
    }
}
