/*
 * Drives rewarded video ads through Unity Ads and reports the results back to the game. InitAds
 * hands this object to UnityAds.initialize as the listener. prepare raises a wait dialog that
 * cannot be cancelled and shows the "rewardedVideo" placement; the listener callbacks then close
 * that dialog. State is static and shared across calls: IsLoadingAd blocks a second show until a
 * finish or an error clears it, and mProgressDialog holds the open dialog.
 * ESBaseActivity.mActivity and MainActivity.currentActivity must be set before any ad call,
 * because they supply the contexts for showing the ad and the dialog.
 */
package com.calleno.esgame;

import android.app.ProgressDialog;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;

public class ESADManager implements IUnityAdsListener {
    static ProgressDialog mProgressDialog;

    /**
     * Set to true just before UnityAds.show, and cleared only in onUnityAdsFinish and
     * onUnityAdsError.
     */
    public static boolean IsLoadingAd;
    private static ESADManager _instance = null;
    public static ESADManager getInstance() {
        if (_instance == null) {
            _instance = new ESADManager();
        }
        return _instance;
    }

    public static void showWaitPanel() {
        String title = "准备中";
        String content="请稍候...";
        // Overwrites any dialog reference already held, so hideWaitPanel only reaches the newest
        // dialog.
        mProgressDialog = ProgressDialog.show(MainActivity.currentActivity, title,content);
        mProgressDialog.setCancelable(false);
    }

    public static void hideWaitPanel(){
        // The null check lets several callbacks in a row, such as ready, then start, then finish,
        // call this without failing on a dialog that is already closed.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog =null;
        }
    }

    public static boolean isSupportAd() {
        return true;
    }

    public void init() {
        ESADManager.getInstance();
        IsLoadingAd=false;
    }

    public void InitAds() {
        UnityAds.initialize(ESBaseActivity.mActivity,"YOUR_UNITY_GAME_ID",this);
        Log.e("UnityAds", "UnityAds初始化");
    }

    public static void prepare(String param, int id) {
        if (IsLoadingAd){
            Log.e("UnityAds", "isLoadingAd=true");
            return;
        }
        showWaitPanel();
        showAD();
    }
    public static void showAD() {
        Log.e("UnityAds", "UnityAdsImplementation.getPlacementState(rewardedVideo):"+UnityAdsImplementation.getPlacementState("rewardedVideo"));
        IsLoadingAd =true;
        UnityAds.show(ESBaseActivity.mActivity, "rewardedVideo");
        Log.e("UnityAds", "显示广告");
    }
    @Override
    public void onUnityAdsReady(String placementId) {
        Log.e("UnityAds", "onUnityAdsReady");
        ESADManager.getInstance().hideWaitPanel();
    }
    @Override
    public void onUnityAdsStart(String placementId) {
        Log.e("UnityAds", "onUnityAdsStart");
        ESADManager.getInstance().hideWaitPanel();
    }
    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        Log.e("UnityAds", "onUnityAdsFinish"+placementId+result);
        ESADManager.getInstance().hideWaitPanel();
        // Only a fully watched ad is reported to Unity; any other finish state just closes the
        // dialog and clears the flag.
        if (result == UnityAds.FinishState.COMPLETED) {
            ESBaseActivity.mActivity.callUnityFunc("onRewardAdLoaded", "");
        }
        ESADManager.getInstance();
        ESADManager.IsLoadingAd=false;
        Log.e("UnityAds", "finish UnityAdsImplementation.getPlacementState(rewardedVideo):"+UnityAdsImplementation.getPlacementState("rewardedVideo"));
    }
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        ESADManager.getInstance().hideWaitPanel();
        Log.e("UnityAds", "onUnityAdsError"+unityAdsError);
        ESADManager.getInstance();
        ESADManager.IsLoadingAd=false;
    }
}
