/*
 * Drives WeChat login and sharing through the WeChat OpenSDK. LoginCallback receives the SDK
 * response, exchanges the authorization code for a platform account through GMAPI.WechatLogin,
 * saves the returned account with Users, and logs login and possibly registration through
 * EventLogs. It records progress in the public static Wechat_Callback_Status, then finishes the
 * Activity passed in as its Context. The Share overloads each wrap an image, text or web page in a
 * WXMediaMessage, map a scene number to a WeChat scene and send the request through a newly
 * created IWXAPI.
 */
package com.lanredex.sdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.module.dialog.GMDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录及相关操作
 */
public class GMWeixinAPI {

    /**
     * Must be an Activity when LoginCallback runs, since it is cast to Activity and finished
     * there.
     */
    private Context mContext;
    private GMDialog _dialog;

    public GMWeixinAPI(Context context) {
        mContext = context;
        _dialog = new GMDialog(this.mContext);
    }

    //region WXAPI
    public IWXAPI getWXAPI() {
        // A new IWXAPI is created per call, bound to the WeChat app id from AppConfig.
        return WXAPIFactory.createWXAPI(mContext, AppConfig.init().getWXAppId());
    }
    //endregion

    //region 接收微信回调
    public static int Wechat_Callback_Status = 0; //微信登录状态 0-未开始、取消或出错，2-已收到微信回调，3-回调不是登录授权结果，4-已获取授权码，5-平台登录完成
    /**
     * Authorization code from the first successful auth response; once set, later OK responses on
     * this instance are ignored, so the same code is not sent to the platform twice.
     */
    private String Wechatcode;

    public void LoginCallback(BaseResp resp) {
        Log.i("WeixinAPI", "GMLog_收到微信回调：errCode=" + resp.errCode);
        // Status 2 is set for every response before the errCode switch; error codes then reset it
        // to 0.
        GMWeixinAPI.Wechat_Callback_Status = 2;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WeixinAPI", "GMLog_onResp OK");
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp newResp = (SendAuth.Resp) resp;
                    // An already-set code returns early, leaving the status at 2 and skipping the
                    // finish call at the end of the method.
                    if (Wechatcode != null && Wechatcode.length() > 0 && !Wechatcode.equals("")) {
                        return;
                    }
                    // 4 means the code is held and the platform request has been sent; onSuccess
                    // moves it to 5 and any error moves it back to 0.
                    GMWeixinAPI.Wechat_Callback_Status = 4;
                    Wechatcode = newResp.code;
                    Log.i("WeixinAPI", "GMLog_Wechatcode received");

                    new GMAPI(mContext).WechatLogin(Wechatcode, new GMInterface.onResult() {
                        @Override
                        public void onSuccess(Object data) {
                            Log.i("WeixinAPI", "GMLog_微信登录平台成功");
                            try {
                                // The response must be JSON text with UserId, UserSign, UserKey
                                // and CheckBind; a missing field throws JSONException and drops to
                                // the catch below.
                                JSONObject obj = new JSONObject(data.toString());
                                String UserId = obj.getString("UserId");
                                EnumDT.ENUserType userType = EnumDT.ENUserType.Wechat;
                                Users UsersDB = new Users(mContext);
                                ContentValues values = new ContentValues();
                                values.put("UserId", obj.getString("UserId"));
                                values.put("UserSign", obj.getString("UserSign"));
                                values.put("UserKey", obj.getString("UserKey"));
                                // The stored user name is WC followed by CheckBind, e.g. CheckBind
                                // 1234 gives WC1234.
                                values.put("UserName", "WC" + obj.getString("CheckBind"));
                                values.put("Password", "");
                                // RegType stores the index field of the Wechat type, the same type
                                // then passed to the event logs.
                                values.put("RegType", userType.index);
                                UsersDB.Save(values);
                                //统计
                                EventLogs Logs = EventLogs.init(mContext);
                                Logs.Login(userType, UserId);
                                // Register is logged only when IsNewUserTypeid is present and at
                                // least 0; a missing key or -1 logs Login alone.
                                if (obj.has("IsNewUserTypeid") && obj.getInt("IsNewUserTypeid") > -1) {
                                    Logs.Register(userType, UserId);
                                }
                                //登录完成
                                GMWeixinAPI.Wechat_Callback_Status = 5;
                            } catch (JSONException e) {
                                // A parsing failure resets the status to 0 and shows the exception
                                // message as a long toast.
                                GMWeixinAPI.Wechat_Callback_Status = 0;
                                Log.e("GMWeixinAPI", "GMLog:  " + "GuestLogin:" + e.getMessage());
                                _dialog.task("Login Error：" + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            GMWeixinAPI.Wechat_Callback_Status = 0;
                            // Closes the shared Loading dialog, if any, then shows errorMessage as
                            // a toast.
                            _dialog.loadingClose();
                            _dialog.task(errorMessage);
                            Log.i("WeixinAPI", "GMLog_发生错误：" + errorMessage);
                        }
                    });

                } else {
                    // An OK response that is not an auth response, such as a share result, only
                    // sets status 3; no login is attempted.
                    GMWeixinAPI.Wechat_Callback_Status = 3;
                }
                break;
            // Cancel, denial, ban and any other code all reset the status to 0 and differ only in
            // the log message.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                GMWeixinAPI.Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp 用户取消了微信登录 ");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                GMWeixinAPI.Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp 授权发生错误");
                break;
            case BaseResp.ErrCode.ERR_BAN:
                GMWeixinAPI.Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp 微信回调：APP签名错误");
                break;
            default:
                GMWeixinAPI.Wechat_Callback_Status = 0;
                Log.i("WeixinAPI", "GMLog_onResp default errCode " + resp.errCode);
                break;
        }
        ((Activity) mContext).finish();
    }

