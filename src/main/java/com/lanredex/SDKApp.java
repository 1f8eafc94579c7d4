/*
 * Boots the SDK when the process starts and then serves the game through static entry points for
 * login, payment and sharing. onCreate gathers the key, package type and channel id from manifest
 * meta-data, falling back to string resources, and Init decodes the key into config entries before
 * asking AppConfig to check the remote config. The success callback sets up crash reporting, logs
 * an app-start event and schedules the forced-update check. Login reuses a stored, unexpired login
 * or opens LoginView, and Payment first retries unfinished store orders before choosing a payment
 * UI by mode. Static fields carry context, config, billing objects and the current order between
 * these steps, so onCreate must run before any entry point. The host Activity must forward
 * onActivityResult and onRequestPermissionsResult here.
 */
package com.lanredex;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.CallbackManager;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.EventLogs;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.BillingUtils;
import com.lanredex.tools.Comm_Bugly;
import com.lanredex.tools.Comm_Order;
import com.lanredex.tools.Comm_TokenApp;
import com.lanredex.tools.GMEncrypt;
import com.lanredex.tools.PermissionUtils;
import com.lanredex.view.LoginView;
import com.lanredex.view.PaymentView;
import com.lanredex.view.PurchaseView;
import com.lanredex.view.SDKBrowserView;
import com.lanredex.view.ShareView;
import com.lanredex.view.WelcomeView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Android only instantiates an Application subclass when the manifest names it, and every static
 * method below depends on the fields that onCreate fills in.
 */
public class SDKApp extends Application {

    /**
     * Starts as the base context, but each Login and Payment call replaces it with the caller's
     * context, so later dialogs and views built from static callbacks use the most recent caller's
     * context.
     */
    public static Context mContext;
    /**
     * Created in onCreate; Login, Payment and the callbacks read it without a null check, except
     * the two payment-view success handlers, which fall back to AppConfig.init().
     */
    private static AppConfig _appConfig;
    /**
     * Holds the payment arguments saved by Payment; the Google Play path reads ItemCode,
     * GameOrderSN and role fields back from here rather than from the Params map.
     */
    private static AppData _appData;
    /**
     * Kept so onActivityResult can forward the token-app result to the open view; set to null in
     * the view's own callbacks.
     */
    private static PurchaseView _PurchaseView;  //支付視圖物件
    /**
     * Same role as _PurchaseView, but for pay mode 0; onActivityResult only reaches it when no
     * PurchaseView is held.
     */
    private static PaymentView _PaymentView;  //支付視圖物件

    //GooglePlay支付 所需參數(Start)
    private static BillingUtils _Billing;  //GP對象
    /**
     * Created lazily by InitBilling or the delayed order runnable, and set to null together with
     * _gmapi and _Billing once the closing server request answers.
     */
    private static GMDialog _dialog;
    /**
     * Shared by order creation and the closing callback of one Google Play purchase; recreated
     * when it is null.
     */
    private static GMAPI _gmapi;  //GM API
    /**
     * GM order number returned by order creation; the purchase, fail and consume callbacks all
     * look up the stored order through it, so only one Google Play purchase can be tracked at a
     * time.
     */
    private static String _OrderSN = "";
    //GooglePlay支付 所需參數(End)

    /** 目前處理中的異常訂單ID */
    private static int _ID;

    /** facebook SDK 必須參數 */
    public static CallbackManager FB_Callback;


    @Override
    public void onCreate() {
        // The database setup below must come before Init, because Init writes PackageType,
        // ChannelId and the decoded key entries through _appConfig.
        super.onCreate();

        //介面SDK
        SDKApp.mContext = this.getBaseContext();
        // Uses the base context; Login and Payment later overwrite mContext, but _appData and
        // _appConfig keep this one.
        SDKApp._appData = new AppData(this.getBaseContext());  //操作資料對象
        // Creates the table that Payment's set calls write into.
        SDKApp._appData.getDB();  //創建資料表

        _appConfig = new AppConfig(this.getBaseContext());
        _appConfig.getDB();  //創建資料表
        Comm_Order.init().getDB(); //創建資料表

        //基本參數變數
        String _GMKey = Res.getMetaData(mContext, "sdk_gmkey");
        // A manifest meta-data value wins; only when it is null or empty is the string resource of
        // the same name used, and the same rule applies to the package type and channel id below.
        if(_GMKey==null || _GMKey.length()==0 || _GMKey.equals("")){
            _GMKey = Res.getString(mContext, "sdk_gmkey");
        }
        String _PackageType = Res.getMetaData(mContext, "sdk_packagetype");
        if(_PackageType==null || _PackageType.length()==0 || _PackageType.equals("")){
            _PackageType = Res.getString(mContext, "sdk_packagetype");
        }
        String _ChannelId = Res.getMetaData(mContext, "sdk_channelid");
        if(_ChannelId==null || _ChannelId.length()==0 || _ChannelId.equals("")){
            _ChannelId = Res.getString(mContext, "sdk_channelid");
        }

        // Values that are still empty get defaults inside Init, not here.
        Init(_GMKey, _PackageType, _ChannelId);
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level){
        super.onTrimMemory(level);
    }

