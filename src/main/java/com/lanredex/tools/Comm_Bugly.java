/*
 * Starts Bugly crash reporting with the given key and strategy, with the debug flag off, and sets
 * isConfig to true once initCrashReport returns.
 */
package com.lanredex.tools;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Comm_Bugly {
    public static boolean isConfig = false;

    public static void initCrashReport(Context context, String Key, final CrashReport.UserStrategy strategy) {
        CrashReport.initCrashReport(context, Key, false, strategy);
        isConfig = true;
    }

}
