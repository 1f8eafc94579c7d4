/*
 * Runs the payment screen for one game item and reports the outcome to the caller's PayCallback.
 * The constructor copies order and role fields from the caller's map, fills the account labels and
 * token balance, wires the buttons and opens a Google Play billing connection. There are three
 * payment paths. Balance pay goes through GMAPI.BalancePay. Google Play in-app purchase creates a
 * platform order, buys the item, then verifies it through GMPay_Callback. Token-app pay returns
 * through onActivityResult, so the host must forward results to it. _OrderSN carries the platform
 * order number between these steps, and PaymentResult stops close and closeAll from adding a
 * "payment cancelled" report once a path has reported.
 */
package com.lanredex.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.SDKApp;
import com.lanredex.comm;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.BillingUtils;
import com.lanredex.tools.Comm_CutImage;
import com.lanredex.tools.Comm_NetWork;
import com.lanredex.tools.Comm_Order;
import com.lanredex.tools.Comm_TokenApp;

import java.util.List;
import java.util.Map;

public class PurchaseView extends SDKBaseView {
    private GMInterface.PayCallback _cb;
    private GMDialog _dialog;
    private GMAPI _gmapi;
    private Comm_TokenApp _TokenApp;
    private AppConfig _AppConfig;
    /**
     * Set to true once any path has called _cb.onSuccess or _cb.onError; close and closeAll report
     * cancellation only while it is still false.
     */
    private boolean PaymentResult=false;
    /**
     * GM接口传入参数
     **/
    private String _GameOrderSN; //游戏CP的定单号
    private String _RoleId;
    private String _RoleName;
    private int _RoleLevel;
    private long _Exp;
    private int _VipLv;
    private int _Stage;
    private String _ServerId;
    private String _ItemCode;
    /**
     * Null until GMPay_CreateOrder or BalancePay succeeds. The purchase, verification, consume and
     * order-record callbacks all read whichever value was stored last.
     */
    private String _OrderSN; //GM平台订单号
    /**
     * Stays null when Google Play services are unavailable; InAppbilling checks for that before
     * buying.
     */
    private BillingUtils _Billing;

    /**
     * A missing key falls back to "" or 0. A key that is present must hold a non-null value, and
     * numeric fields must parse: {"RoleLevel":"12"} gives _RoleLevel 12, while "12a" makes
     * Integer.valueOf throw NumberFormatException.
     */
    public PurchaseView(Context activity, Map<String, Object> data,GMInterface.PayCallback cb) {
        super(activity, "sdk_purchaseview",false,true);
        super.show();
        _GameOrderSN=data.containsKey("GameOrderSN") ? data.get("GameOrderSN").toString() : "";
        _ItemCode=data.containsKey("ItemCode") ? data.get("ItemCode").toString() : "";
        _ServerId=data.containsKey("ServerId") ? data.get("ServerId").toString() : "";
        _RoleId=data.containsKey("RoleId") ? data.get("RoleId").toString() : "";
        _RoleName=data.containsKey("RoleName") ? data.get("RoleName").toString() : "";
        _RoleLevel=data.containsKey("RoleLevel") ? Integer.valueOf(data.get("RoleLevel").toString()) : 0;
        _VipLv=data.containsKey("VipLv") ? Integer.valueOf(data.get("VipLv").toString()) : 0;
        _Exp=data.containsKey("Exp") ? Long.valueOf(data.get("Exp").toString()) : 0;
        _Stage=data.containsKey("Stage") ? Integer.valueOf(data.get("Stage").toString()) : 0;
        _cb=cb;
        _dialog=new GMDialog(activity);
        _gmapi = new GMAPI(activity);
        _AppConfig=new AppConfig(activity);
        // The order matters: InitControl uses _gmapi, the button handlers use _dialog and
        // _AppConfig, and InitBilling creates _Billing last, after the other handlers are wired.
        InitControl();
        BtnEvent();
        InitBilling();//初始化支付实例事件
    }

