/* Stand-in for the Facebook SDK's CallbackManager: hands the login activity's answer (request code 64206) to the
   FacebookCallback<LoginResult> that LoginManager.registerCallback registered. Answer extras: "user_id", "access_token",
   optional "email", "token_for_business". RESULT_OK with user_id and access_token -> onSuccess; RESULT_OK without
   them -> onError; any other result code -> onCancel. The share activity's answer (request code 64207) goes to the
   FacebookCallback<Sharer.Result> that ShareDialog.registerCallback registered: RESULT_OK -> onSuccess, else onCancel. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;

public class CallbackManager {
    /** Request code of Facebook's login activity. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    /** Request code of Facebook's share activity. */
    public static final int SHARE_REQUEST_CODE = 64207;

    private FacebookCallback<LoginResult> loginCallback;
    private FacebookCallback<Sharer.Result> shareCallback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Where LoginManager.registerCallback puts the login callback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.loginCallback = callback;
    }

    /** Where ShareDialog.registerCallback puts the share callback. */
    public void registerShareCallback(FacebookCallback<Sharer.Result> callback) {
        this.shareCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_REQUEST_CODE && shareCallback != null) {
            if (resultCode == Activity.RESULT_OK) shareCallback.onSuccess(new Sharer.Result());
            else shareCallback.onCancel();
            return true;
        }
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) return false;
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            loginCallback.onError(new FacebookException("Login answer without user_id or access_token"));
            return true;
        }
        AccessToken accessToken = new AccessToken(token, userId,
                data.getStringExtra("email"), data.getStringExtra("token_for_business"));
        loginCallback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
