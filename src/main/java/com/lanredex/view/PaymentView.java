/*
 * Shows a payment screen whose web page drives the purchase through JavaScript bridges, then
 * completes the order by one of two routes: a separate token app launched for a result, or Google
 * Play in-app billing. Each route first creates a platform order through GMAPI and keeps its
 * number in _OrderSN. After the channel reports payment, the route sends a settlement request back
 * to the platform. PaymentResult is shared by all paths: any path that has already told the
 * PayCallback an outcome sets it, so closing the view reports "payment cancelled" only when
 * nothing was reported. The host must forward onActivityResult for the token-app route to finish.
 */
package com.lanredex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.JavaScriptManage;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.module.GMWebView;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.BillingUtils;
import com.lanredex.tools.Comm_NetWork;
import com.lanredex.tools.Comm_Order;
import com.lanredex.tools.Comm_TokenApp;

import java.util.List;
import java.util.Map;

public class PaymentView extends SDKBaseView {

    private GMAPI _gmapi;
    private GMWebView _webView;
    private AppConfig _AppConfig;
    /**
     * Caller's callback, told either onSuccess with an order number or onError with a message;
     * PaymentResult guards against a second report on close.
     */
    private GMInterface.PayCallback _cb;
    private GMDialog _dialog;

    /**
     * Game-side order and role data copied from the constructor's params; every settlement request
     * sends these fields back to the platform.
     */
    private String _GameOrderSN;
    private String _ItemCode;
    private String _ServerId;
    private String _RoleId;
    private String _RoleName;
    private int _RoleLevel;
    /**
     * Platform order number, overwritten each time an order is created, so only the latest order
     * is tracked.
     */
    private String _OrderSN;
    /**
     * Set to true once the callback has been given a result, whether success or failure; close and
     * closeAll read it.
     */
    private boolean PaymentResult = false;

    //快速令牌支付
    private Comm_TokenApp _TokenApp;
    //内购
    private BillingUtils _Billing;

    /**
     * A missing key yields "" (or 0 for RoleLevel); if params is null every string field stays
     * null. RoleLevel must parse as an int, or Integer.valueOf throws NumberFormatException and
     * construction fails.
     */
    public PaymentView(Context context, Map<String, Object> params, GMInterface.PayCallback cb) {
        super(context, "sdk_paymentview", false, false);

        // The view is shown before OpenWebView looks up the web view inside _view.
        super.show();

        _dialog = new GMDialog(context);
        _gmapi = new GMAPI(context);
        _AppConfig = AppConfig.init();
        _cb = cb;

        if (params != null) {
            _GameOrderSN = params.containsKey("GameOrderSN") ? params.get("GameOrderSN").toString() : "";
            _ItemCode = params.containsKey("ItemCode") ? params.get("ItemCode").toString() : "";
            _ServerId = params.containsKey("ServerId") ? params.get("ServerId").toString() : "";
            _RoleId = params.containsKey("RoleId") ? params.get("RoleId").toString() : "";
            _RoleName = params.containsKey("RoleName") ? params.get("RoleName").toString() : "";
            _RoleLevel = params.containsKey("RoleLevel") ? Integer.valueOf(params.get("RoleLevel").toString()) : 0;
        }

        //初始化PayView
        OpenWebView(_gmapi.BuildPayUrl());

        //初始化内购组件
        InitBilling();

    }

    @JavascriptInterface
    public void OpenWebView(final String url) {
        // Re-posting the same call means it runs again from the top on the main thread, where this
        // check passes and the setup below proceeds.
        if (Looper.myLooper() != Looper.getMainLooper()) { //网页脚本线程调用时转到主线程操作 WebView
            comm.postMainThread(new GMInterface.MainTheardCallback() {
                @Override
                public void run() {
                    OpenWebView(url);
                }
            });
            return;
        }

        // Looked up on every call, so a page calling OpenWebView again reconfigures the same
        // widget and loads the new URL into it.
        _webView = (GMWebView) _view.findViewById(Res.Id(mContext, "webView"));

        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.requestFocusFromTouch();

        _webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码

        //设置webview的属性
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);

