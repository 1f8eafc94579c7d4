/*
 * Wraps the Google Play Billing client for one-time and subscription purchases. startConnect
 * builds and connects the client; BuyInApp and BuySubs then call queryInventory, which for in-app
 * items first consumes purchases already owned and then requests SKU details. The SKU details
 * listener picks the entry matching the requested code and launches the purchase screen. The
 * purchase listener routes each result to handlePurchase, which consumes or acknowledges it.
 * _ItemCode and _SkuType carry the last request into these async callbacks, results reach the
 * caller only through the listeners set by the setters, and dismiss clears everything and ends the
 * connection.
 */
package com.lanredex.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class BillingUtils {
    private Context mContext = null;
    private BillingClient mbillingClient = null;
    /**
     * Passed into both consume and acknowledge params; null until setDeveloperPayload is called.
     */
    private String _DeveloperPayload;
    private onBillingResult _onBillingResult;
    private onQueryResult _onQueryResult;
    private onConsumeResult _onConsumeResult;
    /**
     * Set by queryInventory and read later by the SKU listener and handlePurchase, so a second
     * purchase started before the first finishes replaces both.
     */
    private String _ItemCode, _SkuType;
    private static final String TAG = "BillingUtils";
    private onAcknowledgePurchaseResult _onAcknowledgePurchaseResult;

    public BillingUtils(Context _mContext) {
        mContext = _mContext;
    }

    public void setBillingResult(onBillingResult result) {
        _onBillingResult = result;
    }

    public void setQueryResult(onQueryResult result) {
        _onQueryResult = result;
    }

    public void setConsumeResult(onConsumeResult result) {
        _onConsumeResult = result;
    }

    public void setAcknowledgePurchaseResult(onAcknowledgePurchaseResult result) {
        _onAcknowledgePurchaseResult = result;
    }

    public void setDeveloperPayload(String _DeveloperPayload) {
        this._DeveloperPayload = _DeveloperPayload;
    }

    /**
     * true only when Play services reports ConnectionResult.SUCCESS for this context.
     */
    public static  boolean isGooglePlayServicesAvailable(Context mContext){
        boolean flag = false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        if (googleAPI == null) {
            return flag;
        }
        if (googleAPI.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS){
            flag = true;
        }
        return flag;
    }

    /**
     * Each call builds a new client and replaces mbillingClient. onConnectError fires on a non-OK
     * setup code, on a thrown exception, and also later if the service disconnects after a
     * successful setup.
     */
    public void startConnect(final onConnectResult _onConnectResult) {
        try {
            mbillingClient = BillingClient.newBuilder(mContext)
                    .setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            mbillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        Logs("onBillingSetupFinished " + "onConnectError responseCode=" + responseCode);
                        _onConnectResult.onConnectError();
                } else{
                    Logs("onBillingSetupFinished " + "onConnectSuccess");
                    _onConnectResult.onConnectSuccess();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                Logs("onBillingServiceDisconnected");
                _onConnectResult.onConnectError();
                }
            });
        } catch (Exception e) {
            Logs("GMLog：" + e.getMessage());
            _onConnectResult.onConnectError();
        }
    }

    /**
     * Returns silently if startConnect was never called or dismiss has run. If the client exists
     * but is not ready, it reconnects and queries only after setup succeeds; a failed reconnect
     * reports onPurchaseError with code 99.
     */
    public void BuyInApp(final String ItemCode) {
        if (mbillingClient == null) return;
        if (!mbillingClient.isReady()) {
            startConnect(new onConnectResult() {
                @Override
                public void onConnectSuccess() {
                    queryInventory(ItemCode, BillingClient.SkuType.INAPP);
                }

                @Override
                public void onConnectError() {
                    if (null != _onBillingResult) {
                        _onBillingResult.onPurchaseError(99, "Google play in-app purchase server connection failed(BuyInApp)");
                    }
                }
            });
        } else {
            queryInventory(ItemCode, BillingClient.SkuType.INAPP);
        }
    }

    /**
     * Same flow as BuyInApp, but it queries the SUBS type.
     */
    public void BuySubs(final String ItemCode) {
        if (mbillingClient == null) return;
        if (!mbillingClient.isReady()) {
            startConnect(new onConnectResult() {
                @Override
                public void onConnectSuccess() {
                    queryInventory(ItemCode, BillingClient.SkuType.SUBS);
                }

                @Override
                public void onConnectError() {
                    if (null != _onBillingResult) {
                        _onBillingResult.onPurchaseError(99, "Google play in-app purchase server connection failed(BuySubs)");
                    }
                }
            });
        } else {
            queryInventory(ItemCode, BillingClient.SkuType.SUBS);
        }
    }

    /**
     * For in-app items, the synchronous owned-purchases query fails the request with 199 when the
     * result or its list is null, or with the response code when that code is not OK. When no
     * query listener is set, the response-code failure is only logged.
     */
    private void queryInventory(String ItemCode, final String SkuType) {
        final BillingClient billingClient = mbillingClient;
        _ItemCode = ItemCode;
        _SkuType = SkuType;

        List<String> skuList = new ArrayList<String>();
        skuList.add(ItemCode);
        // Set the parameters for the SkuDetailsResponseListener.
        final SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();

        if (_SkuType.equals(BillingClient.SkuType.INAPP)) {
            skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (null == purchasesResult){
                Logs("queryInventory purchasesResult is null,ItemCode=" + ItemCode);
                if (null != _onQueryResult){
                    _onQueryResult.onQueryFail(199);
                }
                return;
            }
            if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (null == _onQueryResult){
                    Logs("queryInventory _onQueryResult is null,ItemCode=" + ItemCode);
                } else {
                    _onQueryResult.onQueryFail(purchasesResult.getResponseCode());
                }
                return;
            }
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            if (null == purchaseList){
                Logs("queryInventory purchaseList is null,ItemCode=" + ItemCode);
                if (null != _onQueryResult){
                    _onQueryResult.onQueryFail(199);
                }
                return;
            }
            // 购买前先消费已有的INAPP购买
            for(Purchase purchase : purchaseList)
            {
                if(!SkuType.equals(BillingClient.SkuType.INAPP))
                    continue;
                // The consumes are asynchronous and are not awaited, so the SKU details request
                // below is sent while they may still be running. Each one reports through
                // _onConsumeResult like a normal consume.
                consumeAsync(purchase.getPurchaseToken());
            }
        } else if (_SkuType.equals(BillingClient.SkuType.SUBS)){
            skuDetailsParams.setSkusList(skuList).setType(SkuType);
        }

        mbillingClient.querySkuDetailsAsync(skuDetailsParams.build(), mSkuDetailsResponseListener);
    }

    /**
     * Rejects a non-OK code with that code, and rejects a null list, an empty list or one with no
     * SKU equal to _ItemCode with 199. If several entries match, the last one is used.
     */
    private SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                Logs("SkuDetailsResponseListener ResponseCode=" + responseCode);
                if (null != _onQueryResult) {
                    _onQueryResult.onQueryFail(responseCode);
                }
                return;
            }
            if (skuDetailsList == null) {
                Logs("SkuDetailsResponseListener skuDetailsList is null");
                if (null != _onQueryResult) {
                    _onQueryResult.onQueryFail(199);
                }
                return;
            }
            if (skuDetailsList.size() <= 0) {
                Logs("SkuDetailsResponseListener skuDetailsList size <= 0");
                if (null != _onQueryResult) {
                    _onQueryResult.onQueryFail(199);
                }
                return;
            }

            SkuDetails skuDetails = null;
            for (SkuDetails skuDetailsT : skuDetailsList) {
                if (!skuDetailsT.getSku().equals(_ItemCode)) {
                    continue;
                }
                skuDetails = skuDetailsT;
            }

            if (skuDetails == null) {
                Logs("SkuDetailsResponseListener skuDetails is null");
                if (null != _onQueryResult) {
                    _onQueryResult.onQueryFail(199);
                }
                return;
            }

        /*
         * Launching the billing flow.
         *
         * Launching the UI to make a purchase requires a reference to the Activity.
         */
            if (null != _onQueryResult) {
                // onQuerySuccess receives the whole returned list, not only the matched entry, and
                // it runs before the purchase screen opens.
                _onQueryResult.onQuerySuccess(_SkuType, skuDetailsList);
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The cast requires the Context given to the constructor to be an Activity; any other
            // Context throws ClassCastException here.
            mbillingClient.launchBillingFlow((Activity) mContext, billingFlowParams);
        }
    };

    /**
     * Implement a listener to receive updates on new purchases.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                               List<Purchase> purchases) {
                    // A non-OK code, such as the user cancelling, goes to onPurchaseFail with that
                    // code; null purchases with an OK code go to onPurchaseError with 98.
                    int responseCode = billingResult.getResponseCode();
                    Logs("PurchasesUpdatedListener ResponseCode=" + responseCode);

                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        if (null != _onBillingResult)
                            _onBillingResult.onPurchaseFail(responseCode);
                        return;
                    }

                    if (purchases == null) {
                        /*
                         * Return-data from purchase is invalid, we can not verify the purchase,
                         * we can not process the purchase
                         */
                        Logs("PurchasesUpdatedListener purchases is null");
                        if (null != _onBillingResult) {
                            _onBillingResult.onPurchaseError(98, "purchases is null(PurchasesUpdatedListener)");
                        }
                        return;
                    }

                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            };

    private void handlePurchase(Purchase purchase) {
        /*
         * @see Purchase.PurchaseState
         * There are three possible purchase states:

         * Purchased - the user has successfully completed the purchase process.
         * Pending - the user has started the purchase process but has not completed it;
         *           this can happen if the user chooses an offline form of payment, for example, payment by cash after visiting a kiosk.
         * Unspecified - in very rare cases, a purchase can end up in an unknown state.
         */
        int PurchaseState = purchase.getPurchaseState();
        // Pending or unspecified purchases are reported as onPurchaseError with 96 and are neither
        // consumed nor acknowledged.
        if (PurchaseState != Purchase.PurchaseState.PURCHASED) {
            Logs("handlePurchase purchase.PurchaseState=" + PurchaseState);
            if (null != _onBillingResult) {
                _onBillingResult.onPurchaseError(96, "PurchaseState is " + PurchaseState);
            }
            return;
        }

        String PurchaseToken = purchase.getPurchaseToken();
        // 未经 Buy 发起的购买更新(如待处理购买完成)按内购商品处理
        if (_SkuType == null || _SkuType.equals(BillingClient.SkuType.INAPP)) {
            /*
             * consumeAsync is called only for consumable purchases not for subscription.
             * Once a product is consumed, it can be purchased again by the user.
             */
            consumeAsync(PurchaseToken);
        } else if (_SkuType.equals(BillingClient.SkuType.SUBS)) {
            // An already acknowledged subscription reports onAcknowledgePurchaseFail with 199 and
            // returns before onPurchaseSuccess.
            if(purchase.isAcknowledged()){
                if (null!=_onAcknowledgePurchaseResult){
                    _onAcknowledgePurchaseResult.onAcknowledgePurchaseFail(199);
                }
                return;
            }

            acknowledge(PurchaseToken);
        }

        // Fires right after starting the consume or acknowledge, without waiting for it to finish;
        // those outcomes arrive separately through their own listeners.
        if (null != _onBillingResult) {
            _onBillingResult.onPurchaseSuccess(purchase);
        }
    }

    /**
     * Public, so callers can also consume a token directly. It is a no-op when no client exists,
     * for example after dismiss.
     */
    public void consumeAsync(String PurchaseToken) {
        final BillingClient billingClient = mbillingClient;
        if (billingClient == null) {
            return;
        }

        /*
         * @param params Params containing the necessary information to consume a purchase.
         *               This includes the purchase token and the developer payload(optional).
         * @param listener A listener to be notified when consume finishes.
         */
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(PurchaseToken)
                        .setDeveloperPayload(_DeveloperPayload)
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int ResponseCode = billingResult.getResponseCode();
                if (ResponseCode != BillingClient.BillingResponseCode.OK) {
                    // Logs the debug message together with the code; only the numeric code reaches
                    // onConsumeFail.
                    Logs("consumeAsync ResponseCode=" + billingResult.getResponseCode() + " , ResponseCode=" + billingResult.getDebugMessage());
                    if (null != _onConsumeResult) {
                        _onConsumeResult.onConsumeFail(ResponseCode);
                    }
                    return;
                }
                if (null != _onConsumeResult) {
                    _onConsumeResult.onConsumeSuccess(purchaseToken);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void acknowledge(String PurchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(PurchaseToken)
                        .setDeveloperPayload(_DeveloperPayload)
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                int responseCode =  billingResult.getResponseCode();
                if(responseCode!= BillingClient.BillingResponseCode.OK){
                    Logs("AcknowledgePurchaseResponseListener ResponseCode="+responseCode);
                    if(null!=_onAcknowledgePurchaseResult){
                        _onAcknowledgePurchaseResult.onAcknowledgePurchaseFail(responseCode);
                    }
                    return;
                }

                if(null!=_onAcknowledgePurchaseResult){
                    // Reports the token that was sent, which the anonymous listener captures from
                    // the enclosing parameter.
                    _onAcknowledgePurchaseResult.onAcknowledgePurchaseSuccess(PurchaseToken);
                }
            }
        };

        mbillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * After this, Buy calls return early until startConnect runs again, and late async callbacks
     * find null listeners and report nothing.
     */
    public void dismiss() {
        _onBillingResult = null;
        _onAcknowledgePurchaseResult = null;
        _onQueryResult = null;
        _onConsumeResult = null;
        _ItemCode = null;
        _DeveloperPayload = null;
        _SkuType = null;
        if (null != mbillingClient) {
            mbillingClient.endConnection();
            mbillingClient = null;
        }
    }

    /**
     * Writes at info level with the "GMLog: " prefix under the BillingUtils tag.
     */
    public void Logs(String Msgs) {
        Log.i(TAG, "GMLog: " + Msgs);
    }

    /**
     * onPurchaseError codes raised in this class: 99 when connecting fails, 98 when purchases are
     * null, 96 when the purchase state is not PURCHASED.
     */
    public interface onBillingResult {
        public void onPurchaseSuccess(Purchase purchase);

        public void onPurchaseFail(int responseCode);

        public void onPurchaseError(int code, String msg);
    }

    public interface onConnectResult {
        public void onConnectSuccess();

        public void onConnectError();
    }

    /**
     * onQueryFail carries either a billing response code or 199 when the data is missing or has no
     * match.
     */
    public interface onQueryResult {
        public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList);

        public void onQueryFail(int responseCode);
    }

    public interface onConsumeResult {
        public void onConsumeSuccess(String PurchaseToken);

        public void onConsumeFail(int responseCode);
    }

    public interface onAcknowledgePurchaseResult{
        public void onAcknowledgePurchaseSuccess(String PurchaseToken);

        public void onAcknowledgePurchaseFail(int responseCode);
    }
}
