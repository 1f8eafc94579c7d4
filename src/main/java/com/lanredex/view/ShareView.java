/*
 * Shows a share panel for one image. The image is downloaded on a background thread into mBitmap
 * and displayed in imgMain. Two pairs of buttons either post it through the Facebook share dialog
 * or save it as a JPEG on external storage, and both actions do nothing until a bitmap exists.
 * Outcomes reach the OnShareListener as a boolean: true for a finished share or a written file,
 * false for a cancel, an error or a failed save.
 */
package com.lanredex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.SDKApp;
import com.lanredex.comm;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.tools.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class ShareView extends SDKBaseView {
    private Bitmap mBitmap;
    private String mImageUrl;
    private GMInterface.OnShareListener mOnShareListener;

    public ShareView(Context context, String imageUrl, GMInterface.OnShareListener onShareListener) {
        // Back is disabled and close is enabled, so the close button calls closeAll.
        super(context, "activity_share_view", false, true);
        super.show();

        mImageUrl = imageUrl;
        mOnShareListener = onShareListener;

        if (mImageUrl.indexOf("http") == -1) {
            mImageUrl = "https:" + mImageUrl;
        }

        // Both calls run after show(), because they read views from _view.
        loadImage();
        Button_Event();
    }

    private void Button_Event() {
        // In each pair, the image button and the text button trigger the same action.
        _view.findViewById(Res.Id(mContext, "btnFacebookShareImg")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookShare_Event();
            }
        });
        _view.findViewById(Res.Id(mContext, "btnFacebookShareText")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookShare_Event();
            }
        });
        _view.findViewById(Res.Id(mContext, "btnSaveImg")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
        _view.findViewById(Res.Id(mContext, "btnSaveText")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
    }

    private void loadImage() {
        // 分线程去请求图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking network read runs on its own thread, and only the ImageView
                    // update is posted back to the main thread.
                    HttpURLConnection conn = (HttpURLConnection) new URL(mImageUrl).openConnection();
                    //依然是获取图片的请求
                    InputStream is = conn.getInputStream();
                    //利用输入流转化为bitmap对象
                    mBitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    comm.postMainThread(new GMInterface.MainTheardCallback() {
                        @Override
                        public void run() {
                            ImageView img = (ImageView) _view.findViewById(Res.Id(mContext, "imgMain"));
                            img.setImageBitmap(mBitmap);
                        }
                    });

                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    Log.e("Http_GET", "GMLog:  Http_GET ConnectTimeoutException:" + cte.getMessage());
                } catch (MalformedURLException mue) {
                    mue.printStackTrace();
                    Log.e("Http_GET", "GMLog:  Http_GET MalformedURLException:" + mue.getMessage());
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    Log.e("Http_GET", "GMLog:  Http_GET IOException:" + ioe.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Http_GET", "GMLog:  Http_GET Exception:" + e.getMessage());
                }
                // 图片未能取得时提示网络错误
                if (mBitmap == null) GMDialog.init(mContext).tip(Res.getString(mContext, "sdk_networkError"));
            }
        }).start();
    }

    private void FacebookShare_Event() {
        // A tap before the download finishes, or after it failed, does nothing.
        if (mBitmap == null) return;
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(mBitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // Requires mContext to be an Activity.
        ShareDialog shareDialog = new ShareDialog((Activity) mContext);
        // 分享结果经 onActivityResult 回到 SDKApp.FB_Callback
        if (SDKApp.FB_Callback == null) SDKApp.FB_Callback = CallbackManager.Factory.create();
        // Each tap registers a new callback on the shared CallbackManager, which is created on
        // first use.
        shareDialog.registerCallback(SDKApp.FB_Callback, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // 成功
                mOnShareListener.run(true);
            }

            @Override
            public void onCancel() {
                mOnShareListener.run(false);
            }

            @Override
            public void onError(FacebookException error) {
                mOnShareListener.run(false);
            }
        });
        shareDialog.show(content);
    }

    private void saveImage() {
        // Saving likewise needs a downloaded bitmap.
        if (mBitmap == null) return;

        // Both storage permissions are checked first, and the actual save runs inside the listener
        // once the result is known.
        PermissionUtils.check((Activity) mContext, new String[] {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        }, new PermissionUtils.OnPermissionListener() {
            @Override
            public void run(boolean passed) {
                if (!passed) {
                    GMDialog.init(mContext).tip(Res.getString(mContext, "sdk_tip_setpermission"));
                    return;
                }

                boolean saved = false;

                // The file goes into a fixed subfolder of the external storage root and is named
                // from the current milliseconds, in the form IMG_<millis>.jpg.
                String savePath = Environment.getExternalStorageDirectory().toString();
                String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";

                try {
                    File path = new File(savePath + "/lornevio/");
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File imageFile = new File(path, fileName);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }

                    FileOutputStream fos = new FileOutputStream(imageFile);
                    // saved takes the result of compress, at JPEG quality 90 out of 100.
                    saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                    fos.flush();
                    fos.close();

                    // Also inserts the image into MediaStore and broadcasts a media scan, so
                    // galleries can list the new file.
                    MediaStore.Images.Media.insertImage(mContext.getContentResolver(), imageFile.getAbsolutePath(), fileName, null);
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + imageFile.getAbsolutePath()));
                    mContext.sendBroadcast(intent);

                } catch (Exception e) {
                    // After any exception this shows the fail tip, and the check below shows it a
                    // second time because saved is false.
                    saved = false;
                    GMDialog.init(mContext).tip(Res.getString(mContext, "sdk_tip_savefail"));
                }

                // The listener gets the outcome before the tip is shown.
                mOnShareListener.run(saved);

                if (!saved) {
                    GMDialog.init(mContext).tip(Res.getString(mContext, "sdk_tip_savefail"));
                } else {
                    GMDialog.init(mContext).tip(Res.getString(mContext, "sdk_tip_savesuccess"));
                }
            }
        });

    }

}
