package com.lanredex.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lanredex.AppConfig;
import com.lanredex.AppData;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * GM平台接口
 * 请求：GET [APIDomain]/api/[Method]?GameId=&SystemId=&ChannelId=&PackageType=&...(参数均经URL编码)
 * 回答：{"Code":0,"Message":"...","Data":...}，Code=0 为成功
 * 所有回调都在主线程(comm.Http_GET 在主线程回调)
 */
public class GMAPI {

    private static final String TAG = "GMAPI";
    private Context mContext;

    public GMAPI(Context context) {
        mContext = context;
    }

    //region 用户

    /**
     * 检查UserKey是否仍然有效
     */
    public void GMUserStatus(String UserKey, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("UserKey", UserKey);
        Request("GMUserStatus", params, cb);
    }

    /**
     * 注册帐号，成功回答登录JSON
     */
    public void Register(String UserName, String Password, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("UserName", UserName);
        params.put("Password", Password);
        Request("Register", params, cb);
    }

    /**
     * 帐号登录
     */
    public void Login(String UserName, String Password, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("UserName", UserName);
        params.put("Password", Password);
        Request("Login", params, cb);
    }

    /**
     * 游客登录(以设备ID识别)
     */
    public void GuestLogin(GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("DeviceId", getDeviceId());
        Request("GuestLogin", params, cb);
    }

    /**
     * Facebook登录
     */
    public void FacebookLogin(String FBId, String FBEmail, String FBTokenforbusiness, String AccessToken, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("FBId", FBId);
        params.put("FBEmail", FBEmail);
        params.put("FBTokenforbusiness", FBTokenforbusiness);
        params.put("AccessToken", AccessToken);
        Request("FacebookLogin", params, cb);
    }

    /**
     * 微信登录(微信授权码)
     */
    public void WechatLogin(String code, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("Code", code);
        Request("WechatLogin", params, cb);
    }

    //endregion

    //region 支付

    /**
     * 根据玩家资料取支付模式，回答支付模式ID(String)，"99"=使用配置的PaymentMode
     */
    public void GMPaymentMode(int VipLv, long Exp, int Stage, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("UserKey", getUserKey());
        params.put("VipLv", String.valueOf(VipLv));
        params.put("Exp", String.valueOf(Exp));
        params.put("Stage", String.valueOf(Stage));
        Request("GMPaymentMode", params, cb);
    }

    /**
     * 平台下单(订单资料来自AppData)，回答平台订单号OrderSN
     */
    public void GMPay_CreateOrder(EnumDT.ENPayTypeId type, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("PayTypeId", String.valueOf(type.index));
        PutOrder(params);
        Request("GMPay_CreateOrder", params, cb);
    }

    /**
     * 平台结单，回答平台订单号OrderSN
     */
    public void GMPay_Callback(EnumDT.ENPayTypeId type, String OrderSN, String ChannelOrderSN, String GameOrderSN, String VerifyJSON,
                               String ServerId, String RoleId, String RoleName, String RoleLevel, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("UserKey", getUserKey());
        params.put("PayTypeId", String.valueOf(type.index));
        params.put("OrderSN", OrderSN);
        params.put("ChannelOrderSN", ChannelOrderSN);
        params.put("GameOrderSN", GameOrderSN);
        params.put("VerifyJSON", VerifyJSON);
        params.put("ServerId", ServerId);
        params.put("RoleId", RoleId);
        params.put("RoleName", RoleName);
        params.put("RoleLevel", RoleLevel);
        Request("GMPay_Callback", params, cb);
    }

    /**
     * 上报支付结果(充值事件)，cb可为null
     */
    public void GMPayment_Result(String OrderSN, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("UserKey", getUserKey());
        params.put("OrderSN", OrderSN);
        Request("GMPayment_Result", params, cb);
    }

    /**
     * 取得登录用户的代币余额(String)
     */
    public void getBalance(GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        params.put("UserKey", getUserKey());
        Request("getBalance", params, cb);
    }

    /**
     * 代币余额支付，回答平台订单号OrderSN；余额不足时平台拒绝(onError)
     */
    public void BalancePay(String GameOrderSN, GMInterface.onResult cb) {
        Map<String, String> params = BaseParams();
        PutOrder(params);
        params.put("GameOrderSN", GameOrderSN);
        Request("BalancePay", params, cb);
    }

    /**
     * 支付页面网址(PayURL + 订单 + 用户)
     */
    public String BuildPayUrl() {
        String url = AppConfig.init().getPayURL();
        if (url == null || url.length() == 0) return "";

        Map<String, String> params = new LinkedHashMap<String, String>();
        PutOrder(params);
        PutPayParams(params);
        String ret = AppendQuery(url, params);
        Log.i(TAG, "GMLog: BuildPayUrl");
        return ret;
    }

