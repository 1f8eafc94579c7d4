/*
 * Gives callers one object bound to a Context for four kinds of feedback: a long toast, a system
 * alert with an OK button, a floating Tip and a Loading dialog. The toast and alert are built
 * inside comm.postMainThread callbacks. The tip and loading methods hand off to the static Tip and
 * Loading classes, which post to the main thread themselves and each keep a single shared
 * instance.
 */
package com.lanredex.module.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lanredex.GMInterface;
import com.lanredex.comm;

public class GMDialog {

    //region Init
    private Context mContext;

    public GMDialog(Context context) {
        mContext = context;
    }

    public static GMDialog init(Context context) {
        return new GMDialog(context);
    }
    //endregion

    //region 提示
    public void task(final String Msg) {
        // Posted to the main thread so callers on any thread can use it, such as the login error
        // handlers in GMWeixinAPI; the toast uses the application context rather than mContext
        // itself.
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), Msg, Toast.LENGTH_LONG).show();
            }
        });
    }
    //endregion

    //region 提示框
    public void alert(String message) {
        alert("", message, null);
    }

    public void alert(String title, String message) {
        alert(title, message, null);
    }

    /**
     * Both shorter overloads pass a null listener, so the OK button then only dismisses the
     * dialog; an empty title string comes from the one-argument form.
     */
    public void alert(final String Title, final String Msg, final DialogInterface.OnClickListener OnClickListener) {
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                AlertDialog alertdialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                alertdialog.setTitle(Title);
                alertdialog.setMessage(Msg);
                alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", OnClickListener);
                alertdialog.show();
            }
        });
    }
    //endregion

    //region 浮层提示
    public void tip(String msg) {
        Tip.show(mContext, msg, false, Tip.TipType.None);
    }

    public void tip(String msg, Tip.TipType tiptype) {
        Tip.show(mContext, msg, false, tiptype);
    }
    //endregion

    //region 数据提交中
    public void loading() {
        // The timeout is 120 * 1000 = 120000 ms, so the dialog closes itself after two minutes
        // unless loadingClose runs first; Back does not cancel it because false is passed.
        Loading.show(mContext, "", false, 120 * 1000);
    }

    public void loading(String msg) {
        Loading.show(mContext, msg, false, 120 * 1000);
    }

    public void loadingClose() {
        Loading.close();
    }
    //endregion

}
