package com.lanredex;

import static com.lanredex.view.LoginViewTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.calleno.esgame.MainActivity;
import com.lornevio.de.AppTestBase;
import com.lornevio.de.R;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SDKAppLoginTest extends AppTestBase {

    @Test
    public void returningUserEntersTheGameFromTheWelcomeScreen() throws Exception {
        MainActivity a = game();
        accountLogin(a, newAccount().getAsString("UserName"), "secret1");
        Map<String, String> u = heard();
        UnityPlayer.messages.clear();

        a.requestAutoLogin();
        waitUntil(() -> sdkViews().containsKey("sdk_welcomeview"));
        View w = sdkViews().get("sdk_welcomeview");
        assertEquals(u.get("UserName"), text(w, R.id.txtusername));
        w.findViewById(R.id.btnUserManage).performClick();
        idle();
        assertTrue(url(), url().startsWith("http://127.0.0.1:18080/web/user/Main?&TypeId=1003&"));
        WebView web = sdkViews().get("sdk_browser").findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/x");  // off the platform: the browser
        assertEquals("https://example.com/x", shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/web/home");
        assertEquals("http://127.0.0.1:18080/web/home", url());
        runFor(5000);
        assertTrue(UnityPlayer.messages.isEmpty());
        closeBrowser();
        assertEquals(u.get("UserId"), heard().get("UserId"));
        assertTrue(sdkViews().isEmpty());
        floatButton(a).findViewById(R.id.btnMain).performClick(); // a menu opened just after entering stays open
        long later = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > later);
        assertTrue(sdkViews().containsKey("sdk_floatmenuview"));

        UnityPlayer.messages.clear();
        a.requestLogin();
        waitUntil(() -> sdkViews().containsKey("sdk_welcomeview"));
        sdkViews().get("sdk_welcomeview").findViewById(R.id.btnrelogin).performClick();
        waitUntil(() -> sdkViews().containsKey("sdk_loginview"));
        runFor(5000);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    private static AlertDialog reminder(AlertDialog before) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void guestIsRemindedToBindAndAnExpiredLoginOpensTheLoginScreen() throws Exception {
        MainActivity a = game();
        loginAsGuest(login(a));
        android.database.sqlite.SQLiteDatabase db = a.openOrCreateDatabase(a.getPackageName() + ".db", Context.MODE_PRIVATE, null);
        db.execSQL("UPDATE Users SET LoginTime=1");
        db.close();
        a.requestLogin();
        waitUntil(() -> sdkViews().containsKey("sdk_loginview"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        loginAsGuest(sdkViews().get("sdk_loginview"));
        a.requestAutoLogin();
        AlertDialog bind = reminder(null);
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> sdkViews().containsKey("sdk_browser"));
        assertTrue(url(), url().startsWith("http://127.0.0.1:18080/web/user/upgradeUser?&TypeId=1001&"));
        closeBrowser();
        waitUntil(() -> sdkViews().containsKey("sdk_loginview"));

        loginAsGuest(sdkViews().get("sdk_loginview"));
        a.requestLogin();
        reminder(bind).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> sdkViews().containsKey("sdk_welcomeview"));
        assertEquals("1001", heard().get("RegType"));
    }
}
