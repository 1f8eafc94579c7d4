/*
 * Shows a welcome panel for a returning user and counts down before entering the game. A Timer
 * ticks each second, starting one second after launch, and adds loading dots to txtloading on the
 * main thread. When the count reaches zero, every stacked view closes and the callback receives
 * "InGame". "ReLogin" stops the countdown and reports the action. The user manage button stops the
 * countdown, opens an account page in SDKBrowserView, and starts a fresh four-second countdown
 * when that browser closes.
 */
package com.lanredex.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lanredex.AppConfig;
import com.lanredex.GMInterface;
import com.lanredex.comm;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeView extends SDKBaseView {
    private GMDialog _dialog;
    private GMAPI _gmapi;
    private GMInterface.WelcomeCallback _cb;
    private Timer mTimer;
    private Map<String, String> _user;
    /**
     * Seconds left; it is set back to 4 before each restart.
     */
    public int TimeSecond = 4;

    public WelcomeView(Context mContext, Map<String, String> _user, GMInterface.WelcomeCallback cb) {
        // Uses the "tipdialog_anim" window animation style instead of the default.
        super(mContext, "sdk_welcomeview", false, false, false, "tipdialog_anim");
        super.show();

        _dialog = new GMDialog(mContext);
        _gmapi = new GMAPI(mContext);
        this._cb = cb;
        this._user = _user;

        BtnEvent();
        TimeOutRunGame();
    }

    private void BtnEvent() {
        getTextView("txtusername").setText(_user.get("UserName"));
        setOnClick("btnrelogin", new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                _cb.onAction("ReLogin");
            }
        });
        setOnClick("btnUserManage", new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mTimer.cancel();

                String language = mContext.getResources().getConfiguration().locale.getLanguage();
                if (language == null) language = "en";

                // Each parameter is appended as "&key=value"; when the base has no "?", one is
                // added first, giving ".../Main?&TypeId=...". TypeId and UserKey are added only
                // when _user holds them, and _t makes every URL distinct.
                String url = String.format("%s/Main", AppConfig.init().getAppUserDomain());
                if (url.indexOf("?") == -1) url += "?";
                if (_user != null && _user.size() > 0 && _user.containsKey("RegType")) url += "&TypeId=" + _user.get("RegType");
                url += "&GameId=" + AppConfig.init().getGameId();
                url += "&SystemId=" + AppConfig.init().getSystemId();
                url += "&AdsId=0";
                if (_user != null && _user.size() > 0 && _user.containsKey("UserKey")) url += "&UserKey=" + _user.get("UserKey");
                url += "&Lang=" + language;
                url += "&ChannelId=" + AppConfig.init().get("ChannelId");
                url += "&isHeader=0";
                url += "&_t=" + System.currentTimeMillis();

                if (url.length() == 0) return;

                new SDKBrowserView(mContext, url, new GMInterface.SDKBrowserCallback() {
                    @Override
                    public void onClose() {
                        // Reset before restarting, because the cancelled countdown left TimeSecond
                        // at whatever value it had reached.
                        TimeSecond = 4;
                        TimeOutRunGame();
                    }
                });
            }
        });
    }

    /**
     * Trace from 4: ticks at 1 to 4 seconds post 4, 3, 2 and 1, lowering TimeSecond to 0. The tick
     * at 5 seconds sees 0, cancels the timer and posts 0, which closes every view and reports
     * "InGame".
     */
    public void TimeOutRunGame() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside the task stops later runs, but the current run continues,
                // so the zero tick still posts its update.
                if (TimeSecond <= 0 && mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                Log.i("Timer", "GMLog:  " + TimeSecond + "后自动进入游戏");
                // Copied into a final local, because TimeSecond is decremented before the posted
                // callback runs.
                final int second = TimeSecond;
                comm.postMainThread(new GMInterface.MainTheardCallback() {
                    @Override
                    public void run() {
                        String sLoading = getTextView("txtloading").getText().toString();
                        // The dots cycle through ".", "..", "..." and then back to ".".
                        if (sLoading.length() == 3) sLoading = "";
                        sLoading += ".";
                        getTextView("txtloading").setText(sLoading);

                        if (second <= 0) {
                            closeAll();
                            _cb.onAction("InGame");
                        }
                    }
                });
                TimeSecond--;
            }
        }, 1000, 1000);
    }
}
