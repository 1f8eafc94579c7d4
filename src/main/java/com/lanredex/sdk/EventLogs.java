/*
 * Sends game lifecycle events to Facebook App Events and Firebase Analytics, and records one-time
 * flags and the current role details in AppData. Callers reach it through init, which builds one
 * shared instance from the given Context or SDKApp.mContext; each reporting method then builds its
 * own parameter Bundle and logger per call. Login and Register map the account type to a method
 * string used by both services. InGame, LevelUp and Complete_Teaching store role, level and server
 * in AppData before logging, and InApp and OpenGMMainActivity check a stored flag so their work
 * happens once per stored data.
 */
package com.lanredex.sdk;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.lanredex.AppData;
import com.lanredex.EnumDT;
import com.lanredex.SDKApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Map;

/**
 * 统计事件
 */
public class EventLogs {

    /**
     * Shared instance created by the first init; later calls return it and ignore their context
     * argument.
     */
    private static EventLogs logs = null;

    private Context mContext;

    /**
     * Static, so it is shared by all instances; several methods reload it from AppData.init before
     * use.
     */
    private static AppData gmdata = null;

    private GMAPI gmapi;

    public EventLogs(Context context) {
        this.mContext = context;
        this.gmapi = new GMAPI(this.mContext);
        this.gmdata = AppData.init();
    }

    //region Init
    public static EventLogs init(Context context) {
        // A null context falls back to SDKApp.mContext.
        if (context == null) {
            context = SDKApp.mContext;
        }
        if (logs == null) {
            logs = new EventLogs(context);
        }
        return logs;
    }
    //endregion

    //region App首次进入

    /**
     * First time opening the app
     */
    public void InApp() {
        // Any non-empty stored value counts as already recorded, so only the first call writes
        // "1"; no analytics event is sent here.
        String InApp = gmdata.get("GMAnalysis_InApp");
        if (InApp != null && InApp.length() > 0) {
            return;
        }
        gmdata.set("GMAnalysis_InApp", "1");
    }

