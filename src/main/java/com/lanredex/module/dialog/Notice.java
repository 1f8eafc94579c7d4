/*
 * Shows a message dialog using the same style and layout resources as Loading, but with no timeout
 * and no main-thread post, so it stays until close is called or, when allowed, the user cancels
 * it. A single static _this tracks the visible instance.
 */
package com.lanredex.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanredex.Res;

public class Notice extends Dialog {
    private static Notice _this;

    public Notice(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static void show(Context context, String Msg) {
        show(context, Msg, false);
    }

    /**
     * Runs on the calling thread, unlike Loading and Tip, so the caller must already be on the UI
     * thread.
     */
    public static void show(Context mContext, String message, boolean iscanCancel) {
        if (_this != null && _this.isShowing())
            _this.dismiss();
        _this = new Notice(mContext, Res.style(mContext, "module_loanding_dialog"));
        _this.setCanceledOnTouchOutside(false);
        _this.setTitle("");
        _this.setContentView(Res.layout(mContext, "sdk_loading"));
        _this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView txtmessage = (TextView) _this.findViewById(Res.Id(mContext, "txtmessage"));
        if (message == null || TextUtils.isEmpty(message)) {
            txtmessage.setVisibility(View.GONE);
        } else {
            txtmessage.setText(message);
        }
        // Touch-outside cancelling stays off even when iscanCancel is true, so cancelling is then
        // possible only with Back.
        _this.setCancelable(iscanCancel);
        _this.show();
    }

    public static void close() {
        // Does nothing when no notice is tracked.
        if (_this != null) {
            _this.dismiss();
            _this = null;
        }
    }
}
