/* Stand-in for the Unity Ads SDK's UnityAdsImplementation: getPlacementState answers from
   the state the UnityAds stand-in keeps. */
package com.unity3d.services.ads;

import com.unity3d.ads.UnityAds;

public class UnityAdsImplementation {
    public static UnityAds.PlacementState getPlacementState(String placementId) {
        return UnityAds.getPlacementState(placementId);
    }
}
