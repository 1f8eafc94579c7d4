/*
 * Shows a short-lived floating message with an optional icon and closes it after a delay that
 * grows with message length. As in Loading, all work runs inside comm.postMainThread and a single
 * static _this holds the current tip. A new show dismisses the previous tip, and each show's timer
 * closes only the tip it created. close can also be called directly to remove the current tip
 * early.
 */
package com.lanredex.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;

public class Tip extends Dialog {
    /**
     * The tip currently shown or awaiting its timer; null after close has run.
     */
    private static Tip _this;

    public Tip(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static void show(Context context, String Msg) {
        show(context, Msg, false, TipType.None);
    }

    public static void show(Context context, String Msg, TipType tiptype) {
        show(context, Msg, false, tiptype);
    }

    /**
     * iscanCancel controls both Back and touch-outside dismissal; the overloads here and GMDialog
     * always pass false.
     */
    public static void show(Context mContext, final String message, boolean iscanCancel, final TipType tipType) {
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                if (_this != null && _this.isShowing()) {
                    _this.dismiss();
                }
                _this = new Tip(mContext, Res.style(mContext, "module_tip_dialog"));
                _this.setCanceledOnTouchOutside(iscanCancel);
                _this.setCancelable(iscanCancel);
                _this.setTitle("");
                _this.setContentView(Res.layout(mContext, "sdk_tip"));
                _this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView txtmessage = (TextView) _this.findViewById(Res.Id(mContext, "txtmessage"));
                if (message == null || TextUtils.isEmpty(message)) {
                    txtmessage.setVisibility(View.GONE);
                } else {
                    txtmessage.setText(message);
                }

                ImageView tipIcon = (ImageView) _this.findViewById(Res.Id(mContext, "tipIcon"));
                // None hides the icon; every other type sets the icon background to a drawable
                // named sdk_tip_ followed by the lowercase type name.
                switch (tipType) {
                    case None:
                        tipIcon.setVisibility(View.GONE);
                        break;
                    case Success:
                        tipIcon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_success"));
                        break;
                    case Error:
                        tipIcon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_error"));
                        break;
                    case Info:
                        tipIcon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_info"));
                        break;
                    case Warn:
                        tipIcon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_warn"));
                        break;
                    case Network:
                        tipIcon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_network"));
                        break;
                    case Question:
                        tipIcon.setBackgroundResource(Res.drawable(mContext, "sdk_tip_question"));
                        break;
                }

                _this.setCancelable(iscanCancel);
                _this.show();
                // Display time in ms by message length: under 20 chars 2300, 20 to 39 chars 3000,
                // 40 or more 5000. Example: a 25-character message gets 3000 because only the
                // first check passes; a 45-character one passes both and ends at 5000, so the
                // checks must stay in this order.
                int closeDelay = 2300;
                if (message != null && message.length() >= 20) {
                    closeDelay = 3000;
                }
                if (message != null && message.length() >= 40) {
                    closeDelay = 5000;
                }
                final Tip mine = _this;  //只关本次显示的提示
                // The Handler uses the main looper because this runs inside the post, so the
                // delayed close also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (_this == mine) close();
                    }
                }, closeDelay);
            }
        });

    }

    public static void close() {
        // The outer check only avoids posting when nothing is shown; the inner one covers a tip
        // already cleared by the time the post runs, for example by its own timer.
        if (_this == null) {
            return;
        }
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                if (_this == null) {
                    return;
                }
                _this.dismiss();
                _this = null;
            }
        });
    }

    /**
     * Selects which icon show displays; None shows text only.
     */
    public enum TipType {None, Success, Error, Info, Warn, Network, Question}
}
