/*
 * Shows the "sdk_browser" layout as a stacked window with back and close disabled, then loads a
 * URL into its GMWebView with JavaScript on. Page scripts get both this object and a
 * JavaScriptManage as bridges. Links to another host go to the system browser. The web view's own
 * close listener closes this view and then notifies the optional callback.
 */
package com.lanredex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanredex.GMInterface;
import com.lanredex.JavaScriptManage;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.module.GMWebView;

public class SDKBrowserView extends SDKBaseView {
    private GMInterface.SDKBrowserCallback _cb;

    private GMWebView _webView;

    public SDKBrowserView(Context mContext, String url) {
        this(mContext, url, null);
    }

    public SDKBrowserView(Context mContext, String url, GMInterface.SDKBrowserCallback cb) {
        super(mContext, "sdk_browser", false, false);
        // show() has to come before OpenWebView, which looks up the web view inside the inflated
        // _view.
        super.show();

        this._cb = cb;

        OpenWebView(url);
    }

    /**
     * Page scripts can call this as Android.OpenWebView; such calls arrive on a non-main thread,
     * so the method reposts itself and the second pass does the work. Each call applies the
     * settings again and loads into the same web view.
     */
    @JavascriptInterface
    public void OpenWebView(final String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) { //网页脚本线程调用时转到主线程操作 WebView
            comm.postMainThread(new GMInterface.MainTheardCallback() {
                @Override
                public void run() {
                    OpenWebView(url);
                }
            });
            return;
        }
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

        // Two bridge names are exposed: Android_JSM for the JavaScriptManage instance and Android
        // for this object.
        _webView.addJavascriptInterface(jsm, "Android_JSM");
        _webView.addJavascriptInterface(this, "Android");

        _webView.loadUrl(url);

        // 设置Web视图
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 站外链接交给系统浏览器，不带 JS 接口
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) comm.OpenDefaultBrowser(mContext, url);
                else view.loadUrl(url);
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

        // Only the path is logged, so the query string is left out of the log.
        Log.i("OpenWebView", "GMLog: " + Uri.parse(url).getPath());  // 网址参数带UserKey，不写入日志
        _webView.setCloseListener(new GMWebView.GMWebBtnCloseListener() {
            @Override
            public void onClick() {
                close();
                if (_cb != null) _cb.onClose();
            }
        });
    }
}
