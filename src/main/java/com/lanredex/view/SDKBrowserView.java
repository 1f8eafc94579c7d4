package com.lanredex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanredex.GMInterface;
import com.lanredex.JavaScriptManage;
import com.lanredex.Res;
import com.lanredex.module.GMWebView;

public class SDKBrowserView extends SDKBaseView {
    private GMInterface.SDKBrowserCallback _cb;

    private GMWebView _webView;

    public SDKBrowserView(Context mContext, String url) {
        this(mContext, url, null);
    }

    public SDKBrowserView(Context mContext, String url, GMInterface.SDKBrowserCallback cb) {
        super(mContext, "sdk_browser", false, false);
        super.show();

        this._cb = cb;

        OpenWebView(url);
    }

    @JavascriptInterface
    public void OpenWebView(String url) {
        _webView = (GMWebView) _view.findViewById(Res.Id(mContext, "webView"));
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.requestFocusFromTouch();

        _webView.getSettings().setDefaultTextEncodingName("utf-8");
        WebSettings webSettings = _webView.getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 大视图模式
        webSettings.setUseWideViewPort(true);
        //  和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 禁止访问文件
        webSettings.setAllowFileAccess(false);
        // 是否支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);

        _webView.getSettings().setJavaScriptEnabled(true);

        JavaScriptManage jsm = new JavaScriptManage(mContext, this._webView);

        _webView.addJavascriptInterface(jsm, "Android_JSM");
        _webView.addJavascriptInterface(this, "Android");

        _webView.loadUrl(url);

        // 设置Web视图
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("OpenWebView", "web onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("OpenWebView", "web onPageFinished");
                super.onPageFinished(view, url);
            }
        });

        Log.i("OpenWebView", "GMLog: " + url);
        _webView.setCloseListener(new GMWebView.GMWebBtnCloseListener() {
            @Override
            public void onClick() {
                close();
                if (_cb != null) _cb.onClose();
            }
        });
    }
}
