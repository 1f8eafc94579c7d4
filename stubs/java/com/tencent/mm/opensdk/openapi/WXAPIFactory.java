/* Stand-in for the WeChat OpenSDK's WXAPIFactory and its IWXAPI: sendReq keeps each request in
   WXAPIFactory.sentRequests, and handleIntent reads WeChat's answer out of the intent's extras:
   "_wxapi_resp_type" ("auth" -> SendAuth.Resp; any other value -> a plain BaseResp; absent -> not WeChat's, false),
   "_wxapi_errcode" (int, default 0 = ERR_OK), "_wxapi_code" (String, the SendAuth.Resp code). */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    /** Every request sent to WeChat, in order. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(appId);
    }

    private static final class WXAPI implements IWXAPI {
        private String appId;

        WXAPI(String appId) {
            this.appId = appId;
        }

        public boolean registerApp(String appId) {
            this.appId = appId;
            Log.i("WXAPI", "registerApp " + appId);
            return true;
        }

        public boolean sendReq(BaseReq req) {
            Log.i("WXAPI", "sendReq " + req.getClass().getName() + " appId=" + appId);
            sentRequests.add(req);
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) return false;
            String type = intent.getStringExtra("_wxapi_resp_type");
            if (type == null) return false;
            BaseResp resp;
            if ("auth".equals(type)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("_wxapi_code");
                resp = auth;
            } else {
                resp = new BaseResp() {
                };
            }
            resp.errCode = intent.getIntExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
