package com.lanredex;

import android.content.Context;
import android.webkit.WebView;

/**
 * 網頁 JS 物件(Android_JSM)
 */
public class JavaScriptManage {
    private Context mContext;
    private WebView mWebView;

    public JavaScriptManage(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }
}
