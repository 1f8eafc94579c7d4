/*
 * Activity that receives WeChat SDK results: onCreate passes the launching intent to the WeChat
 * API, which calls back onReq or onResp on this activity. onResp hands every response to
 * GMWeixinAPI.LoginCallback, and incoming requests are ignored.
 */
package com.lanredex.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanredex.sdk.GMWeixinAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private GMWeixinAPI _gmwxAPI;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _gmwxAPI = new GMWeixinAPI(this);
        // Must run after _gmwxAPI is assigned, because handleIntent may call onResp, which uses
        // it.
        _gmwxAPI.getWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        _gmwxAPI.LoginCallback(baseResp);
    }
}
