package com.calleno.esgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;

import com.lornevio.de.AppTestBase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
    @Test
    public void splashFadesThroughItsImagesThenStartsTheGame() {
        long start = SystemClock.uptimeMillis();  // Robolectric moves the clock one frame at a time while the fade runs
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void channelCallsUnityMakes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("DradevexC", main.getChannelName());
        assertEquals(2020, main.getChannelType());
        assertEquals("1.0", main.getChannelVersion());
        assertEquals("1.0", main.getSDKVersion());
        assertEquals("4.99", new JSONObject(main.getChargePrice()).getString("8"));
        assertEquals("Endless Strike", main.getConfigValue("app_name"));
        assertEquals("empty", main.getResValue("SparkChannel"));
        assertTrue(main.isFuncSupport(10001));
        assertFalse(main.isFuncSupport(1));
        assertEquals("2", main.stringToMap("{\"a\":\"1\",\"b\":\"2\"}").get("b"));
        assertEquals("", main.getUserId_2());
    }

    @Test
    public void autoLoginWithoutSavedLoginFailsAndLogoutForgetsTheLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setUnityListener("GameRoot");
        UnityPlayer.messages.clear();
        main.requestAutoLogin();
        assertArrayEquals(new String[] {"GameRoot", "onLoginFailed", "{\"msg\":\"\"}"}, UnityPlayer.messages.get(0));
        main.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putInt("LOGIN_TYPE", 1).commit();
        main.requestLogout();
        assertFalse(main.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).contains("LOGIN_TYPE"));
        assertArrayEquals(new String[] {"GameRoot", "onLogoutSuccess", ""}, UnityPlayer.messages.get(1));
    }
}
