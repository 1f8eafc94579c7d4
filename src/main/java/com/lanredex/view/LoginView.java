package com.lanredex.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.EventLogs;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.GMWeixinAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.Comm_NetWork;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 登入視窗：帳號登入、註冊、已存帳號、訪客、Facebook、微信
 */
public class LoginView extends SDKBaseView {
    private static final String TAG = "LoginView";

    /** 微信登入等待：每次檢查間隔(ms)、最長等待(ms) */
    private static final int WECHAT_POLL_MS = 500;
    private static final int WECHAT_WAIT_MAX_MS = 300 * 1000;

    /** 目前的微信等待序號(新的微信登入會讓舊的等待停止) */
    private static int _wechatWaitSeq = 0;

    private GMDialog _dialog;
    private GMAPI _gmapi;
    private CallbackManager _fbCallback;
    private GMInterface.LoginCallback _cb;

    /**
     * @param mContext    遊戲 Activity
     * @param canClose    是否顯示關閉按鈕(btnClose)；false = 必須登入，不能關閉
     * @param FB_Callback Facebook 登入回調管理(SDKApp.FB_Callback)
     * @param OnCallback  登入成功回調
     */
    public LoginView(Context mContext, boolean canClose, CallbackManager FB_Callback, GMInterface.LoginCallback OnCallback) {
        super(mContext, "sdk_loginview", false, canClose, false);
        super.show();

        this._fbCallback = FB_Callback;
        this._cb = OnCallback;
        _dialog = new GMDialog(mContext);
        _gmapi = new GMAPI(mContext);

        InitControl();
        BtnEvent();

        //隱私政策
        if (AppConfig.init().getisShowPrivacy() == 1) {
            new PrivacyView(mContext, new GMInterface.PrivacyCallback() {
                @Override
                public void Agree() {
                    Log.i(TAG, "GMLog: 已同意隱私政策");
                }
            });
        }
    }

    //region 控件
    private void InitControl() {
        AppConfig appConfig = AppConfig.init();

        //註冊
        setVisible("btnRegister", appConfig.getOpenRegister() == 1);
        //訪客
        setVisible("btnGuest", appConfig.getOpenGuest() == 1);
        //微信
        setVisible("btnWechat", isShowWechat());

        //上次的帳號登入
        List<Map<String, String>> list = Users.init().getUserList(EnumDT.ENUserType.UserLogin.index, 1);
        if (list != null && list.size() > 0) {
            Map<String, String> user = list.get(0);
            setAccount(user.get("UserName"), user.get("Password"));
        }
    }

    private boolean isShowWechat() {
        AppConfig appConfig = AppConfig.init();
        if (appConfig.getisOpenWechat() != 1) return false;

        String versions = appConfig.getundisplayWechatVersion();
        if (versions == null || versions.trim().length() == 0) return true;

        String version = String.valueOf(comm.getAppVersionCode(mContext));
        for (String v : versions.split(",")) {
            if (v.trim().equals(version)) return false;
        }
        return true;
    }