    //endregion

    //region Share
    //region 图片分享
    /**
     * scene=1：微信好友
     * scene=2：微信朋友圈
     * scene=3：微信收藏
     *
     * @param bitmap 分享封面，如LOGO
     * @param scene
     */
    public void Share(Bitmap bitmap, int scene) {
        // Built from bitmap before bitmap is recycled two steps later; moving this line after the
        // recycle would hand WeChat a recycled bitmap.
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is always 150x150 with filtering, whatever the source aspect ratio, e.g. a
        // 600x300 logo is squeezed to 150x150.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        if (thumbBmp != bitmap) bitmap.recycle();  //已是150x150时缩放返回同一张图
        // Passing true also recycles the thumbnail after it is encoded as PNG.
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Scene 1 is a chat, 2 the Moments timeline, 3 favorites; any other value, including 0,
        // falls back to the timeline.
        switch (scene) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 3:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        getWXAPI().sendReq(req);
    }

    public interface WXResult {
        void OnSuccess(Object msg);

        void OnError(String errmsg);
    }

    public void Share(String text, final WXResult wxResult) {
    }
    //endregion

    //region 文本分享
    //scene=1：微信好友
    //scene=2：微信朋友圈
    //scene=3：微信收藏
    private void Share(String text, int scene) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text is used as both the shared content and the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        switch (scene) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 3:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        getWXAPI().sendReq(req);
    }
    //endregion

    //region 链接分享
    //scene=1：微信好友
    //scene=2：微信朋友圈
    //scene=3：微信收藏
    private void Share(String url, Bitmap thumb, String title, String desc, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        // thumb is encoded at full size without scaling and then recycled, so the caller must not
        // draw it again.
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        switch (scene) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 3:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        getWXAPI().sendReq(req);
    }
    //endregion

    //region 其他
    private String buildTransaction(final String type) {
        // Appends the current time in ms to the type, e.g. "img" followed by the millisecond
        // count; a null type gives the bare timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored; the whole bitmap is encoded into
        // memory.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has read the pixels; both callers here pass true.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the try exists only because close
            // declares IOException.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //endregion
    //endregion

}
