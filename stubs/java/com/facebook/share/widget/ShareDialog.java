/* Stand-in for the Facebook SDK's ShareDialog: show() logs and keeps each content shown in ShareDialog.shown. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    /** Every content shown, in order. */
    public static final List<SharePhotoContent> shown = Collections.synchronizedList(new ArrayList<SharePhotoContent>());

    public ShareDialog(Activity activity) {
    }

    public void show(SharePhotoContent content) {
        Log.i("ShareDialog", "show " + content.getPhotos().size() + " photo(s)");
        shown.add(content);
    }
}
