package com.lanredex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.lanredex.view.SDKBrowserView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公用方法
 */
public class comm {

    /** HTTP GET：在背景執行緒請求，結果回到主執行緒 */
    public static void Http_GET(final String url, final GMInterface.HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                String result;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    isSuccess = code >= 200 && code < 300;
                    InputStream is = isSuccess ? conn.getInputStream() : conn.getErrorStream();
                    result = is == null ? "" : readAll(is);
                } catch (Exception e) {
                    Log.e("comm", "GMLog: Http_GET " + e.getMessage());
                    result = e.getMessage() == null ? "" : e.getMessage();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                final boolean _isSuccess = isSuccess;
                final String _result = result;
                postMainThread(new GMInterface.MainTheardCallback() {
                    @Override
                    public void run() {
                        callback.Result(_isSuccess, _result);
                    }
                });
            }
        }).start();
    }

    private static String readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            is.close();
        }
        return out.toString("UTF-8");
    }

    /** 在主執行緒執行 */
    public static void postMainThread(final GMInterface.MainTheardCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        });
    }

    /** SQLite 資料庫名稱 */
    public static String getSqliteDBName(Context context) {
        return context.getPackageName() + ".db";
    }

    /** UTC 時間戳(秒) */
    public static long getUTCTimeStamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /** JSON 轉 Map */
    public static Map<String, Object> jsonToMap(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.get(key));
            }
        } catch (Exception e) {
            Log.e("comm", "GMLog: jsonToMap " + e.getMessage());
        }
        return map;
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 讀取 assets 文字檔 */
    public static String getAssetsFile(Context context, String path) {
        try {
            return readAll(context.getAssets().open(path));
        } catch (Exception e) {
            Log.e("comm", "GMLog: getAssetsFile " + path + " " + e.getMessage());
            return "";
        }
    }

    /** Facebook 所需的 KeyHash */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder sb = new StringBuilder();
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                sb.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 檢查 APP 是否安裝 */
    public static boolean checkApk(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 以系統預設瀏覽器開啟 */
    public static void OpenDefaultBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 以SDK內建瀏覽器開啟 */
    public static void OpenMethodBrowser(Context context, String url) {
        new SDKBrowserView(context, url);
    }
}
