package com.lanredex.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanredex.AppData;
import com.lanredex.EnumDT;
import com.lornevio.de.AppTestBase;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkCallsTest extends AppTestBase {
    /** Registers a new platform user and saves it as LoginView does; answers the saved row. */
    public static Map<String, String> login() {
        Users.init().Save(newAccount());
        return Users.init().getCurrentLogin("");
    }

    @Test
    public void eventsReachFacebookAndFirebase() {
        Map<String, String> user = login();
        waitUntil(() -> AppData.init().get("GMAnalysis_InApp").equals("1"));  // InApp, once the config is in
        AppEventsLogger.events.clear();
        FirebaseAnalytics.events.clear();
        EventLogs e = EventLogs.init(RuntimeEnvironment.getApplication());
        e.Login(EnumDT.ENUserType.Facebook, "7");
        e.Register(EnumDT.ENUserType.Guest, "7");
        e.Payment(new BigDecimal("4.99"), "USD", "gp_item");
        e.LevelUp("1", "r1", "Hero", 5);
        e.Complete_Teaching("1", "r1", "Hero", 5);
        e.InGame("2", "r9", "Hero", 6);
        e.ExitApp("2", "r9", "Hero", 6);
        e.OpenGMMainActivity();
        e.OpenGMMainActivity();  // once only
        assertEquals(Arrays.asList(
                "Facebook_Login {UserId=7}",
                "fb_mobile_complete_registration {UserId=7, fb_registration_method=Guest}",
                "fb_mobile_purchase {_valueToSum=4.99, fb_content_id=gp_item, fb_content_type=product, fb_currency=USD}",
                "fb_mobile_level_achieved {RoleId=r1, RoleName=Hero, ServerId=1, fb_level=5}",
                "fb_mobile_level_achieved {RoleId=r1, RoleName=Hero, ServerId=1, fb_level=5, fb_success=1}",
                "In_Game {RoleId=r9, RoleName=Hero, ServerId=2, _valueToSum=1.0, fb_level=6}",
                "Exit_Game {RoleId=r9, RoleName=Hero, ServerId=2, _valueToSum=1.0, fb_level=6}",
                "OpenMain {}"), AppEventsLogger.events);
        assertEquals(Arrays.asList(
                "login {method=Facebook_Login}",
                "sign_up {method=Guest}",
                "earn_virtual_currency {value=4.99, virtual_currency_name=USD}",
                "level_up {character=Hero, level=5}",
                "tutorial_complete {}"), FirebaseAnalytics.events);
        // InGame keeps the role
        AppData d = AppData.init();
        assertEquals("2 r9 Hero 6", d.get("ServerId") + " " + d.get("RoleId") + " " + d.get("RoleName") + " " + d.get("RoleLevel"));
        Map<String, String> now = Users.init().getCurrentLogin("");
        assertEquals(user.get("UserName") + " Hero 6", now.get("UserName") + " " + now.get("RoleName") + " " + now.get("RoleLevel"));
    }

    @Test
    public void wechatImageShareGoesToTheAskedScene() {
        Context ctx = RuntimeEnvironment.getApplication();
        WXAPIFactory.sentRequests.clear();
        int[] scenes = {1, 2, 3, 9};
        int[] expected = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline,
                SendMessageToWX.Req.WXSceneFavorite, SendMessageToWX.Req.WXSceneTimeline};
        for (int s : scenes) new GMWeixinAPI(ctx).Share(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), s);
        assertEquals(4, WXAPIFactory.sentRequests.size());
        for (int i = 0; i < 4; i++) {
            SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(i);
            assertEquals(expected[i], r.scene);
            assertTrue(((WXImageObject) r.message.mediaObject).imageData.length > 0);
            assertTrue(r.message.thumbData.length > 0);
            assertTrue(r.transaction.startsWith("img"));
        }
    }
}
