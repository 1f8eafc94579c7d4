package com.calleno.esgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanredex.AppConfig;
import com.lornevio.de.AppTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The example: Android starts the app (GameApplication, then the launcher SplashActivity, which hands on to
 * MainActivity) against the platform stand-in, and this class does Unity's part: it names its listener object and
 * calls MainActivity's methods as the game would, printing what the screen shows and what reaches the game.
 * Run: mvn -B test -Dtest=PlayGame -Dsurefire.failIfNoSpecifiedTests=false
 */
public class PlayGame extends AppTestBase {
    private int seen;

    @Test
    public void play() {
        waitUntil(() -> AppConfig.init().getVersion().length() > 0);
        System.out.println("== config version " + AppConfig.init().getVersion() + " from " + AppConfig.init().getConfigURI());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("== splash finished, starts " + next.getComponent().getClassName());
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        game.setUnityGameObjectName("SDKListener");
        System.out.println("== getChannelName: " + game.getChannelName() + ", getChannelType: " + game.getChannelType()
                + ", getSDKVersion: " + game.getSDKVersion() + ", getChargePrice: " + game.getChargePrice());
        System.out.println("== isFuncSupport(10001): " + game.isFuncSupport(10001));

        game.requestAutoLogin();
        printMessages();

        game.requestLogin();
        waitUntil(() -> !sdkViews().isEmpty());
        printScreen();

        ESADManager.prepare("", 0);
        waitUntil(() -> UnityPlayer.messages.size() > seen);
        printMessages();

        game.requestShare("FaceBook", "<share/>", null);
        waitUntil(() -> sdkViews().containsKey("activity_share_view"));
        printScreen();

        game.requestLogout();
        printMessages();
    }

    private void printMessages() {
        idle();
        for (; seen < UnityPlayer.messages.size(); seen++) {
            String[] m = UnityPlayer.messages.get(seen);
            System.out.println("-> game " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }

    private void printScreen() {
        for (java.util.Map.Entry<String, View> e : sdkViews().entrySet()) {
            if (e.getValue().getVisibility() != View.VISIBLE) continue;
            StringBuilder sb = new StringBuilder();
            describe(e.getValue(), sb);
            System.out.println("== screen " + e.getKey() + ":" + sb);
        }
    }

    private void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) sb.append(" [").append(((EditText) v).getHint()).append(": ").append(((EditText) v).getText()).append("]");
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" '").append(((TextView) v).getText()).append("'");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), sb);
    }
}
