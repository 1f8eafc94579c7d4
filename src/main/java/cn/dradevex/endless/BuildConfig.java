package cn.dradevex.endless;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lornevio.de";
  public static final String BUILD_TYPE = "eki";
  public static final String FLAVOR = "ekiplayNoLebianNoNotificationNoDataAnalysticUnityAdsTW2019";
  public static final int VERSION_CODE = 204;
  public static final String VERSION_NAME = "2.0.4";
  // Fields from product flavor: lornevioNoLebianNoNotificationNoDataAnalysticUnityAdsTW2019
  public static final String FLAVOR_SDK = "lornevio";
  public static final String FLAVOR_HotUpdate = "noLebian";
  public static final String FLAVOR_Notification = "noNotification";
  public static final String FLAVOR_DataAnalystic = "noDataAnalystic";
  public static final String FLAVOR_AD = "unityAds";
  public static final String FLAVOR_Bundle = "TW2019";
}
