/* Stand-in for the Facebook SDK's ShareDialog: show() logs, keeps each content shown in ShareDialog.shown and starts,
   by startActivityForResult with request code 64207, an Intent "com.facebook.SHARE". Its answer comes back through
   Activity.onActivityResult to CallbackManager.onActivityResult, which tells the callback given to registerCallback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    /** Every content shown, in order. */
    public static final List<SharePhotoContent> shown = Collections.synchronizedList(new ArrayList<SharePhotoContent>());

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerShareCallback(callback);
    }

    public void show(SharePhotoContent content) {
        Log.i("ShareDialog", "show " + content.getPhotos().size() + " photo(s)");
        shown.add(content);
        try {
            activity.startActivityForResult(new Intent("com.facebook.SHARE"), CallbackManager.SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.onError(new FacebookException("Share failed: no share activity"));
        }
    }
}
