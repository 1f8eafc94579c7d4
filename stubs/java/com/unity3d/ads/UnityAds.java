/* Stand-in for the Unity Ads SDK's UnityAds: initialize keeps the listener and reports the placements
   "video" and "rewardedVideo" ready; show reports start and finish (COMPLETED) for a ready placement.
   State, readable by a run: UnityAds.gameId, UnityAds.listener, UnityAds.placementStates.
   Every callback is posted on the main looper. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    public enum PlacementState { READY, NOT_AVAILABLE }

    /** The placements a Unity Ads project starts with; initialize reports each of them ready. */
    private static final String[] PLACEMENTS = {"video", "rewardedVideo"};

    public static String gameId;
    public static IUnityAdsListener listener;
    /** State of each placement reported so far; a placement not in it is NOT_AVAILABLE. */
    public static final Map<String, PlacementState> placementStates = new ConcurrentHashMap<>();

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        Log.i("UnityAds", "initialize gameId=" + gameId);
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        for (final String placement : PLACEMENTS) {
            post(new Runnable() {
                public void run() {
                    placementStates.put(placement, PlacementState.READY);
                    if (UnityAds.listener != null) UnityAds.listener.onUnityAdsReady(placement);
                }
            });
        }
    }

    public static void show(Activity activity, final String placementId) {
        Log.i("UnityAds", "show " + placementId);
        post(new Runnable() {
            public void run() {
                IUnityAdsListener l = listener;
                if (l == null) return;
                if (gameId == null) {
                    l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
                } else if (getPlacementState(placementId) != PlacementState.READY) {
                    l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                } else {
                    l.onUnityAdsStart(placementId);
                    post(new Runnable() {
                        public void run() {
                            if (listener != null) listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                        }
                    });
                }
            }
        });
    }

    public static PlacementState getPlacementState(String placementId) {
        PlacementState state = placementId == null ? null : placementStates.get(placementId);
        return state == null ? PlacementState.NOT_AVAILABLE : state;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