    /**
     * 退出游戏
     *
     * @param zoneId
     * @param roleId
     * @param roleName
     * @param level
     */
    public void ExitApp(String zoneId, String roleId, String roleName, int level) {
        //fb统计
        Map<String, String> tags = new Hashtable<String, String>();
        tags.put("UserKey", Users.init().getLoginUserKey());
        tags.put("ServerId", zoneId);
        tags.put("RoleId", roleId);
        tags.put("RoleLv", String.valueOf(level));
        tags.put("RoleName", roleName);
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mContext);
        Bundle params = new Bundle();
        params.putString("ServerId", zoneId);
        params.putString("RoleId", roleId);
        params.putString("RoleName", roleName);
        params.putInt("fb_level", level);
        // Logged with a value of 1 and the role details; level goes under fb_level, the same key
        // the other role events use.
        logger.logEvent("Exit_Game", 1, params);
    }
    //endregion

    //region 只开启一次
    public void OpenGMMainActivity() {
        // Reloads AppData before reading the flag, so OpenMain is sent once for as long as the
        // stored flag exists.
        gmdata = AppData.init();
        String OpenGMMainActivity = gmdata.get("GMAnalysis_OpenGMMainActivity");
        if (OpenGMMainActivity != null && OpenGMMainActivity.length() > 0) {
            return;
        }
        gmdata.set("GMAnalysis_OpenGMMainActivity", "1");

        //fb统计
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mContext);
        logger.logEvent("OpenMain");
    }
    //endregion

    //region Login
    /**
     * 登录统计
     *
     * @param type
     * @param userId
     */
    public void Login(EnumDT.ENUserType type, String userId) {
        //fb统计
        String method = "Platform_Login";
        // Types other than Guest, Facebook and Wechat keep the default Platform_Login. The same
        // string is the Facebook event name and the Firebase LOGIN method, e.g. Wechat gives
        // Wechat_Login in both.
        switch (type) {
            case Guest:
                method = "Guest_Login";
                break;
            case Facebook:
                method = "Facebook_Login";
                break;
            case Wechat:
                method = "Wechat_Login";
                break;
        }
        Bundle params = new Bundle();
        params.putString("UserId", userId);
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mContext);
        logger.logEvent(method, params);

        //fc统计
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    //endregion

    //region Register
    public void Register(EnumDT.ENUserType type, String userId) {
        //fb统计
        String method = "Platform";
        // Same mapping as Login without the _Login suffix; unmatched types report Platform.
        switch (type) {
            case Guest:
                method = "Guest";
                break;
            case Facebook:
                method = "Facebook";
                break;
            case Wechat:
                method = "Wechat";
                break;
        }
        Bundle params = new Bundle();
        params.putString("UserId", userId);
        // fb_registration_method carries the mapped type alongside the standard
        // completed-registration event.
        params.putString("fb_registration_method", method);
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mContext);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);

        //fc统计
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    //endregion

    //region Payment
    public void Payment(BigDecimal money, String currency, String productid) {
        //fb统计
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productid);
        // Currency.getInstance accepts only an ISO 4217 code such as USD and throws
        // IllegalArgumentException otherwise, so an invalid currency stops the method before the
        // Firebase event.
        logger.logPurchase(money, Currency.getInstance(currency), parameters);

        //fc统计
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, currency);
        // money.floatValue() rounds to float precision, e.g. 1234567.89 is sent as 1234567.875;
        // the currency code goes in as the virtual currency name of an EARN_VIRTUAL_CURRENCY
        // event.
        bundle.putFloat(FirebaseAnalytics.Param.VALUE, money.floatValue());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);
    }
    //endregion

    //region InGame
    public void InGame(String zoneid, String roleId, String rolename, int level) {
        // Keeps the latest role, level and server under fixed AppData keys; LevelUp and
        // Complete_Teaching overwrite the same keys.
        gmdata = AppData.init();
        gmdata.set("RoleId", roleId);
        gmdata.set("RoleName", rolename);
        gmdata.set("RoleLevel", level);
        gmdata.set("ServerId", zoneid);
        // Also passes name and level to the Users record; InGame is the only method here that does
        // so.
        Users.init().SaveRoleInfo(rolename, level);
        //fb统计
        Map<String, String> tags = new Hashtable<String, String>();
        tags.put("UserKey", Users.init().getLoginUserKey());
        tags.put("ServerId", zoneid);
        tags.put("RoleId", roleId);
        tags.put("RoleLv", String.valueOf(level));
        tags.put("RoleName", rolename);
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mContext);
        Bundle params = new Bundle();
        params.putString("ServerId", zoneid);
        params.putString("RoleId", roleId);
        params.putString("RoleName", rolename);
        params.putInt("fb_level", level);
        logger.logEvent("In_Game", 1, params);
    }
    //endregion

    //region LevelUp角色升级
    public void LevelUp(String zoneid, String roleId, String rolename, int level) {
        gmdata = AppData.init();
        gmdata.set("RoleId", roleId);
        gmdata.set("RoleName", rolename);
        gmdata.set("RoleLevel", level);
        gmdata.set("ServerId", zoneid);
        //fb统计
        Map<String, String> tags = new Hashtable<String, String>();
        tags.put("UserKey", Users.init().getLoginUserKey());
        tags.put("RoleId", roleId);
        tags.put("RoleLv", String.valueOf(level));
        tags.put("RoleName", rolename);
        Bundle params = new Bundle();
        params.putString("ServerId", zoneid);
        params.putString("RoleId", roleId);
        params.putString("RoleName", rolename);
        params.putInt("fb_level", level);
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mContext);
        // Sent as the standard achieved-level event; Complete_Teaching sends the same event name,
        // set apart only by its success parameter.
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);

        //fc统计
        Bundle bundle = new Bundle();
        // Firebase LEVEL_UP carries only the role name and level; server and role id go only to
        // Facebook.
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, rolename);
        bundle.putInt(FirebaseAnalytics.Param.LEVEL, level);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }
    //endregion

    //region Complete_Teaching完成新手教程
    public void Complete_Teaching(String zoneid, String roleId, String rolename, int level) {
        gmdata = AppData.init();
        gmdata.set("RoleId", roleId);
        gmdata.set("RoleName", rolename);
        gmdata.set("RoleLevel", level);
        gmdata.set("ServerId", zoneid);
        //fb统计
        Map<String, String> tags = new Hashtable<String, String>();
        tags.put("UserKey", Users.init().getLoginUserKey());
        tags.put("ServerId", zoneid);
        tags.put("RoleId", roleId);
        tags.put("RoleLv", String.valueOf(level));
        tags.put("RoleName", rolename);

        Bundle params = new Bundle();
        params.putString("ServerId", zoneid);
        params.putString("RoleId", roleId);
        params.putString("RoleName", rolename);
        params.putInt("fb_level", level);
        // EVENT_PARAM_SUCCESS = 1 is the only parameter that separates this from a LevelUp report
        // on the Facebook side.
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
        AppEventsLogger logger = AppEventsLogger.newLogger(this.mContext);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);

        //fc统计
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Firebase receives TUTORIAL_COMPLETE with no parameters, so the role details reach only
        // Facebook.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }
    //endregion
}
