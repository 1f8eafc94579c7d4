/*
 * Shows one progress dialog with an optional message and closes it either on request or after a
 * timeout. Every instance goes through the static _this field: show replaces any visible dialog
 * with a new one on the main thread, and close dismisses whatever _this holds and clears it. Each
 * show schedules its own timer, which closes the dialog only if the one it created is still
 * current.
 */
package com.lanredex.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;

public class Loading extends Dialog {
    /**
     * Current dialog, or null once closed; shared by show, close and each pending timeout check.
     */
    private static Loading _this;

    public Loading(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static void show(Context context) {
        // Default timeout of 6 * 1000 = 6000 ms.
        show(context, "", false, 6 * 1000);
    }

    public static void show(Context context, String Msg, int LoadTimeout) {
        show(context, Msg, false, LoadTimeout);
    }

    public static void show(final Context mContext, final String message, final boolean iscanCancel, final int LoadTimeout) {
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                try {
                    // Dismissing before replacing keeps at most one loading dialog on screen; the
                    // old instance's pending timer then finds _this changed and does nothing.
                    if (_this != null && _this.isShowing()) {
                        _this.dismiss();
                    }

                    _this = new Loading(mContext, Res.style(mContext, "module_loanding_dialog"));
                    _this.setCancelable(iscanCancel);
                    _this.setCanceledOnTouchOutside(false);
                    _this.setTitle("");
                    _this.setContentView(Res.layout(mContext, "sdk_loading"));
                    _this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView txtmessage = (TextView) _this.findViewById(Res.Id(mContext, "txtmessage"));
                    // A null or empty message hides the text view, so the layout shows no text
                    // line.
                    if (message == null || TextUtils.isEmpty(message)) {
                        txtmessage.setVisibility(View.GONE);
                    } else {
                        txtmessage.setText(message);
                    }
                    _this.show();
                    //超时关闭(只关本次显示的对话框)
                    final Loading mine = _this;
                    // new Handler() binds to the current thread's looper, which is the main thread
                    // because this code runs inside the post.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: show with 6000 ms, then show with 120000 ms two seconds
                            // later; the first timer fires at 6 s, finds _this is the second
                            // dialog and skips close.
                            if (_this == mine) close();
                        }
                    }, LoadTimeout);
                } catch (Exception ex) {
                    // Any exception while building or showing the dialog is only logged.
                    Log.d("Loading", "GMLog: " + " " + ex.getMessage());
                }
            }
        });

    }

    public static void close() {
        if (_this == null) {
            return;
        }
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                // Checked again inside the post because another close may have cleared _this
                // between the outer check and this callback.
                if (_this == null) {
                    return;
                }
                _this.dismiss();
                _this = null;
            }
        });

    }
}
