package com.lanredex.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calleno.esgame.MainActivity;
import com.facebook.appevents.AppEventsLogger;
import com.lanredex.AppConfig;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.GMWebView;
import com.lanredex.sdk.GMWeixinAPI;
import com.lanredex.sdk.Users;
import com.lornevio.de.AppTestBase;
import com.lornevio.de.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginViewTest extends AppTestBase {

    /** The game asks for a login and the login screen opens. */
    public static View login(MainActivity a) {
        a.requestLogin();
        waitUntil(() -> sdkViews().containsKey("sdk_loginview"));
        return sdkViews().get("sdk_loginview");
    }

    /** The user that the game heard of through onLoginSuccess (the saved current login). */
    public static Map<String, String> heard() {
        waitUntil(() -> !UnityPlayer.messages.isEmpty());
        String[] m = UnityPlayer.messages.get(0);
        Map<String, String> u = Users.init().getCurrentLogin("");
        assertEquals("Game.onLoginSuccess", m[0] + "." + m[1]);
        assertTrue(m[2], m[2].startsWith("{\"userId\":\"" + u.get("UserId") + "\",\"userToken\":"));
        return u;
    }

    /** The user taps the guest button of the login screen; the game hears of the login. */
    public static Map<String, String> loginAsGuest(View loginView) {
        loginView.findViewById(R.id.btnGuest).performClick();
        Map<String, String> u = heard();
        UnityPlayer.messages.clear();
        return u;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String url() {
        return shadowOf((GMWebView) sdkViews().get("sdk_browser").findViewById(R.id.webView)).getLastLoadedUrl();
    }

    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The user taps the close button of the SDK browser. */
    public static void closeBrowser() throws Exception {
        ((View) field(sdkViews().get("sdk_browser").findViewById(R.id.webView), "btnClose")).performClick();
        idle();
    }

    public static View floatButton(Context c) throws Exception {
        return (View) field(FloatMenuButton.init(c), "_view");
    }

    private static void type(View v, int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    /** The user types an account and password on the login screen and taps login. */
    public static View accountLogin(MainActivity a, String name, String password) {
        View l = login(a);
        type(l, R.id.txtusername, name);
        type(l, R.id.txtpassword, password);
        l.findViewById(R.id.btnLogin).performClick();
        return l;
    }

    @Test
    public void accountLoginRefusesWrongPasswordThenLogsIn() throws Exception {
        MainActivity a = game();
        String name = newAccount().getAsString("UserName");
        AppConfig.init().set("OpenFloatMenu", "0");
        View l = accountLogin(a, name, "wrong1");
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Users.init().getCurrentLogin("").isEmpty());
        assertTrue(UnityPlayer.messages.isEmpty());

        type(l, R.id.txtpassword, "secret1");
        l.findViewById(R.id.btnLogin).performClick();
        Map<String, String> u = heard();
        assertEquals(name + "/secret1/1003", u.get("UserName") + "/" + u.get("Password") + "/" + u.get("RegType"));
        assertTrue(AppEventsLogger.events.toString(), AppEventsLogger.events.get(0).startsWith("Platform_Login {UserId=" + u.get("UserId")));
        assertTrue(sdkViews().isEmpty());
        assertNull(floatButton(a));
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {  // neither the password nor the user key reaches the log
            assertFalse(log.msg, log.msg.contains("secret1") || log.msg.contains(u.get("UserKey")));
        }
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void registerChecksItsFieldsThenCreatesTheAccountAndLogsIn() {
        MainActivity a = game();
        View l = login(a);
        assertEquals(View.VISIBLE, l.findViewById(R.id.btnRegister).getVisibility());
        l.findViewById(R.id.btnRegister).performClick();
        View r = sdkViews().get("sdk_regview");
        r.findViewById(R.id.txtAgree).performClick();
        assertTrue(text(sdkViews().get("sdk_privacyview"), R.id.txtPrivacy).startsWith("Endless Strike 隱私權政策"));
        sdkViews().get("sdk_privacyview").findViewById(R.id.btnAgree).performClick();

        String name = "rv" + Long.toString(System.nanoTime(), 36);
        Object[][] cases = {{false, name, "secret1", "secret1", R.string.sdk_pleaseagreeprivacy},
                {true, "1" + name, "secret1", "secret1", R.string.sdk_tip_UserName},
                {true, name, "12345", "12345", R.string.sdk_tip_Password},
                {true, name, "secret1", "secret2", R.string.sdk_tip_PasswordVerify}};
        for (Object[] c : cases) {
            ((CheckBox) r.findViewById(R.id.cbAgree)).setChecked((Boolean) c[0]);
            type(r, R.id.txtusername, (String) c[1]);
            type(r, R.id.txtpassword, (String) c[2]);
            type(r, R.id.txtpassword1, (String) c[3]);
            r.findViewById(R.id.btnUserLogin).performClick();
            assertEquals(a.getString((Integer) c[4]), tip());
        }
        type(r, R.id.txtpassword1, "secret1");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        r.findViewById(R.id.btnUserLogin).performClick();
        assertEquals(a.getString(R.string.sdk_networkError), tip());
        shadowOf(cm).setActiveNetworkInfo(up);

        r.findViewById(R.id.btnUserLogin).performClick();
        Map<String, String> u = heard();
        assertEquals(name + "/secret1/1003", u.get("UserName") + "/" + u.get("Password") + "/" + u.get("RegType"));
    }

    private static void save(String name, int regType) {
        ContentValues v = new ContentValues();
        v.put("UserId", 9);
        v.put("UserSign", "sign");
        v.put("UserKey", "unknown" + name);
        v.put("UserName", name);
        v.put("Password", "pw" + name);
        v.put("RegType", regType);
        Users.init().Save(v);
    }

    @Test
    public void savedAccountsFillTheFieldsAndCanBeDeleted() {
        MainActivity a = game();
        save("carol01", 1003);
        save("dave01", 1003);
        save("Guest9", 1001);
        View l = login(a); // the saved login is unknown to the platform
        l.findViewById(R.id.btnUserList).performClick();
        ListView list = sdkViews().get("sdk_userlistview").findViewById(R.id.listviewdata);
        idle();
        assertEquals(2, list.getCount());
        String picked = text(list.getChildAt(1), R.id.txtitemusername);
        list.getChildAt(1).findViewById(R.id.txtitemusername).performClick();
        idle();
        assertEquals(picked + "/pw" + picked, text(l, R.id.txtusername) + "/" + text(l, R.id.txtpassword));
        assertFalse(sdkViews().containsKey("sdk_userlistview"));

        l.findViewById(R.id.btnUserList).performClick();
        list = sdkViews().get("sdk_userlistview").findViewById(R.id.listviewdata);
        idle();
        list.getChildAt(0).findViewById(R.id.btnDel).performClick();
        idle();
        assertEquals(1, Users.init().getUserList(1003, 10).size());
        assertTrue(sdkViews().containsKey("sdk_userlistview"));
        list.getChildAt(0).findViewById(R.id.btnDel).performClick();
        idle();
        assertEquals(0, Users.init().getUserList(1003, 10).size());
        assertFalse(sdkViews().containsKey("sdk_userlistview"));
    }

    @Test
    public void switchesHideRegisterGuestAndWechat() {
        MainActivity a = game();
        AppConfig.init().set("OpenRegister", "0");
        AppConfig.init().set("OpenGuest", "0");
        AppConfig.init().set("undisplayWechatVersion", "203, 204");
        View l = login(a);
        for (int id : new int[]{R.id.btnRegister, R.id.btnGuest, R.id.btnWechat}) {
            assertEquals(View.GONE, l.findViewById(id).getVisibility());
        }
    }

    @Test
    public void guestLogin() {
        MainActivity a = game();
        View l = login(a);
        assertEquals(View.VISIBLE, l.findViewById(R.id.btnGuest).getVisibility());
        l.findViewById(R.id.btnGuest).performClick();
        Map<String, String> u = heard();
        assertEquals("1001", u.get("RegType"));
        assertTrue(AppEventsLogger.events.get(0).startsWith("Guest_Login {UserId=" + u.get("UserId")));
    }

    @Test
    public void facebookLogin() {
        MainActivity a = game();
        login(a).findViewById(R.id.btnFacebook).performClick();
        Intent fb = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("public_profile", "email"), fb.getStringArrayListExtra("permissions"));
        shadowOf(a).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb42")
                .putExtra("access_token", "tok42").putExtra("email", "p@q.r").putExtra("token_for_business", "tfb42"));
        Map<String, String> u = heard();
        assertEquals("fb42/p@q.r/tfb42/1", u.get("FBId") + "/" + u.get("FBEmail") + "/" + u.get("FBTokenforbusiness") + "/" + u.get("RegType"));
    }

    private static void wechatAnswers(Class<? extends Activity> entry, int errCode, String code) {
        Robolectric.buildActivity(entry, new Intent().putExtra("_wxapi_resp_type", "auth")
                .putExtra("_wxapi_errcode", errCode).putExtra("_wxapi_code", code)).setup();
    }

    @Test
    public void wechatLoginAfterACancelledAnswer() {
        MainActivity a = game();
        View l = login(a);
        assertEquals(View.VISIBLE, l.findViewById(R.id.btnWechat).getVisibility());
        WXAPIFactory.sentRequests.clear();
        l.findViewById(R.id.btnWechat).performClick();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sentRequests.get(0)).scope);
        wechatAnswers(com.lanredex.sdk.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        runFor(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Users.init().getCurrentLogin("").isEmpty());
        assertTrue(UnityPlayer.messages.isEmpty());
        assertTrue(sdkViews().containsKey("sdk_loginview"));

        l.findViewById(R.id.btnWechat).performClick();
        wechatAnswers(com.lornevio.de.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "");  // the platform refuses: the wait ends
        waitUntil(() -> GMWeixinAPI.Wechat_Callback_Status == 0);
        assertTrue(Users.init().getCurrentLogin("").isEmpty());

        l.findViewById(R.id.btnWechat).performClick();
        wechatAnswers(com.lornevio.de.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "wx42");
        assertEquals("1007", heard().get("RegType"));
    }
}
