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
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * 登入視窗：帳號登入、註冊、已存帳號、訪客、Facebook、微信
 */
public class LoginView extends SDKBaseView {
    private static final String TAG = "LoginView";

    private GMDialog _dialog;
    private GMAPI _gmapi;
    private CallbackManager _fbCallback;
    private GMInterface.LoginCallback _cb;

    /**
     * @param mContext    遊戲 Activity
     * @param canClose    是否顯示關閉按鈕(btnClose)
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

    private void InitControl() {
        AppConfig appConfig = AppConfig.init();
        setVisible("btnRegister", appConfig.getOpenRegister() == 1);
        setVisible("btnGuest", appConfig.getOpenGuest() == 1);

        //微信：開啟且此版本不在 undisplayWechatVersion 中
        String version = String.valueOf(comm.getAppVersionCode(mContext));
        boolean wechat = appConfig.getisOpenWechat() == 1;
        for (String v : appConfig.getundisplayWechatVersion().split(",")) {
            if (v.trim().equals(version)) wechat = false;
        }
        setVisible("btnWechat", wechat);
    }

    private void setVisible(String id, boolean visible) {
        _view.findViewById(Res.Id(mContext, id)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAccount(String UserName, String Password) {
        getEditText("txtusername").setText(UserName);
        getEditText("txtpassword").setText(Password);
    }

    private void BtnEvent() {
        //帳號登入
        setOnClick("btnLogin", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLogin(getEditText("txtusername").getText().toString().trim(), getEditText("txtpassword").getText().toString());
            }
        });

        //註冊
        setOnClick("btnRegister", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RegView(mContext, new GMInterface.RegisterCallback() {
                    @Override
                    public void onSuccess(String UserName, String Password) {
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
                Log.i(TAG, "GMLog: 訪客登入");
                _dialog.loading();
                _gmapi.GuestLogin(OnLoginResult(EnumDT.ENUserType.Guest, null, "", null));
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

    private void AccountLogin(String UserName, String Password) {
        Log.i(TAG, "GMLog: 帳號登入 " + UserName);
        _dialog.loading();
        _gmapi.Login(UserName, Password, OnLoginResult(EnumDT.ENUserType.UserLogin, UserName, Password, null));
    }

    private void FacebookLogin() {
        Log.i(TAG, "GMLog: Facebook登入");
        LoginManager.getInstance().registerCallback(_fbCallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                _dialog.loading();
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        ContentValues fb = new ContentValues();
                        fb.put("FBId", object.optString("id"));
                        fb.put("FBEmail", object.optString("email"));
                        fb.put("FBTokenforbusiness", object.optString("token_for_business"));
                        Log.i(TAG, "GMLog: Facebook " + fb);
                        _gmapi.FacebookLogin(fb.getAsString("FBId"), fb.getAsString("FBEmail"), fb.getAsString("FBTokenforbusiness"),
                                accessToken.getToken(), OnLoginResult(EnumDT.ENUserType.Facebook, null, "", fb));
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
                _dialog.task(Res.getString(mContext, "sdk_login_facebook_error") + " " + error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList(AppConfig.init().getFBPermissions().split(",")));
    }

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
        WaitWechat();
    }

    /** 等待 GMWeixinAPI：5 = 已登入並保存 */
    private void WaitWechat() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GMWeixinAPI.Wechat_Callback_Status == 5) {
                    _dialog.loadingClose();
                    Map<String, String> user = Users.init().getCurrentLogin("");
                    LoginFinish(user.get("UserId"), user.get("UserSign"), EnumDT.ENUserType.Wechat);
                } else if (GMWeixinAPI.Wechat_Callback_Status == 0) {
                    _dialog.loadingClose(); //微信取消或失敗：不再等待，讓使用者改選其他登入方式
                } else {
                    WaitWechat();
                }
            }
        }, 500);
    }

    /**
     * 平台登入回答：保存使用者、統計，然後完成登入
     *
     * @param UserName 帳號登入的帳號；null = 用平台回答的 UserName
     * @param extra    其他欄位(Facebook: FBId, FBEmail, FBTokenforbusiness)，可為 null
     */
    private GMInterface.onResult OnLoginResult(final EnumDT.ENUserType type, final String UserName, final String Password, final ContentValues extra) {
        return new GMInterface.onResult() {
            @Override
            public void onSuccess(Object Data) {
                _dialog.loadingClose();
                try {
                    JSONObject obj = new JSONObject(Data.toString());
                    String UserId = obj.getString("UserId");
                    ContentValues values = new ContentValues();
                    if (extra != null) values.putAll(extra);
                    values.put("UserId", UserId);
                    values.put("UserSign", obj.getString("UserSign"));
                    values.put("UserKey", obj.getString("UserKey"));
                    values.put("UserName", UserName == null ? obj.getString("UserName") : UserName);
                    values.put("Password", Password);
                    values.put("RegType", type.index);
                    Users.init().Save(values);

                    //统计
                    EventLogs logs = EventLogs.init(mContext);
                    logs.Login(type, UserId);
                    if (obj.optInt("IsNewUserTypeid", -1) > -1) {
                        logs.Register(type, UserId);
                    }
                    Log.i(TAG, "GMLog: 登入成功 type=" + type.name() + ",UserId=" + UserId);
                    LoginFinish(UserId, obj.getString("UserSign"), type);
                } catch (JSONException e) {
                    Log.e(TAG, "GMLog: " + e.getMessage());
                    _dialog.task(Res.getString(mContext, "sdk_login_error") + " " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.i(TAG, "GMLog: 登入失敗 code=" + code + ",msg=" + msg);
                _dialog.loadingClose();
                _dialog.task(msg);
            }
        };
    }

    /** 關閉視窗、顯示浮動選單、回傳給遊戲 */
    private void LoginFinish(String UserId, String UserSign, EnumDT.ENUserType type) {
        closeAll();
        if (AppConfig.init().getOpenFloatMenu() == 1) {
            FloatMenuButton.init(mContext).show();
        }
        _cb.onSuccess(UserId, UserSign, type);
    }
}