    /** 初始化 */
    private static void Init(String GMKey, String PackageType, String ChannelId)
    {
        // Any exception here, such as a null key, text that is not valid Base64 JSON, or a key
        // JSON without GameId or ConfigURL, is only logged, and CheckVersion is then never called.
        try {
            // An empty channel id becomes "1" and an empty package type becomes "googleplay"
            // before both are stored.
            if (ChannelId==null || ChannelId.equals("") || ChannelId.length()==0)
                ChannelId = "1";
            if (PackageType==null || PackageType.equals("") || PackageType.length()==0)
                PackageType = "googleplay";

            //設定AppConfig
            String WXAppId = Res.getMetaData(mContext, "sdk_wxappid");  //微信appid
            // The app id follows the same meta-data-then-resource fallback as the values read in
            // onCreate.
            if(WXAppId==null || WXAppId.length()==0 || WXAppId.equals("")){
                WXAppId = Res.getString(mContext, "sdk_wxappid");  //微信appid
            }
            AppConfig.init().setWXAppId(WXAppId);

            //設定 PackageType 和 ChannelId
            _appConfig.set("PackageType", PackageType);
            // Read back in openUserManage through AppConfig.init().get("ChannelId").
            _appConfig.set("ChannelId", ChannelId);

            //叫sdk後台接口獲取Config參數
            if (GMKey.length() != 0) {

                // The key is Base64 text of a JSON object, and each of its top-level entries is
                // copied into the config as a string value under its own name.
                String keyJson = GMEncrypt.Base64Decoding(GMKey);

                // The JSON must be an object; the getString calls below also turn numbers into
                // their string form before storing them.
                JSONObject val = new JSONObject(keyJson);
                Iterator<String> iter = val.keys();
                while(iter.hasNext()){
                    String k = iter.next();
                    String v = val.getString(k);
                    _appConfig.set(k, v);
                }

                //Config物件
                String GameId = val.getString("GameId");
                String ConfigURL = val.getString("ConfigURL");

                //PackageType
                _appConfig.CheckVersion(GameId, PackageType, ConfigURL, AppConfigCallback);
            }
            else
            {
                // Logged only; the SDK keeps running, and Login later stops at its APIDomain check
                // if the config never got a domain.
                Log.e("SDKApp.Init", "GMLog: " + Res.getString(mContext, "sdk_appconfig_error1"));
            }

        } catch (Exception ex) {
            Log.d("GMInit", "GMLog:  Init Error:" + ex.getMessage());
        }
    }