    /**
     * 悬浮窗的支付页面网址(无订单)
     */
    public String BuildPayUrl_FloatMenuCall() {
        String url = AppConfig.init().getPayURL();
        if (url == null || url.length() == 0) return "";

        Map<String, String> params = new LinkedHashMap<String, String>();
        PutUser(params);
        PutPayParams(params);
        String ret = AppendQuery(url, params);
        Log.i(TAG, "GMLog: BuildPayUrl_FloatMenuCall");
        return ret;
    }

    //endregion

    //region 内部

    /**
     * 发起请求并解析平台回答
     */
    private void Request(final String Method, Map<String, String> params, final GMInterface.onResult cb) {
        final String url = AppendQuery(AppConfig.init().getAPIDomain() + "/api/" + Method, params);
        Log.i(TAG, "GMLog: " + Method + " 请求");  // 网址带密码与UserKey，不写入日志

        comm.Http_GET(url, new GMInterface.HttpCallback() {
            @Override
            public void Result(boolean isSuccess, String Result) {
                int code = -1;
                String message = Res.getString(mContext, "sdk_networkError");
                Object data = null;
                boolean ok = false;

                if (isSuccess && Result != null && Result.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(Result);
                        code = json.getInt("Code");
                        message = json.optString("Message", "");
                        if (code == 0) {
                            ok = true;
                            Object d = json.opt("Data");
                            data = (d == null || d == JSONObject.NULL) ? "" : d.toString();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "GMLog: " + Method + " 回答格式错误：" + e.getMessage());
                        code = -1;
                        message = Res.getString(mContext, "sdk_networkError");
                    }
                } else {
                    Log.e(TAG, "GMLog: " + Method + " 请求失败：" + Result);
                }

                if (ok) {
                    Log.i(TAG, "GMLog: " + Method + " 成功");
                    if (cb != null) cb.onSuccess(data);
                } else {
                    Log.i(TAG, "GMLog: " + Method + " 失败：code=" + code + ",msg=" + message);
                    if (cb != null) cb.onError(code, message);
                }
            }
        });
    }

    /**
     * 每个请求都带的参数
     */
    private Map<String, String> BaseParams() {
        AppConfig config = AppConfig.init();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("GameId", config.getGameId());
        params.put("SystemId", String.valueOf(config.getSystemId()));
        params.put("ChannelId", config.get("ChannelId"));
        params.put("PackageType", config.getPackageType());
        return params;
    }

    /**
     * 登录用户及 SDKApp.Payment 保存在AppData中的订单
     */
    private void PutOrder(Map<String, String> params) {
        AppData data = AppData.init();
        params.put("GameOrderSN", data.get("GameOrderSN"));
        params.put("ItemCode", data.get("ItemCode"));
        params.put("ServerId", data.get("ServerId"));
        params.put("RoleId", data.get("RoleId"));
        params.put("RoleName", data.get("RoleName"));
        params.put("RoleLevel", data.get("RoleLevel"));
        params.put("Extra", data.get("Extra"));
        PutUser(params);
    }

    /**
     * 支付页面的游戏参数
     */
    private void PutPayParams(Map<String, String> params) {
        AppConfig config = AppConfig.init();
        params.put("GameId", config.getGameId());
        params.put("SystemId", String.valueOf(config.getSystemId()));
        params.put("ChannelId", config.get("ChannelId"));
        params.put("Lang", mContext.getResources().getConfiguration().locale.getLanguage());
    }

    private void PutUser(Map<String, String> params) {
        Map<String, String> user = Users.init().getCurrentLogin("");
        params.put("UserId", getValue(user, "UserId"));
        params.put("UserKey", getValue(user, "UserKey"));
    }

    private String getUserKey() {
        return getValue(Users.init().getCurrentLogin(""), "UserKey");
    }

    private static String getValue(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    /**
     * 设备ID：ANDROID_ID，取不到时用保存在AppData中的随机ID
     */
    private String getDeviceId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            AppData data = AppData.init();
            id = data.get("GuestDeviceId");
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "");
                data.set("GuestDeviceId", id);
            }
        }
        return id;
    }

    private static String AppendQuery(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url).append(url.indexOf("?") == -1 ? "?" : "&");
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(Encode(e.getKey())).append("=").append(Encode(e.getValue())).append("&");
        }
        return sb.substring(0, sb.length() - 1);
    }

    private static String Encode(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    //endregion
}
