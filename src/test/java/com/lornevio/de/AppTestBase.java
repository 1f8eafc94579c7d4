package com.lornevio.de;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calleno.esgame.MainActivity;
import com.facebook.appevents.AppEventsLogger;
import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.platform.PlatformServer;
import com.lanredex.sdk.GMAPI;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app under Robolectric against the platform stand-in on 127.0.0.1:18080. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static PlatformServer server;

    @BeforeClass
    public static void startPlatform() throws Exception {
        if (server == null) {
            server = PlatformServer.start(18080, Paths.get("stubs/platform/data"));
        }
    }

    /** Android installs the app signed; Robolectric's package manager holds no certificate, so the host gives it one. */
    @Before
    public void installSigned() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("308201a1300d06092a864886f70d0101")};
    }

    /** The game as Unity starts it: MainActivity up, its listener object named "Game", the config fetched, nothing heard yet. */
    public static MainActivity game() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.setUnityListener("Game");
        waitUntil(() -> AppConfig.init().getVersion().equals("3"));
        UnityPlayer.messages.clear();
        AppEventsLogger.events.clear();
        return a;
    }

    public interface Call { void run(GMInterface.onResult cb); }

    /** The platform's answer to a GMAPI call: its Data, or "error " and the message. */
    public static String call(Call c) {
        final String[] r = {null};
        c.run(new GMInterface.onResult() {
            public void onSuccess(Object o) { r[0] = o.toString(); }
            public void onError(int code, String m) { r[0] = "error " + m; }
        });
        waitUntil(() -> r[0] != null);
        return r[0];
    }

    /** A new account registered on the platform (password "secret1"), as the row LoginView saves for its login. */
    public static ContentValues newAccount() {
        waitUntil(() -> AppConfig.init().getVersion().equals("3"));
        String name = "u" + Long.toString(System.nanoTime(), 36);
        String answer = call(cb -> new GMAPI(RuntimeEnvironment.getApplication()).Register(name, "secret1", cb));
        try {
            JSONObject o = new JSONObject(answer);
            ContentValues v = new ContentValues();
            for (String k : new String[]{"UserId", "UserSign", "UserKey", "UserName"}) v.put(k, o.getString(k));
            v.put("Password", "secret1");
            v.put("RegType", EnumDT.ENUserType.UserLogin.index);
            return v;
        } catch (Exception e) {
            throw new AssertionError(answer, e);
        }
    }

    /** The message of the SDK's latest tip dialog. */
    public static String tip() {
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.lornevio.de.R.id.txtmessage)).getText().toString();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, failing after 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        idle();
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the SDK's own timers (polls, count-downs, delayed starts) run for the given time. */
    public static void runFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 100) {
            looper.idleFor(Duration.ofMillis(100));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The SDK's own windows (login, welcome, payment ...) now on screen, by their layout name. */
    @SuppressWarnings("unchecked")
    public static java.util.Map<String, View> sdkViews() {
        try {
            Field f = com.lanredex.view.SDKBaseView.class.getDeclaredField("_viewList");
            f.setAccessible(true);
            java.util.Map<String, View> m = (java.util.Map<String, View>) f.get(null);
            return m == null ? new java.util.LinkedHashMap<String, View>() : m;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The SDK keeps its singletons in statics; Robolectric keeps statics between tests, so they start anew. */
    @After
    public void resetStatics() throws Exception {
        for (String name : STATIC_HOLDERS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("TableName") || f.getName().equals("Fields")
                        || f.getName().equals("AppConfigCallback")) continue;  // a constant listener, set once at class load
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == boolean.class) f.setBoolean(null, false);
                else if (t == int.class) f.setInt(null, 0);
                else if (t == long.class) f.setLong(null, 0L);
                else if (t == String.class) f.set(null, "");
                else if (!t.isPrimitive()) f.set(null, null);
            }
        }
    }

    private static final List<String> STATIC_HOLDERS = new ArrayList<>(List.of(
            "com.calleno.esgame.ESADManager", "com.calleno.esgame.MainActivity", "com.calleno.esgame.ESBaseActivity",
            "com.lanredex.SDKApp", "com.lanredex.AppConfig", "com.lanredex.AppData",
            "com.lanredex.module.dialog.GMDialog", "com.lanredex.module.dialog.Notice", "com.lanredex.module.dialog.Tip",
            "com.lanredex.module.dialog.Loading", "com.lanredex.module.FloatMenuButton", "com.lanredex.tools.PermissionUtils",
            "com.lanredex.tools.Comm_TokenApp", "com.lanredex.tools.Comm_Order", "com.lanredex.tools.Comm_Bugly",
            "com.lanredex.view.SDKBaseView", "com.lanredex.sdk.EventLogs", "com.lanredex.sdk.Users", "com.lanredex.sdk.GMWeixinAPI"));
}