    private void setVisible(String id, boolean visible) {
        int iId = Res.Id(mContext, id);
        if (iId == 0) return;
        View v = _view.findViewById(iId);
        if (v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAccount(String UserName, String Password) {
        getEditText("txtusername").setText(UserName == null ? "" : UserName);
        getEditText("txtpassword").setText(Password == null ? "" : Password);
    }
    //endregion

    //region 按鈕
    private void BtnEvent() {
        //帳號登入
        setOnClick("btnLogin", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String UserName = getEditText("txtusername").getText().toString().trim();
                String Password = getEditText("txtpassword").getText().toString();
                AccountLogin(UserName, Password);
            }
        });

        //註冊
        setOnClick("btnRegister", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RegView(mContext, new GMInterface.RegisterCallback() {
                    @Override
                    public void onSuccess(String UserName, String Password) {
                        Log.i(TAG, "GMLog: 註冊成功，登入 " + UserName);
                        setAccount(UserName, Password);
                        AccountLogin(UserName, Password);
                    }
                });
            }
        });

        //已存帳號
        setOnClick("btnUserList", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UserListView(mContext, new GMInterface.UserListCallback() {
                    @Override
                    public void onSuccess(String UserName, String Password) {
                        setAccount(UserName, Password);
                    }
                });
            }
        });

        //訪客
        setOnClick("btnGuest", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestLogin();
            }
        });

        //Facebook
        setOnClick("btnFacebook", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookLogin();
            }
        });

        //微信
        setOnClick("btnWechat", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatLogin();
            }
        });
    }
    //endregion

    //region 帳號登入
    private void AccountLogin(final String UserName, final String Password) {
        if (UserName == null || UserName.length() == 0) {
            _dialog.tip(Res.getString(mContext, "sdk_login_tip_username"));
            return;
        }
        if (Password == null || Password.length() == 0) {
            _dialog.tip(Res.getString(mContext, "sdk_login_tip_password"));
            return;
        }
        //网络状态检查
        if (!Comm_NetWork.isNetworkConnected(mContext)) {
            _dialog.tip(Res.getString(mContext, "sdk_networkError"));
            return;
        }

        Log.i(TAG, "GMLog: 帳號登入 " + UserName);
        _dialog.loading();
        _gmapi.Login(UserName, Password, new GMInterface.onResult() {
            @Override
            public void onSuccess(Object Data) {
                LoginSuccess(Data, EnumDT.ENUserType.UserLogin, UserName, Password, null);
            }

            @Override
            public void onError(int code, String msg) {
                LoginError(code, msg);
            }
        });
    }
    //endregion

    //region 訪客登入
    private void GuestLogin() {
        Log.i(TAG, "GMLog: 訪客登入");
        _dialog.loading();
        _gmapi.GuestLogin(new GMInterface.onResult() {
            @Override
            public void onSuccess(Object Data) {
                LoginSuccess(Data, EnumDT.ENUserType.Guest, null, "", null);
            }

            @Override
            public void onError(int code, String msg) {
                LoginError(code, msg);
            }
        });
    }
    //endregion

    //region Facebook登入
    private void FacebookLogin() {
        Log.i(TAG, "GMLog: Facebook登入");
        LoginManager.getInstance().registerCallback(_fbCallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                final String FBUserId = accessToken.getUserId();
                final String FBAccessToken = accessToken.getToken();
                Log.i(TAG, "GMLog: Facebook onSuccess FBId=" + FBUserId);

                _dialog.loading();
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String FBId = FBUserId;
                        String FBEmail = "";
                        String FBTokenforbusiness = "";
                        if (object != null) {
                            FBId = object.optString("id", FBUserId);
                            FBEmail = object.optString("email", "");
                            FBTokenforbusiness = object.optString("token_for_business", "");
                        }
                        Log.i(TAG, "GMLog: Facebook me FBId=" + FBId + ",FBEmail=" + FBEmail);

                        final ContentValues fb = new ContentValues();
                        fb.put("FBId", FBId);
                        fb.put("FBEmail", FBEmail);
                        fb.put("FBTokenforbusiness", FBTokenforbusiness);

                        _gmapi.FacebookLogin(FBId, FBEmail, FBTokenforbusiness, FBAccessToken, new GMInterface.onResult() {
                            @Override
                            public void onSuccess(Object Data) {
                                LoginSuccess(Data, EnumDT.ENUserType.Facebook, null, "", fb);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                LoginError(code, msg);
                            }
                        });
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,token_for_business");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "GMLog: Facebook onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i(TAG, "GMLog: Facebook onError " + error.getMessage());
                _dialog.loadingClose();
                _dialog.tip(Res.getString(mContext, "sdk_login_facebook_error") + " " + error.getMessage());
            }
        });

        String permissions = AppConfig.init().getFBPermissions();
        if (permissions == null || permissions.trim().length() == 0) permissions = "public_profile";
        LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList(permissions.split(",")));
    }
    //endregion

    //region 微信登入
    private void WechatLogin() {
        Log.i(TAG, "GMLog: 微信登入");
        IWXAPI api = new GMWeixinAPI(mContext).getWXAPI();
        api.registerApp(AppConfig.init().getWXAppId());

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "gm_wechat_login_" + System.currentTimeMillis();

        GMWeixinAPI.Wechat_Callback_Status = 1; //已發出請求，等待微信回調
        api.sendReq(req);

        _dialog.loading();
        WaitWechat(++_wechatWaitSeq, 0);
    }

    /** 等待 GMWeixinAPI 的結果：5 = 已登入並保存，0 = 取消或失敗，其他繼續等 */
    private void WaitWechat(final int seq, final int waited) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (seq != _wechatWaitSeq) return; //已有新的微信登入

                int status = GMWeixinAPI.Wechat_Callback_Status;
                if (status == 5) {
                    Log.i(TAG, "GMLog: 微信登入完成");
                    _dialog.loadingClose();
                    Map<String, String> user = Users.init().getCurrentLogin("");
                    if (user == null || user.size() == 0) {
                        _dialog.task(Res.getString(mContext, "sdk_login_error"));
                        return;
                    }
                    LoginFinish(user.get("UserId"), user.get("UserSign"), EnumDT.ENUserType.Wechat);
                    return;
                }
                if (status == 0) {
                    Log.i(TAG, "GMLog: 微信登入取消或失敗");
                    _dialog.loadingClose();
                    return;
                }
                if (waited + WECHAT_POLL_MS >= WECHAT_WAIT_MAX_MS) {
                    Log.i(TAG, "GMLog: 微信登入等待逾時 status=" + status);
                    _dialog.loadingClose();
                    return;
                }
                WaitWechat(seq, waited + WECHAT_POLL_MS);
            }
        }, WECHAT_POLL_MS);
    }
    //endregion

    //region 登入完成
    /**
     * 平台登入成功：保存使用者、統計，然後完成登入
     *
     * @param Data     平台回答 {"UserId","UserSign","UserKey","UserName","CheckBind","IsNewUserTypeid"}
     * @param type     登入方式
     * @param UserName 帳號登入時的帳號；null = 用平台回答的 UserName
     * @param Password 密碼(帳號登入)，其他為 ""
     * @param extra    其他欄位(Facebook: FBId, FBEmail, FBTokenforbusiness)，可為 null
     */
    private void LoginSuccess(Object Data, EnumDT.ENUserType type, String UserName, String Password, ContentValues extra) {
        _dialog.loadingClose();
        try {
            JSONObject obj = new JSONObject(String.valueOf(Data));
            String UserId = obj.getString("UserId");
            String UserSign = obj.getString("UserSign");

            if (UserName == null || UserName.length() == 0) {
                UserName = obj.optString("UserName", "");
                if (UserName.length() == 0) UserName = type.name() + UserId;
            }

            ContentValues values = new ContentValues();
            if (extra != null) values.putAll(extra);
            values.put("UserId", UserId);
            values.put("UserSign", UserSign);
            values.put("UserKey", obj.optString("UserKey", ""));
            values.put("UserName", UserName);
            values.put("Password", Password == null ? "" : Password);
            values.put("RegType", type.index);
            Users.init().Save(values);

            //统计
            EventLogs logs = EventLogs.init(mContext);
            logs.Login(type, UserId);
            if (obj.has("IsNewUserTypeid") && obj.optInt("IsNewUserTypeid", -1) > -1) {
                logs.Register(type, UserId);
            }

            Log.i(TAG, "GMLog: 登入成功 type=" + type.name() + ",UserId=" + UserId);
            LoginFinish(UserId, UserSign, type);
        } catch (JSONException e) {
            Log.e(TAG, "GMLog: 登入回答錯誤 " + e.getMessage());
            _dialog.task(Res.getString(mContext, "sdk_login_error") + " " + e.getMessage());
        }
    }

    private void LoginError(int code, String msg) {
        Log.i(TAG, "GMLog: 登入失敗 code=" + code + ",msg=" + msg);
        _dialog.loadingClose();
        _dialog.task(msg);
    }

    /** 關閉視窗、顯示浮動選單、回傳給遊戲 */
    private void LoginFinish(final String UserId, final String UserSign, final EnumDT.ENUserType type) {
        closeAll();
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                //顯示浮動選單
                if (AppConfig.init().getOpenFloatMenu() == 1) {
                    FloatMenuButton.init(mContext).show();
                }
                _cb.onSuccess(UserId, UserSign, type);
            }
        });
    }
    //endregion
}