    //AppConfigCallback
    private static GMInterface.AppConfigCallback AppConfigCallback = new GMInterface.AppConfigCallback() {
        // Runs only after CheckVersion succeeds, so crash reporting, the start event and the
        // forced-update check all wait for the remote config.
        public void OnSuccess() {

            //Bugly注册
            if(!Comm_Bugly.isConfig){
                // Comm_Bugly.isConfig keeps registration to a single pass; the game id is reported
                // as the channel and the version code as the app version.
                CrashReport.UserStrategy _strategy = new CrashReport.UserStrategy(mContext);
                _strategy.setAppChannel(_appConfig.getGameId());
                _strategy.setAppVersion(String.valueOf(comm.getAppVersionCode(mContext)));
                _strategy.setAppPackageName(mContext.getPackageName());
                // The device id reported with crashes is the platform ANDROID_ID.
                _strategy.setDeviceID(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

                //初始化崩潰上報
                Comm_Bugly.initCrashReport(mContext, _appConfig.getBuglyAppId(), _strategy);
            }

            //寫入啟動App事件記錄
            EventLogs.init(mContext).InApp();

            // Schedules the check after a delay instead of running it inline.
            CheckForcedUpdate();
        }
        // Logs only; there is no retry, so the game runs on whatever config is stored locally.
        public void OnError() {
            Log.e("AppConfig.OnError", "GMLog:" + Res.getString(mContext, "sdk_appconfig_error2"));
        }
    };


    /**
     * 呼叫登入視窗
     * @param _context
     * @param _ServerId 區服ID(請務必傳入，如果遊戲有此功能)
     * @param OnCallback
     */
    public static void Login(Context _context, String _ServerId, final GMInterface.LoginCallback OnCallback)
    {
        // A null context returns without calling OnCallback, so the game gets no answer at all.
        if(_context==null)
        {
            Log.e("SDKApp.Login", "GMLog:mContext is null,請檢查一下傳入的mContext參數是否為空");
            return;
        }
        // The server id is stored before any check, so even a call that stops early leaves it
        // saved.
        AppData.init().set("ServerId", _ServerId);

        final Context mContext = _context;
        // Replaces the static context used by the dialogs and views opened from callbacks.
        SDKApp.mContext = mContext;

        //設定參數
        String APIDomain = _appConfig.getAPIDomain();
        // Null, empty, or the literal string "APIDomain" all count as an unset domain; the tip is
        // shown and OnCallback is never called.
        if(APIDomain==null || APIDomain.equals("APIDomain") || APIDomain.length()==0)
        {
            GMDialog.init(mContext).tip(Res.getString(mContext, "sdk_appconfig_error2"));
            return;
        }

        // An empty result, or a stored user whose LoginTime is empty, goes straight to LoginView.
        final Map<String, String> user = Users.init().getCurrentLogin("");
        if(user==null || user.size()<=0 || user.get("LoginTime").length() <= 0)
        {
            openLoginView(mContext, OnCallback);  //開啟登入視窗
            return;
        }
        // LoginTime is in milliseconds and the timeout in seconds; multiplying by 1000L keeps the
        // sum a long. For example, LoginTime 1,000,000 with a timeout of 3600 expires at 4,600,000
        // ms, and after that the login view opens instead.
        if(Long.valueOf(user.get("LoginTime")) + (AppConfig.init().getLoginTimeout() * 1000L) < System.currentTimeMillis())
        {
            openLoginView(mContext, OnCallback);  //開啟登入視窗
            return;
        }

        // The server is asked about the stored UserKey; any error from it drops the stored session
        // and shows LoginView.
        GMAPI gmapi = new GMAPI(mContext);
        gmapi.GMUserStatus(user.get("UserKey"), new GMInterface.onResult(){
            public void onSuccess(Object result){

                // Guests get the bind prompt first, and every other registration type goes
                // straight to the welcome view.
                int regType = Integer.valueOf(user.get("RegType"));
                //訪客提示
                if (regType == EnumDT.ENUserType.Guest.index)
                {
                    guestUpdateAlert(user, OnCallback);
                    return;
                }
                else
                {
                    openWelcomeView(mContext, user, OnCallback);
                }
            }

            public void onError(int code, String msg) {
                openLoginView(mContext, OnCallback);  //開啟登入視窗
            }
        });

    }

    /** 開啟歡迎視窗(for 老使用者)
     * @param mContext
     * @param user
     * @param OnCallback 登入回調
     */
    private static void openWelcomeView(final Context mContext, final Map<String, String> user, final GMInterface.LoginCallback OnCallback)  //開啟歡迎視窗
    {
        // View and dialog creation is handed to comm.postMainThread because Android widgets must
        // be built on the UI thread, and this is often reached from network callbacks.
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            public void run() {

                new WelcomeView(mContext, user, new GMInterface.WelcomeCallback(){
                    public void onAction(String type)
                    {
                        switch(type)
                        {
                            case "InGame":
                                //將狀態回傳給遊戲
                                int regType = Integer.valueOf(user.get("RegType"));
                                EnumDT.ENUserType loginType = EnumDT.ENUserType.UserLogin;
                                for ( EnumDT.ENUserType v : EnumDT.ENUserType.values())
                                {
                                    if (v.index == regType) {
                                        loginType = v;
                                        break;
                                    }
                                }

                                //顯示浮動選單
                                if(SDKApp._appConfig.getOpenFloatMenu()==1){
                                    FloatMenuButton.init(mContext).show();
                                }

                                // The game receives the stored id and signature; no new login
                                // request is made on this path.
                                OnCallback.onSuccess(user.get("UserId"), user.get("UserSign"), loginType);
                                break;
                            // Any action other than "InGame", such as switching account, reopens
                            // the full login view.
                            default:
                                openLoginView(mContext, OnCallback);
                                break;
                        }
                    }
                });
            }
        });
    }

    /** 開啟訪客提示視窗(for 訪客)
     * @param user
     * @param OnCallback
     */
    private static void guestUpdateAlert(final Map<String, String> user, final GMInterface.LoginCallback OnCallback)
    {
        // Builds the prompt with the static mContext, which Login has just set to the caller's
        // context.
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            public void run() {
                //訪客提示
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(Res.getString(mContext, "sdk_guestuptip_title"));
                builder.setMessage(Res.getString(mContext, "sdk_guestuptip_message"));
                // Binding goes to the web upgrade page, and closing that page lands on LoginView
                // rather than back in the game.
                builder.setPositiveButton(Res.getString(mContext, "sdk_guestuptip_bind"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUserManage(user, OnCallback);
                    }
                });
                // Declining the bind continues as a normal returning user through the welcome
                // view.
                builder.setNegativeButton(Res.getString(mContext, "sdk_guestuptip_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openWelcomeView(mContext, user, OnCallback);
                    }
                });
                builder.create().show();
            }
        });
    }

    /** 開啟會員系統(for 訪客)
     * @param options
     * @param OnCallback
     */
    private static void openUserManage(final Map<String, String> options, final GMInterface.LoginCallback OnCallback)
    {
        // The page language comes from the device locale and falls back to "en" if it is null.
        Configuration config = mContext.getResources().getConfiguration();
        String _PackageLanguage = config.locale.getLanguage();
        if(_PackageLanguage==null)_PackageLanguage = "en";

        // The upgrade page lives under the user domain from config, at the path upgradeUser.
        final String URL = AppConfig.init().getAppUserDomain();
        String _URL = String.format("%s/upgradeUser", URL);

        // A "?" is added when missing, and every parameter below starts with "&", so the query
        // takes the form upgradeUser?&TypeId=…&GameId=….
        if(_URL.indexOf("?") ==  -1){
            _URL = _URL + "?";
        }


        // TypeId and UserKey are added only when the stored user has them; the other parameters
        // are always present.
        if (options!=null && options.size()>0 && options.containsKey("RegType")){
            _URL+="&TypeId=" + options.get("RegType");
        }
        _URL+="&GameId=" + AppConfig.init().getGameId();
        _URL+="&SystemId=" + AppConfig.init().getSystemId();
        _URL+="&AdsId=" + "0";  //GA參數

        if (options!=null && options.size()>0 && options.containsKey("UserKey")){
            _URL+="&UserKey=" + options.get("UserKey");
        }

        _URL+="&Lang=" + _PackageLanguage;
        _URL+="&ChannelId=" + AppConfig.init().get("ChannelId");
        _URL+="&isHeader=" + "0";

        // The millisecond timestamp makes every URL unique, so a cached page is not reused.
        _URL+="&_t=" + System.currentTimeMillis();  //時間戳-破快取

        if (_URL.length()==0) return;
        final String _web_url = _URL;
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            public void run() {

                // The browser view has only a close callback, and its only outcome here is a fresh
                // LoginView.
                new SDKBrowserView(mContext, _web_url, new GMInterface.SDKBrowserCallback(){
                    @Override
                    public void onClose(){
                        openLoginView(mContext, OnCallback);
                    }
                });

            }
        });
    }

    /** 開啟登入視窗(核心)
     * @param mContext
     * @param OnCallback
     */
    private static void openLoginView(final Context mContext, final GMInterface.LoginCallback OnCallback)
    {
        // A new CallbackManager is made for each login view and stored in FB_Callback, so
        // onActivityResult feeds Facebook results into the manager this LoginView was given.
        FB_Callback = CallbackManager.Factory.create();
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            public void run() {
                // false is passed through to LoginView unchanged; its meaning lies in LoginView.
                new LoginView(mContext, false, FB_Callback, OnCallback);
            }
        });
    }

    /**
     * 呼叫支付
     * @param _context
     * @param _OrderSN 遊戲廠商的訂單編號
     * @param _ItemCode 商品代碼
     * @param _ServerId 區服ID(請務必傳入，如果遊戲有此功能參數)
     * @param _RoleId 角色ID
     * @param _RoleName 角色名稱
     * @param _RoleLevel 角色等級
     * @param _ExtraParams 自訂參數(選填)
     * @param OnCallback
     */
    public static void Payment(Context _context, final String _OrderSN, final String _ItemCode, final String _ServerId, final String _RoleId, final String _RoleName, final int _RoleLevel, final String _ExtraParams, final GMInterface.PayCallback OnCallback, final int _VipLv, final long _Exp, final int _Stage)
    {
        // A null context returns without calling OnCallback.
        if(_context==null)
        {
            Log.e("SDKApp.Payment", "GMLog:mContext is null,請檢查一下傳入的mContext參數是否為空");
            return;
        }
        final Context mContext = _context;
        // Overwrites the static context that every payment view and dialog below uses.
        SDKApp.mContext = _context;  //多次儲存會覆蓋

        Log.i("SDKApp.Payment", "GMLog: GameOrderSN=" + _OrderSN);
        Log.i("SDKApp.Payment", "GMLog: ItemCode=" + _ItemCode);
        Log.i("SDKApp.Payment", "GMLog: ServerId=" + _ServerId);
        Log.i("SDKApp.Payment", "GMLog: RoleId=" + _RoleId);
        Log.i("SDKApp.Payment", "GMLog: RoleName=" + _RoleName);
        Log.i("SDKApp.Payment", "GMLog: RoleLevel=" + _RoleLevel);
        Log.i("SDKApp.Payment", "GMLog: ExtraParams=" + _ExtraParams);
        Log.i("SDKApp.Payment", "GMLog: VipLv=" + _VipLv);
        Log.i("SDKApp.Payment", "GMLog: Exp=" + _Exp);
        Log.i("SDKApp.Payment", "GMLog: Stage=" + _Stage);

        //儲存於SQLite中
        _appData.set("GameOrderSN", _OrderSN);
        // Saved so the Google Play callbacks, which run later and do not receive these arguments,
        // can rebuild the order; ExtraParams is saved here as Extra but never put into Params.
        _appData.set("ItemCode", _ItemCode);
        _appData.set("ServerId", _ServerId);
        _appData.set("RoleId", _RoleId);
        _appData.set("RoleName", _RoleName);
        _appData.set("RoleLevel", _RoleLevel);
        _appData.set("Extra", _ExtraParams);
        _appData.set("VipLv", _VipLv);
        _appData.set("Exp", _Exp);
        _appData.set("Stage", _Stage);

        //傳遞給支付模組
        final Map<String, Object> Params = new HashMap<>();
        // Params carries the game order, item and role data to PaymentView or PurchaseView.
        Params.put("GameOrderSN", _OrderSN);
        Params.put("ItemCode", _ItemCode);
        Params.put("ServerId", _ServerId);
        Params.put("RoleId", _RoleId);
        Params.put("RoleName", _RoleName);
        Params.put("RoleLevel", _RoleLevel);

        Params.put("VipLv", _VipLv);
        Params.put("Exp", _Exp);
        Params.put("Stage", _Stage);

        //Start:商端訂單管理
        Comm_Order order = Comm_Order.init();
        // Runs before the count below, so whatever clear removes is not counted as abnormal.
        order.clear(); //清除錯誤訂單

        //獲取未完成的訂單數量
        int abnormalOrderCount = order.checkAbnormalOrder();
        // While unfinished orders exist, this call opens no payment UI and never calls OnCallback;
        // it starts the retry chain from ID 0, and the game has to call Payment again afterwards.
        if(abnormalOrderCount>0)
        {
            Log.i("PurchaseView", "GMLog:  AbnormalOrder 發現異常訂單有：" + abnormalOrderCount);

            GMDialog d = GMDialog.init(mContext);
            d.tip(Res.getString(mContext, "sdk_purchase_Re_Payment"));
            AbnormalOrder_handler(0, d, new GMAPI(mContext));
            return;
        }
        //End:商端訂單管理

        int ruleStatus = _appConfig.getPaymentModeRuleStatus();
        // Only status 1 asks the server for a mode; any other status uses the locally configured
        // mode.
        if(ruleStatus==1){
            //訂單規則
            GMAPI gmapi = new GMAPI(mContext);
            // Sends VIP level, experience and stage so the server can choose the payment mode.
            gmapi.GMPaymentMode(_VipLv, _Exp, _Stage, new GMInterface.onResult() {
                @Override
                public void onSuccess(Object result){
                    // The server value replaces the local mode unless it is null, empty or 99. For
                    // example, a local mode 0 with a server reply of "1" opens Google Play, while
                    // a reply of "99" keeps mode 0.
                    int payMode = _appConfig.getPaymentMode();
                    if(result!=null && !result.equals("")){
                        int serverPayMode = Integer.valueOf(result.toString());
                        if(serverPayMode!=99){
                            payMode = serverPayMode;
                        }
                    }
                    openPaymentView(payMode, Params, OnCallback);
                }
                @Override
                public void onError(int code, String msg){
                    // A failed rule request still opens payment, using the local mode.
                    int payMode = _appConfig.getPaymentMode();
                    openPaymentView(payMode, Params, OnCallback);
                }
            });
        }
        else
        {
            //預設
            int payMode = _appConfig.getPaymentMode();
            // Same mode numbers as openPaymentView: 0, 1 or any other value.
            openPaymentView(payMode, Params, OnCallback);
        }
    }


    /** 開啟支付介面
     * @param PayMode 支付模式 0:系統預設(PaymentView)、1:Google內購、其他:PurchaseView
     * @param Params
     * @param OnCallback
     */
    private static void openPaymentView(int PayMode, final Map<String, Object> Params, final GMInterface.PayCallback OnCallback)
    {
        // Mode 0 opens PaymentView, mode 1 starts Google Play billing, and every other value opens
        // PurchaseView.
        switch (PayMode)
        {
            case 0:  //支付系統預設(N項)
                comm.postMainThread(new GMInterface.MainTheardCallback() {
                    public void run() {
                        // The view is held in _PaymentView so a token-app result can be forwarded
                        // to it while it is open.
                        _PaymentView = new PaymentView(mContext, Params, new GMInterface.PayCallback() {
                            public void onSuccess(String OrderSN) {

                                // When the config flag is 1, a successful order is also reported
                                // through GMPayment_Result, with no callback for its answer.
                                if(_appConfig==null)_appConfig = AppConfig.init();
                                if(_appConfig.getOpenLogTopupEvents()==1){
                                    GMAPI gmapi = new GMAPI(mContext);
                                    gmapi.GMPayment_Result(OrderSN, null);
                                }

                                // The reference is cleared before the game callback, so any later
                                // onActivityResult skips this view.
                                _PaymentView = null;  //釋放視圖
                                OnCallback.onSuccess(OrderSN);
                            }
                            public void onError(String ErrorMsg) {
                                _PaymentView = null;  //釋放視圖
                                OnCallback.onError(ErrorMsg);
                            }
                        });
                    }
                });
                break;
            case 1:  //GP內購
                // InitBilling may give up at once, for example without Play services; the delayed
                // runnable checks for this through _Billing.
                InitBilling(OnCallback);
                // new Handler() with no argument binds to the calling thread's Looper, so this
                // path needs Payment to be called from a thread that has one; the order is created
                // one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops when there is no context or billing object; in the cases where
                        // InitBilling gave up before building one, it has already shown a tip.
                        if(mContext==null || _Billing==null) return;  //GP不可用時InitBilling已提示
                        if(_dialog == null) _dialog = new GMDialog(mContext);
                        if(_gmapi == null) _gmapi = new GMAPI(mContext);

                        _dialog.loading();
                        Log.i("PurchaseView", "GMLog:  GP內購 平台發起下單請求...");
                        // The GM order is created first, and only its number, once returned,
                        // starts the store purchase.
                        _gmapi.GMPay_CreateOrder(EnumDT.ENPayTypeId.Googleplay, new GMInterface.onResult() {

                            //回傳下單成功的GM訂單(供GP內購使用)
                            public void onSuccess(Object _orderSN){
                                _dialog.loadingClose();
                                Log.i("PurchaseView", "GMLog:  GP內購 平台下單成功，發起GP內購請求...");

                                // Stored in the static field so the purchase, fail and consume
                                // callbacks registered in InitBilling can find this order.
                                _OrderSN = _orderSN.toString();  //取得GM訂單

                                //Start:商端訂單管理
                                Comm_Order.init().startListener(String.valueOf(Users.init().getLoginUserId()), _appData.get("ItemCode"), _OrderSN,
                                        _appData.get("GameOrderSN"),
                                        _appData.get("ServerId"), _appData.get("RoleId"), _appData.get("RoleName"), Integer.valueOf(_appData.get("RoleLevel")) );
                                //End:商端訂單管理

                                _Billing.setDeveloperPayload(_OrderSN);  //將GM訂單放在Developer欄位
                                // Before this call the order is registered with Comm_Order and its
                                // number is put in the developer payload; RoleLevel is read back
                                // from _appData and parsed as an int.
                                _Billing.BuyInApp(_appData.get("ItemCode"));  //開啟支付介面
                            }

                            //回傳下單失敗原因
                            public void onError(int type, String msg) {
                                // A failed order creation only shows a tip; OnCallback is not
                                // called.
                                _dialog.loadingClose();  //關閉Loading
                                Log.i("PurchaseView", "GMLog:  GP內購 平台下單失敗," + msg);
                                _dialog.tip(msg);
                            }

                        });
                    }
                }, 1000);

                break;
            default:  //PurchaseView
                comm.postMainThread(new GMInterface.MainTheardCallback() {
                    public void run() {
                        // Same flow as PaymentView, held in _PurchaseView so token-app results
                        // reach it first in onActivityResult.
                        _PurchaseView = new PurchaseView(mContext, Params, new GMInterface.PayCallback() {
                            public void onSuccess(String OrderSN) {

                                if(_appConfig==null)_appConfig = AppConfig.init();
                                if(_appConfig.getOpenLogTopupEvents()==1){
                                    GMAPI gmapi = new GMAPI(mContext);
                                    gmapi.GMPayment_Result(OrderSN, null);
                                }

                                _PurchaseView = null;  //釋放視圖
                                OnCallback.onSuccess(OrderSN);
                            }
                            public void onError(String ErrorMsg) {
                                _PurchaseView = null;  //釋放視圖
                                OnCallback.onError(ErrorMsg);
                            }
                        });
                    }
                });
                break;
        }
    }


    /** 初始化GP對象(For GooglePlay)
     * @param OnCallback
     */
    private static void InitBilling(final GMInterface.PayCallback OnCallback)
    {
        // Without a context there is no billing object, and the delayed runnable then stops too.
        if(mContext==null) return;

        if(_dialog == null) _dialog = new GMDialog(mContext);
        if(_gmapi == null) _gmapi = new GMAPI(mContext);

        // Without Play services the tip is shown and no new billing object is created.
        if (!BillingUtils.isGooglePlayServicesAvailable(mContext)) {
            _dialog.tip(Res.getString(mContext, "sdk_purchase_nobillig"));
            return;
        }

        //建立GP連線
        _Billing = new BillingUtils(mContext);
        // A new BillingUtils is built for each Google Play payment; a successful connection needs
        // no action, and a failed one only shows a tip.
        _Billing.startConnect(new BillingUtils.onConnectResult() {

            //連線成功
            public void onConnectSuccess(){
            }

            //連線失敗
            public void onConnectError(){
                // OnCallback is not called on a connection failure.
                _dialog.tip(Res.getString(mContext, "sdk_purchase_connecterror"));
            }
        });

        //註冊下單完成狀態
        _Billing.setBillingResult(new BillingUtils.onBillingResult() {

            //支付成功
            @Override
            public void onPurchaseSuccess(Purchase purchase){
                // Called with the purchase the store returns; the order it belongs to is the one
                // in _OrderSN.
                Log.i("PurchaseView", "GMLog:onPurchaseSuccess");
                Log.i("PurchaseView", "GMLog: onPurchaseSuccess Sku=" + purchase.getSku());
                Log.i("PurchaseView", "GMLog: onPurchaseSuccess OrderId=" + purchase.getOrderId());
                Log.i("PurchaseView", "GMLog: onPurchaseSuccess ItemCode=" + _appData.get("ItemCode"));

                String ChannelOrderSN = purchase.getOrderId();
                String fingerprint = purchase.getOriginalJson();
                String purchaseToken = purchase.getPurchaseToken();

                // An empty order id, original JSON or token stops the flow with a tip, before
                // anything is saved or sent to the server.
                if (ChannelOrderSN.length()==0 || fingerprint.length()==0 || purchaseToken.length()==0)
                {
                    Log.i("PurchaseView", "GMLog: onPurchaseSuccess 檢測到訂單號或返回數據異常");
                    _dialog.tip(Res.getString(mContext, "sdk_onPurchaseSuccess_error"));
                    return;
                }

                //保存指紋(方便失敗時補單)
                Comm_Order.init().PurchaseSuccess(_OrderSN, ChannelOrderSN, fingerprint, purchaseToken);  //設置purchaseToken

                //額外:結單(向GM請求發貨，避免在補單狀態)
                Log.i("PurchaseView", "GMLog:  GP內購 平台發起结单請求");
                // The store's original JSON is sent as the verification data, along with the role
                // fields saved by Payment.
                _dialog.loading();
                // The GM order, store order id and game order travel together, so the server can
                // link the store receipt to the game's order.
                _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.Googleplay,  _OrderSN, ChannelOrderSN, _appData.get("GameOrderSN"),
                        fingerprint, _appData.get("ServerId"), _appData.get("RoleId"), _appData.get("RoleName"), String.valueOf(_appData.get("RoleLevel")),
                        new GMInterface.onResult(){

                            // Only a successful server close removes the order from Comm_Order and
                            // reports success to the game.
                            public void onSuccess(Object result){
                                _dialog.loadingClose();  //關閉Loading
                                Log.i("PurchaseView", "GMLog:  GP內購 平台结单成功，內購支付成功");

                                //商端訂單管理
                                Comm_Order.init().Remove(_OrderSN);

                                // The game hears about success only after the server has confirmed
                                // the order, not when the store purchase itself finishes.
                                OnCallback.onSuccess(_OrderSN);  //回傳成功的支付

                                //釋放物件
                                _gmapi = null;
                                // Dropping the dialog, API and billing objects makes the next
                                // Google Play payment build fresh ones.
                                _dialog = null;
                                _Billing = null;
                            }

                            // On failure the Comm_Order entry is not removed, and the game
                            // receives the server message as the error.
                            public void onError(int type, String msg) {
                                Log.i("PurchaseView", "GMLog:  GP內購 平台结单失敗" + msg);
                                _dialog.loadingClose();  //關閉Loading
                                _dialog.tip(msg);

                                // The billing objects are dropped here too, so a retry starts with
                                // a new connection.
                                OnCallback.onError(msg);

                                _gmapi = null;
                                _dialog = null;
                                _Billing = null;
                            }
                        });

            }

            //支付失敗
            @Override
            public void onPurchaseFail(int responseCode){
                // OK and USER_CANCELED end quietly without calling OnCallback; any other code
                // shows the text resource named "sdk_GPPurchase" plus the code, for example
                // "sdk_GPPurchase7" for ITEM_ALREADY_OWNED.
                _dialog.loadingClose();  //關閉Loading
                Log.i("PurchaseView", "GMLog: onPurchaseFail responseCode：" + responseCode);

                // 0:返回正常 1:用戶取消 7:商品已擁有(需先消耗)

                if(responseCode==BillingClient.BillingResponseCode.OK || responseCode==BillingClient.BillingResponseCode.USER_CANCELED) return;  //正常或用戶取消
                // For an item that is already owned, the token stored for the current _OrderSN is
                // consumed when one exists, so the item can be bought again.
                if(responseCode==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    // An empty token means nothing was saved for this order, and no consume is
                    // started.
                    String purchaseToken = Comm_Order.init().getPurchaseToken(_OrderSN);
                    if(purchaseToken.length()!=0){
                        _Billing.consumeAsync(purchaseToken);
                    }
                    // The tip is shown whether or not a consume was started.
                    _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
                    return;
                }
                _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
            }

            //支付錯誤
            @Override
            public void onPurchaseError(int code, String msg){
                // Store errors show the message with its code appended; OnCallback is not called.
                _dialog.loadingClose();  //關閉Loading
                Log.i("PurchaseView", "GMLog: onPurchaseError code=" + code + ",Msg=" + msg);
                _dialog.tip(msg+"，code="+code);
            }

        });

        //註冊商品查詢回調
        _Billing.setQueryResult(new BillingUtils.onQueryResult() {
            // The query result is only logged for the SKU that matches the saved ItemCode; nothing
            // here starts a purchase.
            @Override
            public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList){
                _dialog.loadingClose();  //關閉Loading
                Log.i("OnQueryFinishedListener", "GMLog_Googleplay 查询回调接口 onQuerySuccess");

                // Entries for other SKUs are skipped without logging.
                for(SkuDetails skuDetails: skuDetailsList)
                {
                    if(skuDetails.getSku().equals(_appData.get("ItemCode")))
                    {
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Sku " + skuDetails.getSku());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Type " + skuDetails.getType());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Title= " + skuDetails.getTitle());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Des= " + skuDetails.getDescription());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Rree Trial Period " + skuDetails.getFreeTrialPeriod());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Price " + skuDetails.getPrice());
                    }
                }
            }

            @Override
            public void onQueryFail(int responseCode){
                // The tip includes the response code so the store failure can be identified.
                _dialog.loadingClose();  //關閉Loading
                Log.i("PurchaseView", "GMLog: onQueryFail responseCode=" + responseCode);
                _dialog.tip(Res.getString(mContext, "sdk_onQueryFail") + "(responseCode:" + responseCode + ")");
            }
        });

        //監控商品消費回調(消費商品)
        _Billing.setConsumeResult(new BillingUtils.onConsumeResult() {

            //成功
            @Override
            public void onConsumeSuccess(String purchaseToken){
                // Marks the current _OrderSN as used in Comm_Order, so this relies on _OrderSN
                // still naming the order whose token was consumed.
                _dialog.loadingClose();  //關閉Loading
                Log.i("PurchaseView", "GMLog onConsumeSuccess");

                //商端訂單管理
                Comm_Order.init().USE(_OrderSN);
            }

            //失敗
            @Override
            public void onConsumeFail(int responseCode){
                _dialog.loadingClose();  //關閉Loading
                Log.i("PurchaseView", "GMLog onConsumeFail responseCode：" + responseCode);
            }

        });
    }

    /**
     * Retries unfinished orders one at a time, each step posted to the main Looper after one
     * second; every next step passes the ID of the order just handled, and the chain ends only
     * when no order is returned.
     */
    public static void AbnormalOrder_handler(final int startId, final GMDialog d, final GMAPI gmapi)
    {
        // Runs on the main Looper, so this can be called from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //Start:商端訂單管理
                Map<String, String> order = Comm_Order.init().AbnormalOrder(startId);
                // No order left ends the chain: _ID is reset to 0 and the completion tip replaces
                // the retry message.
                if(order == null || order.size()==0 ){
                    SDKApp._ID = 0;
                    d.tip(Res.getString(mContext, "sdk_purchase_Re_PaymentComplete"));
                    return;
                }

                Log.i("PurchaseView", "GMLog:  AbnormalOrder 開始處理訂單：" +order.get("OrderSN"));
                // The order's ID is kept in the shared static field and becomes the start point of
                // the next step.
                SDKApp._ID = Integer.valueOf(order.get("ID"));

                int count = Integer.valueOf(order.get("handleCount"));
                // An order that has been tried five times is removed and skipped. For example, a
                // handleCount of 4 is stored as 5 and tried once more, and the next pass removes
                // the order.
                if(count >= 5){
                    Log.e("PurchaseView", "GMLog:  AbnormalOrder 發現訂單：" + order.get("OrderSN") + "，補單操作超額");
                    d.tip(Res.getString(mContext, "sdk_purchase_Re_PaymentCountExcess"));

                    // Removal happens before the recursive call, so the skipped order is not sent
                    // to the server again.
                    Comm_Order.init().Remove( order.get("OrderSN"));
                    AbnormalOrder_handler(SDKApp._ID, d, gmapi);
                    return;
                }

                // The count is raised before the request is sent, so a retry that never answers
                // still counts toward the limit of five.
                Comm_Order.init().AddhandleCount( order.get("OrderSN"), count+1);

                //執行結單
                d.loading(Res.getString(mContext, "sdk_purchase_Re_Paymenting"));
                // Uses the saved VerifyJSON and role fields, so a retry does not depend on
                // anything held in _appData.
                gmapi.GMPay_Callback(EnumDT.ENPayTypeId.Googleplay, order.get("OrderSN"), order.get("ChannelOrderSN"), order.get("GameOrderSN"),
                                     order.get("VerifyJSON"), order.get("ServerId"), order.get("RoleId"), order.get("RoleName"), order.get("RoleLevel"),
                        new GMInterface.onResult() {
                                @Override
                                public void onSuccess(Object result) {
                                    d.loadingClose();  //關閉Loading
                                    Log.i("PurchaseView","GMLog:  AbnormalOrder 平台结单成功，內購支付成功");
                                    // Only a confirmed close removes the order; either way the
                                    // chain moves on to the next ID.
                                    Comm_Order.init().Remove(order.get("OrderSN"));
                                    AbnormalOrder_handler(SDKApp._ID, d, gmapi);
                                }

                                @Override
                                public void onError(int type, String msg){
                                    Log.e("PurchaseView", "GMLog:  AbnormalOrder 平台结单失敗" + msg);
                                    d.loadingClose();  //關閉Loading
                                    // A failed order stays stored with its raised count and is
                                    // tried again by a later chain.
                                    AbnormalOrder_handler(SDKApp._ID, d, gmapi);
                                }
                            });
                //End:商端訂單管理
            }
        }, 1000);
    }

    /**
     * 開啟分享視窗
     * @param OnCallback
     */
    public static void taskInShareView(Context mContext, GMInterface.OnShareListener OnCallback){
        //獲取分享事件id
        String EventId = AppConfig.init().getTask_ShareEventId();
        // An empty event id or "0" means no share event is configured; the call logs and returns
        // without calling OnCallback.
        if(EventId.equals("") || EventId.equals("0")) {
            Log.e("SDKApp", "====EKLog==== 没有绑定分享事件");
            return;
        }
        final Context _mContext = mContext;
        final GMInterface.OnShareListener _OnCallback = OnCallback;
        // The event data is fetched before the share view opens, and its "Image" value is passed
        // to the view.
        AppEvent event = new AppEvent(_mContext);
        event.getData(EventId, new AppEvent.OnAppEventListener(){
            @Override
            public void onSuccess(final Map<String, Object> ret){
                // A missing "Image" entry would make toString throw here, since the value is used
                // without a check.
                new ShareView(_mContext, ret.get("Image").toString(), _OnCallback);
            }
            public void onError(){
                GMDialog.init(_mContext).tip("event error");
            }
        });
    }




    /** 強制更新
     */
    private static void CheckForcedUpdate()
    {
        // Runs on the main Looper three seconds after the remote config succeeds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String forcedUpdateInfo = _appConfig.getForcedUpdateInfo();
                    Log.e("GMStaticConfig", "GMLog:  强制更新信息：" + forcedUpdateInfo);
                    // An empty update-info string means no forced update is configured.
                    if(forcedUpdateInfo==null || forcedUpdateInfo.equals("") || forcedUpdateInfo.length()<=0) return;

                    JSONObject json = new JSONObject(forcedUpdateInfo);
                    // isUpdateClient 0 turns the check off even when a minimum version is given.
                    int isUpdateClient = json.getInt("isUpdateClient");
                    if (isUpdateClient == 0) return;

                    // Compares the app's version code with the minimum: the update is forced when
                    // the current code is at or below it. For example, code 15 with a minimum of
                    // 15 forces the update, while 16 does not.
                    int GameTargetVersion = comm.getAppVersionCode(mContext);
                    int MinUpdateVersion = json.getInt("UpdateMiniTargetVersion");

                    // Missing JSON fields or malformed text make the getters throw; the catch only
                    // logs, and the app keeps running.
                    if (GameTargetVersion > MinUpdateVersion) return;
                    String UpdateClientUrl = json.getString("UpdateClientUrl");

                    //更新遊戲版本
                    comm.OpenDefaultBrowser(mContext, UpdateClientUrl);
                    // After opening the download page the process is killed, so the game cannot
                    // continue on the old version.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                } catch (Exception ex) {
                    Log.e("GMStaticConfig", "GMLog:  强制更新发生错误：" + ex.getMessage());
                }
            }
        }, 3000);
    }


    /**
     * 當Facebook登入、支付服務運作時，請務必在主Activity中加入此函式
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode,  Intent data){

        /** Facebook 回調 */
        if (FB_Callback!=null)
            FB_Callback.onActivityResult(requestCode, resultCode, data);

        //Payment
        if(requestCode==Comm_TokenApp.TokenApp_RequestCode && _PurchaseView != null)
        {
            // A PurchaseView takes the token-app result first; PaymentView receives it only when
            // no PurchaseView is held, so only one view ever gets it.
            _PurchaseView.onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode==Comm_TokenApp.TokenApp_RequestCode && _PaymentView != null)
        {
            // Reached only for the token-app request code while _PurchaseView is null.
            _PaymentView.onActivityResult(requestCode, resultCode, data);
        }


    }


    /** 權限驗證
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only the contact request code is passed to PermissionUtils; results for other codes are
        // ignored here.
        if(requestCode == PermissionUtils.REQUEST_CODE_CONTACT)
        {
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
    }


}
