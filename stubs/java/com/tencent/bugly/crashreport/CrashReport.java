/* Stand-in for Tencent Bugly's CrashReport: initCrashReport sends nothing, it keeps the app id in CrashReport.appId. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        Log.i("CrashReport", "initCrashReport appId=" + appId);
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
        }

        public void setAppVersion(String appVersion) {
        }

        public void setAppPackageName(String appPackageName) {
        }

        public void setDeviceID(String deviceID) {
        }
    }
}