        //支持自动适配
        webSettings.setLoadWithOverviewMode(true);

        //启用支持JavaScript
        _webView.getSettings().setJavaScriptEnabled(true);

        // Two bridges are exposed: "Android_JSM" backed by JavaScriptManage, and "Android" backed
        // by this view, which gives page script the five methods marked @JavascriptInterface here.
        _webView.addJavascriptInterface(new JavaScriptManage(mContext, _webView), "Android_JSM");
        _webView.addJavascriptInterface(PaymentView.this, "Android");
        _webView.loadUrl(url);

        _webView.setWebViewClient(new WebViewClient() {
            // Compares the host of the target with the host of the page now shown. A link on the
            // same host loads in place; a link such as mailto: has no host, so it differs from the
            // page host and goes to the default browser. TextUtils.equals treats two null hosts as
            // equal. Returning true in both cases keeps WebView from loading the link itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 站外链接交给系统浏览器，不带 JS 接口
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) comm.OpenDefaultBrowser(mContext, url);
                else view.loadUrl(url);
                //最后return true 如果是true就不会在内置浏览器打开。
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

        // 监听 H5 返回按钮
        _webView.setCloseListener(new GMWebView.GMWebBtnCloseListener() {
            @Override
            public void onClick() {
                // Closing through the page's back button reports "payment cancelled" unless a
                // result was already given.
                closeAll();
            }
        });

    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, outside this WebView.
     */
    @JavascriptInterface
    public void OpenView(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void ClosePay(int status, String message) {
        // Status 0 means success: the pending order record for _OrderSN is removed and that number
        // is reported. Any other status reports "User cancel", whatever the message says.
        if (status == 0) {
            Comm_Order.init().Remove(_OrderSN);

            PaymentResult = true;
            _cb.onSuccess(_OrderSN);
        } else {
            _cb.onError("User cancel");
            PaymentResult = true; //已回报失败，关闭时不再回报
        }
        //关闭视图
        closeAll();
    }

    @JavascriptInterface
    public void OpenTokeAppPay(String item) {

        // Without a network the call stops here with a message; the callback is not told, so it
        // hears "payment cancelled" when the view closes.
        if (!Comm_NetWork.isNetworkConnected(mContext)) {
            _dialog.task(Res.getString(mContext, "NetworkError"));
            return;
        }

        //如果是多商品选择，则重新赋值ItemCode
        if (item != null && !item.equals("") && item.length() > 0) {
            String isSelectPackage = _AppConfig.get("isSelectPackage");
            if (isSelectPackage != null && !isSelectPackage.equals("") && isSelectPackage.equals("1")) {
                _ItemCode = item;
                Log.i("Google支付", "GMLog_ItemCode重新赋值：" + item);
            }
        }

        //网页脚本线程没有Looper，令牌App组件与对话框在主线程建立
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                _TokenApp = new Comm_TokenApp(mContext);
                // When the token app is missing, the dialog's positive button still goes on to
                // TokenAppPay; the negative button only dismisses, leaving no result reported.
                if (!_TokenApp.InstallCheck()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setTitle(Res.getString(mContext, "installtokenq"))
                            .setMessage(Res.getString(mContext, "installtoken"))
                            .setPositiveButton(Res.getString(mContext, "installyes"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TokenAppPay();
                                }
                            })
                            .setNegativeButton(Res.getString(mContext, "installno"), null)
                            .show();

                    return;
                }

                TokenAppPay();
            }
        });

    }

    /**
     * Creates a TokenPay order on the platform. On success it stores the order number and starts
     * the token app on a new thread; on failure it only shows the message.
     */
    public void TokenAppPay() {

        //发起令牌支付
        Log.i("令牌App支付", "GMLog:  GM平台开始下单 ——令牌支付模式");
        //进行下单-获取下单号
        _gmapi.GMPay_CreateOrder(EnumDT.ENPayTypeId.TokenPay, new GMInterface.onResult() {
            @Override
            public void onSuccess(Object obj) {
                _OrderSN = obj.toString();

                Log.i("令牌App支付", "GMLog:  GM平台下单成功 ——令牌支付模式");

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Handler() with no argument binds to the current thread's Looper, so
                        // prepare must come first. The message is posted to that Handler and runs
                        // inside loop(), which makes Start execute on this new thread.
                        Looper.prepare();
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        msg.setData(b);

                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                _TokenApp.Start(_ItemCode, _OrderSN);
                                //已交给令牌App则结束本线程；下载时进度框仍用此Looper
                                if (_TokenApp.InstallCheck()) Looper.myLooper().quit();
                            }
                        };
                        handler.sendMessage(msg);
                        Looper.loop();
                    }
                }).start();

            }
            @Override
            public void onError(int status, String msg) {
                // The callback is not told here; PaymentResult stays false, so a later close
                // reports "payment cancelled".
                _dialog.task(msg);
            }
        });

    }

    @JavascriptInterface
    public void OpenGooglePlay(String ItemCode) {

        // _Billing is null only when InitBilling found Play services unavailable.
        if (_Billing == null) { //GP不可用，InitBilling未建立支付实例
            _dialog.tip(Res.getString(mContext, "sdk_purchase_nobillig"));
            return;
        }

        _dialog.loading();

        Log.i("PurchaseView", "GMLog:  GP內購 平台發起下單請求...");

        // Unlike OpenTokeAppPay, the page's item always replaces _ItemCode here.
        _ItemCode = ItemCode;

        // GP內購 下單
        _gmapi.GMPay_CreateOrder(EnumDT.ENPayTypeId.Googleplay, new GMInterface.onResult() {
            @Override
            public void onSuccess(Object obj) {

                _dialog.loadingClose();
                Log.i("PurchaseView", "GMLog:  GP內購 平台下單成功，發起GP內購請求...");

                //取回调参数集合，即订单号
                _OrderSN = obj.toString();

                //保存第三方订单
                Comm_Order.init().startListener(String.valueOf(Users.init().getLoginUserId()), _ItemCode, _OrderSN, _GameOrderSN, _ServerId, _RoleId, _RoleName, _RoleLevel);

                //设置开发者序列号
                _Billing.setDeveloperPayload(_OrderSN);

                //发起购买
                _Billing.BuyInApp(_ItemCode);

            }
            @Override
            public void onError(int status, String msg) {

                _dialog.loadingClose();
                Log.i("PurchaseView", "GMLog:  GP內購 平台下單失敗," + msg);
                _dialog.tip(msg);
            }
        });

    }

    /**
     * Called once from the constructor. If Play services are unavailable it returns before
     * creating _Billing, which OpenGooglePlay, close and closeAll check for null. A failed
     * connection only shows a tip and leaves _Billing set. The remaining steps register the
     * purchase, query and consume callbacks, all of which work on the current _OrderSN and
     * _ItemCode.
     */
    private void InitBilling() {

        //判断GP是否可用
        if (!BillingUtils.isGooglePlayServicesAvailable(mContext)) {
            _dialog.tip(Res.getString(mContext, "sdk_purchase_nobillig"));
            return;
        }

        _Billing = new BillingUtils(mContext);
        _Billing.startConnect(new BillingUtils.onConnectResult() {
            @Override
            public void onConnectSuccess() {

            }
            @Override
            public void onConnectError() {
                _dialog.tip(Res.getString(mContext, "sdk_purchase_connecterror"));
            }
        });

        //设置购买回调
        _Billing.setBillingResult(new BillingUtils.onBillingResult() {
            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                Log.i("PurchaseView", "GMLog:onPurchaseSuccess");
                Log.i("PurchaseView", "GMLog: onPurchaseSuccess Sku=" + purchase.getSku());//订单商品号
                Log.i("PurchaseView", "GMLog: onPurchaseSuccess OrderId=" + purchase.getOrderId());//Google订单号
                Log.i("PurchaseView", "GMLog: onPurchaseSuccess ItemCode=" + _ItemCode);
                String GoogleOrderId = purchase.getOrderId();
                String OriginalJson = purchase.getOriginalJson();
                String Receipt = purchase.getPurchaseToken();

                // If any of order id, original JSON or purchase token is empty, settlement is
                // skipped with an error tip and the callback is not told.
                if (GoogleOrderId.length() == 0 ||
                    OriginalJson.length() == 0 ||
                    Receipt.length() == 0) {
                    Log.i("PurchaseView", "GMLog: onPurchaseSuccess 檢測到訂單號或返回數據異常");
                    _dialog.tip(Res.getString(mContext, "sdk_onPurchaseSuccess_error"));
                    return;
                }

                //记录Google订单支付信息
                Comm_Order.init().PurchaseSuccess(_OrderSN, GoogleOrderId, OriginalJson, Receipt);

                Log.i("PurchaseView", "GMLog:  GP內購 平台發起結單請求");
                // GP內購結单
                _dialog.loading();

                // The Google order id is sent as the channel order number, with the original
                // purchase JSON as proof; the role level is sent as a string.
                _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.Googleplay, _OrderSN, GoogleOrderId, _GameOrderSN, OriginalJson, _ServerId, _RoleId, _RoleName, String.valueOf(_RoleLevel), new GMInterface.onResult() {
                    @Override
                    public void onSuccess(Object obj) {

                        _dialog.loadingClose();
                        Log.i("PurchaseView", "GMLog:  GP內購 平台結單成功，內購支付成功");

                        //到这里，就算用户内购付款成功 且结单成功
                        Comm_Order.init().Remove(_OrderSN);
                        PaymentResult = true;
                        _cb.onSuccess(_OrderSN);
                        closeAll();
                    }

                    @Override
                    public void onError(int status, String msg) {

                        Log.i("PurchaseView", "GMLog:  GP內購 平台結單失敗" + msg);

                        _dialog.loadingClose();
                        _dialog.tip(msg);
                        // Failure is reported but the view stays open; PaymentResult keeps close
                        // from adding "payment cancelled".
                        _cb.onError(msg);
                        PaymentResult = true; //已回报失败，关闭时不再回报
                    }
                });

            }

            //在这里处理异常
            @Override
            public void onPurchaseFail(int responseCode) {

                _dialog.loadingClose();//关闭遮罩

                Log.i("PurchaseView", "GMLog: onPurchaseFail responseCode：" + responseCode);

                //处理取消
                if (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) { //处理以拥有
                    //通过第三方订单获取消费Token并消费
                    String Receipt = Comm_Order.init().getPurchaseToken(_OrderSN);
                    if (Receipt.length() != 0) {
                        _Billing.consumeAsync(Receipt);
                    }

                    _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
                } else {
                    //其余未知错误
                    _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
                }
            }

            @Override
            public void onPurchaseError(int code, String msg) {

                _dialog.loadingClose();//关闭遮罩

                Log.i("PurchaseView", "GMLog: onPurchaseError code=" + code + ",Msg=" + msg);
                _dialog.tip(msg + "，code=" + code);
            }
        });

        //设置查询回调
        _Billing.setQueryResult(new BillingUtils.onQueryResult() {
            @Override
            public void onQuerySuccess(String Sku, List<SkuDetails> list) {

                _dialog.loadingClose();//关闭遮罩

                Log.i("OnQueryFinishedListener", "GMLog_Googleplay 查询回调接口 onQuerySuccess");
                // Only the entry whose Sku equals _ItemCode is logged; the list is not used
                // otherwise.
                for (SkuDetails s : list) {
                    if (s.getSku().equals(_ItemCode)) {
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Sku " + s.getSku());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Type " + s.getType());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Title= " + s.getTitle());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Des= " + s.getDescription());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Rree Trial Period " + s.getFreeTrialPeriod());
                        Log.i("PurchaseView", "GMLog: onQuerySuccess Price " + s.getPrice());
                    }
                }
            }

            @Override
            public void onQueryFail(int responseCode) {

                _dialog.loadingClose();//关闭遮罩

                Log.i("PurchaseView", "GMLog: onQueryFail responseCode=" + responseCode);

                _dialog.tip(Res.getString(mContext, "sdk_onQueryFail") + "(responseCode:" + responseCode + ")");
            }
        });

        //商品消费回调
        _Billing.setConsumeResult(new BillingUtils.onConsumeResult() {
            @Override
            public void onConsumeSuccess(String GoogleReceipt) {

                _dialog.loadingClose();//关闭遮罩

                Log.i("PurchaseView", "GMLog onConsumeSuccess");

                //消费完更新订单状态
                Comm_Order.init().USE(_OrderSN);

            }

            @Override
            public void onConsumeFail(int responseCode) {

                _dialog.loadingClose();//关闭遮罩

                Log.i("PurchaseView", "GMLog onConsumeFail responseCode：" + responseCode);
            }
        });

    }

    /**
     * Handles only the token app's request code with RESULT_OK; any other resultCode does nothing,
     * leaving the outcome to be reported as "payment cancelled" on close.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Lornevio Pay 回调
        if (requestCode == Comm_TokenApp.TokenApp_RequestCode) {
            Log.i("Control", "GMLog:  接受Ekiplay Pay回调，resultCode=" + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                // orderSn from the result is only logged; settlement uses _OrderSN from order
                // creation plus the channel order number returned here.
                String orderSn = bundle.getString("OrderSN", "");
                String channelOrderSn = bundle.getString("ChannelOrderSN", "");
                String OriginalJson = bundle.getString("OriginalJson", "");

                Log.i("令牌App支付", "GMLog:  收到回调:" + orderSn + "|" + channelOrderSn);

                _dialog.loading(Res.getString(mContext, "GMPayCallback"));

                _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.TokenPay, _OrderSN, channelOrderSn, _GameOrderSN, OriginalJson, _ServerId, _RoleId, _RoleName, String.valueOf(_RoleLevel),  new GMInterface.onResult() {
                    @Override
                    public void onSuccess(Object obj) {

                        Log.i("令牌App支付", "GMLog:  支付完成，提交回调数据到平台");

                        _dialog.loadingClose();

                        //取回调参数集合，即订单号
                        _OrderSN = obj.toString();

                        PaymentResult = true;

                        //回调客户端支付成功
                        _cb.onSuccess(_OrderSN);

                        closeAll();
                    }
                    @Override
                    public void onError(int status, String msg) {

                        _dialog.loadingClose();
                        // The view stays open after a failed settlement; PaymentResult stops close
                        // from reporting again.
                        _dialog.task(msg);

                        //回调客户端支付失败
                        _cb.onError(msg);
                        PaymentResult = true; //已回报失败，关闭时不再回报
                    }
                });

            }
        }
    }

    @Override
    protected void close() {

        if (!PaymentResult) {
            _cb.onError("payment cancelled");
        }

        // Null when Play services were unavailable, so there is nothing to release.
        if (_Billing != null) {
            _Billing.dismiss();
        }

        super.close();
    }

    @Override
    protected void closeAll() {

        if (!PaymentResult) {
            _cb.onError("payment cancelled");
        }

        if (_Billing != null) {
            _Billing.dismiss();
        }

        super.closeAll();
    }
}