    /**
     * 加载基本控件
     */
    private void InitControl(){
        Map<String, String> user=Users.init().getCurrentLogin("");
        getTextView("txtUserId").setText(user.get("UserId"));
        getTextView("txtUserName").setText(user.get("UserName"));

        //获取代币余额
        _gmapi.getBalance(new GMInterface.onResult() {
                @Override
                public void onSuccess(final Object Data) {
                    // The balance result may arrive off the UI thread, so the label update is
                    // posted to the main thread; a null result leaves the label as it was.
                    comm.postMainThread(new GMInterface.MainTheardCallback() {
                        @Override
                        public void run() {
                            if (Data==null) return;
                            getTextView("txtBalance").setText(Data.toString());
                        }
                    });
                }
                @Override
                public void onError(int code, String msg) {
                    // A failed balance lookup is only logged; the label keeps its layout text and
                    // payment is not blocked.
                    Log.e("PurchaseView","GMLog: "+" getBalance onError:"+msg);
                }
            });
    }

    /**
     * 按钮事件
     */
    private void BtnEvent(){
        //按钮：截取图片
        setOnClick("btnCutImg",new View.OnClickListener(){
            public void onClick(View v) {
                // Saves a bitmap of the whole payment view and then shows the success text without
                // checking what SaveImage did.
                Comm_CutImage.SaveImage(Comm_CutImage.CutBitmapFromView(_view));
                _dialog.task(Res.getString(mContext,"sdk_btn_cutimgSuccess"));
            }
        });

        //按钮：使用Google支付
        setOnClick("btnGoogleplay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check covers both Google Play modes, and no order is created while
                // offline.
                if (!Comm_NetWork.isNetworkConnected(mContext)) {
                    _dialog.task(Res.getString(mContext,"NetworkError"));
                    return;
                }

                //根据不同支付模式切到支付
                Log.i("Google支付", "GMLog_初始化");
                // A payment mode of 3 selects the token-app wallet; any other value falls through
                // to Google Play in-app billing.
                if (_AppConfig.getPaymentMode()==3) {
                    //令牌支付模式
                    _TokenApp = new Comm_TokenApp(mContext);
                    // When the token app is not installed, the user is asked first: the positive
                    // button still continues into TokenAppPay, and the negative button only
                    // dismisses the dialog.
                    if (!_TokenApp.InstallCheck()){
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(Res.getString(mContext,"installtokenq")).setMessage(Res.getString(mContext,"installtoken"))
                                .setPositiveButton(Res.getString(mContext,"installyes"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TokenAppPay();
                                    }
                                })
                                .setNegativeButton(Res.getString(mContext,"installno"), null)
                                .show();
                        return;
                    }
                    TokenAppPay();
                }
                else{
                    //内购支付方式
                    InAppbilling();
                }
            }
        });

        //按钮：代币余额支付
        setOnClick("btnBalancePay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, Data is the platform order number. PaymentResult is set before
                // _cb.onSuccess, so the following closeAll does not also report a cancellation.
                _dialog.loading();
                _gmapi.BalancePay(_GameOrderSN, new GMInterface.onResult() {
                    @Override
                    public void onSuccess(final Object Data) {
                        _dialog.loadingClose();
                        _OrderSN=Data.toString();
                        PaymentResult=true;
                        _cb.onSuccess(_OrderSN);
                        closeAll();
                    }
                    @Override
                    public void onError(int code, String msg) {
                        _dialog.loadingClose();
                        // On failure the view stays open, so the user can pick another payment
                        // method after the error has been reported.
                        _dialog.task(msg);
                        _cb.onError(msg);
                        PaymentResult=true; //已回报失败，关闭时不再回报
                    }
                });
            }
        });

        //按钮：查单
        _view.findViewById(Res.Id(mContext,"btnPaymentfailed")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts orders that Comm_Order still holds as abnormal. If there are any, they go
                // to SDKApp.AbnormalOrder_handler with a fresh GMAPI; otherwise a tip says there
                // is no unfinished payment.
                int abnormalOrderCount=Comm_Order.init().checkAbnormalOrder();
                if (abnormalOrderCount>0)
                {
                    Log.i("PurchaseView","GMLog: "+" 發現異常訂單有：" + abnormalOrderCount);
                    GMAPI gmapi=new GMAPI(mContext);
                    SDKApp.AbnormalOrder_handler(0, _dialog, gmapi);
                }
                else
                    _dialog.tip(Res.getString(mContext,"sdk_purchase_Re_NotPayment"));
            }
        });
    }

    //region GooglePlay内购应用内支付方式

    /**
     * 初始化支付实例事件 ：GooglePlay支付
     */
    private void InitBilling(){
        // Without Play services, _Billing is never created and the Google Play button later shows
        // this same tip.
        if (!BillingUtils.isGooglePlayServicesAvailable(mContext)) {
            _dialog.tip(Res.getString(mContext,"sdk_purchase_nobillig"));
            return;
        }

        //初始化支付连接
        _Billing=new BillingUtils(mContext);
        // A successful connection needs no action; InAppbilling does not wait for it, and a failed
        // one only shows a tip.
        _Billing.startConnect(new BillingUtils.onConnectResult() {
            @Override
            public void onConnectSuccess() {
            }

            @Override
            public void onConnectError() {
                _dialog.tip(Res.getString(mContext,"sdk_purchase_connecterror"));
            }
        });

        //支付结果回调
        _Billing.setBillingResult(new BillingUtils.onBillingResult() {
            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                Log.i("PurchaseView","GMLog:"+"onPurchaseSuccess");
                Log.i("PurchaseView","GMLog: "+" onPurchaseSuccess Sku="+purchase.getSku());
                Log.i("PurchaseView","GMLog: "+" onPurchaseSuccess OrderId="+purchase.getOrderId());
                Log.i("PurchaseView","GMLog: "+" onPurchaseSuccess ItemCode="+_ItemCode);
                String purchase_OrderId=purchase.getOrderId();
                String purchase_OriginalJson=purchase.getOriginalJson();
                String purchase_Receipt=purchase.getPurchaseToken();
                // If the Google order id, the original JSON or the purchase token is empty, the
                // purchase is neither recorded nor verified, and _cb gets no report.
                if (purchase_OrderId.length()==0 || purchase_OriginalJson.length()==0 || purchase_Receipt.length()==0){
                    Log.i("PurchaseView","GMLog: "+" onPurchaseSuccess 檢測到訂單號或返回數據異常");
                    _dialog.tip(Res.getString(mContext, "sdk_onPurchaseSuccess_error"));
                    return;
                }

                //更新异常订单的信息
                Comm_Order.init().PurchaseSuccess(_OrderSN,purchase_OrderId,purchase_OriginalJson,purchase_Receipt);

                //发起订单校验
                Log.i("PurchaseView","GMLog: "+" GP內購 平台發起結單請求");
                // Verification sends the platform order, the Google order id, the game order, the
                // purchase JSON and the role data to the platform.
                _dialog.loading();
                _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.Googleplay,_OrderSN, purchase_OrderId,_GameOrderSN, purchase_OriginalJson,
                        _ServerId, _RoleId, _RoleName, String.valueOf(_RoleLevel), new GMInterface.onResult() {
                            @Override
                            public void onSuccess(Object Data) {
                                _dialog.loadingClose();
                                Log.i("PurchaseView","GMLog: "+" GP內購 平台結單成功，內購支付成功");
                                // The stored order record is removed only after the platform
                                // confirms; on verification failure the record written by
                                // PurchaseSuccess stays in place.
                                Comm_Order.init().Remove(_OrderSN);
                                PaymentResult=true;
                                _cb.onSuccess(_OrderSN);
                                closeAll();
                            }

                            @Override
                            public void onError(int ErrCode, String msg) {
                                Log.i("PurchaseView","GMLog: "+" GP內購 平台結單失敗"+msg);
                                _dialog.loadingClose();
                                _dialog.tip(msg);
                                _cb.onError(msg);
                                PaymentResult=true; //已回报失败，关闭时不再回报
                            }
                        });
            }

            @Override
            public void onPurchaseFail(int responseCode) {
                _dialog.loadingClose();
                Log.i("PurchaseView","GMLog: "+" onPurchaseFail responseCode："+responseCode);

                //忽略的錯誤代碼提示
                if (responseCode==BillingClient.BillingResponseCode.OK) return;
                if (responseCode==BillingClient.BillingResponseCode.USER_CANCELED) return;

                //尝试用已记录的购买令牌消单
                if (responseCode==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    // The purchase token stored for the current _OrderSN is consumed only if one
                    // was recorded. Both branches show a tip keyed by the code, e.g. a code of 3
                    // reads "sdk_GPPurchase3".
                    String Receipt=Comm_Order.init().getPurchaseToken(_OrderSN);
                    if (!Receipt.isEmpty()) _Billing.consumeAsync(Receipt);
                    _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
                } else _dialog.tip(Res.getString(mContext, "sdk_GPPurchase" + responseCode));
            }

            @Override
            public void onPurchaseError(int code, String msg) {
                _dialog.loadingClose();
                Log.i("PurchaseView","GMLog: "+" onPurchaseError code="+code+",Msg="+msg);
                // The tip joins the message and the numeric code, e.g. "timeout，code=6".
                _dialog.tip(msg+"，code="+code);
            }
        });

        //查询回调
        _Billing.setQueryResult(new BillingUtils.onQueryResult() {
            @Override
            public void onQuerySuccess(String ProductId, List<SkuDetails> skuDetailsList) {
                _dialog.loadingClose();
                Log.i("OnQueryFinishedListener","GMLog_"+ "Googleplay 查询回调接口 onQuerySuccess");
                // Only the entry whose SKU equals _ItemCode is logged; the query result is not
                // otherwise used in this view.
                for ( SkuDetails skuDetails : skuDetailsList) {
                    if (!skuDetails.getSku().equals(_ItemCode)) continue;
                    Log.i("PurchaseView", "GMLog: " + " onQuerySuccess Sku " + skuDetails.getSku());
                    Log.i("PurchaseView", "GMLog: " + " onQuerySuccess Type " + skuDetails.getType());
                    Log.i("PurchaseView", "GMLog: " + " onQuerySuccess Title= " + skuDetails.getTitle());
                    Log.i("PurchaseView", "GMLog: " + " onQuerySuccess Des= " + skuDetails.getDescription());
                    Log.i("PurchaseView", "GMLog: " + " onQuerySuccess Rree Trial Period " + skuDetails.getFreeTrialPeriod());
                    Log.i("PurchaseView", "GMLog: " + " onQuerySuccess Price " + skuDetails.getPrice());
                }
            }

            @Override
            public void onQueryFail(final int responseCode) {
                _dialog.loadingClose();
                Log.i("PurchaseView","GMLog: "+" onQueryFail responseCode="+responseCode);
                // The response code is appended to the localized text, e.g. "...(responseCode:2)".
                _dialog.tip(Res.getString(mContext, "sdk_onQueryFail") + "(responseCode:" + responseCode + ")");
            }
        });

        //消单回调
       _Billing.setConsumeResult(new BillingUtils.onConsumeResult() {
            @Override
            public void onConsumeSuccess(String purchaseToken) {
                _dialog.loadingClose();
                Log.i("PurchaseView","GMLog "+ "onConsumeSuccess");
                // Marks the record for the current _OrderSN as used; the purchaseToken argument is
                // not consulted.
                Comm_Order.init().USE(_OrderSN);
            }

            @Override
            public void onConsumeFail(int responseCode) {
                _dialog.loadingClose();
                // A failed consume is only logged, and the stored record keeps its state.
                Log.i("PurchaseView","GMLog "+ "onConsumeFail responseCode："+responseCode);
            }
        });
    }


    /**
     * GooglePlay内购应用内支付方式
     */
    private void InAppbilling(){
        if (_Billing == null) { //GP不可用，InitBilling未建立支付实例
            _dialog.tip(Res.getString(mContext,"sdk_purchase_nobillig"));
            return;
        }
        // The platform order is created first, and the Google purchase starts only inside its
        // success callback.
        _dialog.loading();
        Log.i("PurchaseView","GMLog: "+" GP內購 平台發起下單請求...");
        _gmapi.GMPay_CreateOrder(EnumDT.ENPayTypeId.Googleplay, new GMInterface.onResult(){
            @Override
            public void onSuccess(Object Data) {
                _dialog.loadingClose();
                Log.i("PurchaseView","GMLog: "+" GP內購 平台下單成功，發起GP內購請求...");
                // The order number is stored before startListener, which records it with the user,
                // item, game order and role. PurchaseSuccess and getPurchaseToken later look the
                // record up by this number.
                _OrderSN = Data.toString();

                //記錄發起訂單記錄
                Comm_Order.init().startListener(String.valueOf(Users.init().getLoginUserId()), _ItemCode,
                                                _OrderSN,_GameOrderSN, _ServerId,_RoleId, _RoleName,_RoleLevel);

                //發送至Google
                _Billing.setDeveloperPayload(_OrderSN); //註冊開發者自定義的訂單ID
                _Billing.BuyInApp(_ItemCode);
            }

             @Override
             public void onError(int code, String msg) {
                 _dialog.loadingClose();
                 Log.i("PurchaseView","GMLog: "+" GP內購 平台下單失敗,"+msg);
                 // A failed order creation only shows a tip; _cb is not told, so closing reports
                 // cancellation.
                 _dialog.tip(msg);
             }
        });
    }
    //endregion

    //region TokenAPP内购代币支付方式

    /**
     * TokenApp支付錢包支付方式
     */
    public void TokenAppPay(){
        // Unlike InAppbilling, no loading dialog is opened here, while onError still calls
        // loadingClose.
        Log.i("令牌App支付","GMLog: "+" GM平台开始下单 —— 令牌支付模式");
        //1.GM平台下单
        _gmapi.GMPay_CreateOrder(EnumDT.ENPayTypeId.TokenPay, new GMInterface.onResult(){
            @Override
            public void onSuccess(Object Data) {
                // The platform order number is stored first; the handler thread below reads it
                // when it calls _TokenApp.Start.
                _OrderSN = Data.toString();
                Log.i("令牌App支付","GMLog: "+" GM平台下單成功 —— 令牌支付模式");

                //2.令牌App 結單請求，在带Looper的新线程中发起
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        Handler h = new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Runs on the background thread, not the UI thread.
                                _TokenApp.Start(_ItemCode,_OrderSN);
                                //已交给令牌App则结束本线程；下载时进度框仍用此Looper
                                if (_TokenApp.InstallCheck()) Looper.myLooper().quit();
                            }
                        };
                        // The Bundle is empty; the message exists only to trigger handleMessage
                        // once the loop is running.
                        msg.setData(b);
                        h.sendMessage(msg);
                        Looper.loop();
                    }
                }).start();
            }

            @Override
            public void onError(int ErrCode, String msg) {
                _dialog.loadingClose();
                _dialog.task(msg);
            }
        });
    }

    /**
     * 令牌App支付结果回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the token-app request code are handled. A result code other than
        // RESULT_OK is ignored, so PaymentResult stays false and closing reports cancellation.
        if (requestCode==Comm_TokenApp.TokenApp_RequestCode) {
            Log.i("Control","GMLog: "+" 接受Pocketcoin Pay回调，resultCode="+resultCode);
            if(resultCode==Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                // orderSn is only logged; the callback uses the _OrderSN stored at creation, and
                // channelOrderSn and OriginalJson default to "" when missing.
                String orderSn = b.getString("OrderSN", "");
                String channelOrderSn = b.getString("ChannelOrderSN", "");
                String jsonData = b.getString("OriginalJson", "");
                Log.i("令牌App支付","GMLog: "+" 收到回调:"+orderSn+"|"+channelOrderSn);

                //3.提交结单请求（回调事件）
                _dialog.loading(Res.getString(mContext, "GMPayCallback"));
                _gmapi.GMPay_Callback(EnumDT.ENPayTypeId.TokenPay, _OrderSN,channelOrderSn, _GameOrderSN, jsonData,
                        _ServerId, _RoleId, _RoleName, String.valueOf(_RoleLevel), new GMInterface.onResult() {
                            @Override
                            public void onSuccess(Object Data) {
                                Log.i("令牌App支付","GMLog: "+" 支付完成，提交回调数据到平台");
                                _dialog.loadingClose();
                                // _OrderSN is replaced by the value the platform returns before it
                                // is passed to _cb.
                                _OrderSN = Data.toString();
                                PaymentResult=true;
                                _cb.onSuccess(_OrderSN);
                                closeAll();
                            }

                            @Override
                            public void onError(int ErrCode, String msg) {
                                _dialog.loadingClose();
                                _dialog.task(msg);
                                _cb.onError(msg);
                                PaymentResult=true; //已回报失败，关闭时不再回报
                            }
                        });
            }
        }
    }
    //endregion

    @Override
    protected void close() {
        // Reports cancellation only if no payment path has reported yet.
        if (!PaymentResult) _cb.onError("payment cancelled");
        super.close();
    }

    @Override
    protected void closeAll() {
        // The success paths set PaymentResult before calling closeAll, so the caller receives
        // onSuccess without a following onError.
        if (!PaymentResult) _cb.onError("payment cancelled");
        super.closeAll();
    }
}
