package com.lanredex.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanredex.AppConfig;
import com.lanredex.AppData;
import com.lanredex.comm;
import com.lanredex.sdk.SdkCallsTest;
import com.lornevio.de.AppTestBase;
import com.lornevio.de.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ControlActivityTest extends AppTestBase {
    static List<String> names(List<String> events) {
        List<String> l = new ArrayList<>();
        for (String e : events) l.add(e.substring(0, e.indexOf(' ')));
        return l;
    }

    @Test
    public void showsStateAndRunsPayTipsAndEvents() {
        Map<String, String> user = SdkCallsTest.login();
        AppData.init().set("giftcode", "G1");
        AppData.init().set("promoCode", "P1");
        ControlActivity a = Robolectric.buildActivity(ControlActivity.class).setup().get();
        idle();
        String shown = ((EditText) a.findViewById(R.id.Content)).getText().toString();
        for (String s : new String[] {"PackName=com.lornevio.de", "fbs=" + comm.getKeyHash(a) + "\r\nUserKey=" + user.get("UserKey") + "\r\n",
                "giftcode=G1", "promoCode=P1", "Task_ShareEventId=1", "APIDomain=http://127.0.0.1:18080"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }

        a.findViewById(R.id.GMPay).performClick();  // PaymentMode 2: the purchase view
        waitUntil(() -> sdkViews().containsKey("sdk_purchaseview"));
        assertEquals(user.get("UserId"), ((TextView) sdkViews().get("sdk_purchaseview").findViewById(R.id.txtUserId)).getText().toString());

        a.findViewById(R.id.btnDialog).performClick();
        idle();
        assertEquals("測試2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtmessage)).getText().toString());

        AppEventsLogger.events.clear();
        FirebaseAnalytics.events.clear();
        a.findViewById(R.id.btnGMAnaysis).performClick();
        assertEquals(List.of("fb_mobile_complete_registration", "Platform_Login", "fb_mobile_level_achieved",
                "fb_mobile_level_achieved", "fb_mobile_purchase"), names(AppEventsLogger.events));
        assertEquals(List.of("sign_up", "login", "tutorial_complete", "level_up", "earn_virtual_currency"),
                names(FirebaseAnalytics.events));
    }

    @Test
    public void opensLoginShareAndFloatButton() {
        waitUntil(() -> AppConfig.init().getVersion().equals("3"));
        ActivityController<ControlActivity> first = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity a = first.get();
        a.findViewById(R.id.GMLogin).performClick();  // no user yet: the login screen
        waitUntil(() -> sdkViews().containsKey("sdk_loginview"));
        a.findViewById(R.id.GMShare).performClick();
        waitUntil(() -> sdkViews().containsKey("activity_share_view"));
        a.findViewById(R.id.btnFloat).performClick();
        idle();
        boolean floating = false;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            floating |= v.findViewById(R.id.btnMain) != null && v.getVisibility() == View.VISIBLE;
        }
        assertTrue(floating);

        first.pause().stop().destroy();  // that screen ends; the next one's share view opens on the next one's window
        ControlActivity b = Robolectric.buildActivity(ControlActivity.class).setup().get();
        View old = sdkViews().get("activity_share_view");
        b.findViewById(R.id.GMShare).performClick();
        waitUntil(() -> sdkViews().get("activity_share_view") != old);
        assertSame(b.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) sdkViews().get("activity_share_view").getLayoutParams()).token);
    }
}
