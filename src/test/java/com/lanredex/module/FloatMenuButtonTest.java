package com.lanredex.module;

import static com.lanredex.view.LoginViewTest.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calleno.esgame.MainActivity;
import com.lanredex.AppConfig;
import com.lornevio.de.AppTestBase;
import com.lornevio.de.R;

import java.util.Map;

import org.junit.Test;

public class FloatMenuButtonTest extends AppTestBase {

    private static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void floatMenuAfterLogin() throws Exception {
        MainActivity a = game();
        Map<String, String> u = loginAsGuest(login(a));
        View button = floatButton(a);
        assertTrue(button.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        View main = button.findViewById(R.id.btnMain);
        int width = a.getResources().getDisplayMetrics().widthPixels;
        for (int x : new int[]{width / 2 + 40, width / 2 - 40}) {
            touch(main, MotionEvent.ACTION_DOWN, 10, 10);
            touch(main, MotionEvent.ACTION_MOVE, x, 300);
            assertEquals(300 - main.getHeight() / 2, params.y);
            assertEquals(x - main.getWidth() / 2, params.x);
            touch(main, MotionEvent.ACTION_UP, x, 300);
            final int edge = x > width / 2 ? width : 0;
            waitUntil(() -> params.x == edge);
        }

        main.performClick();
        idle();
        assertEquals(View.GONE, button.getVisibility());
        View menu = sdkViews().get("sdk_floatmenuview");
        String web = "http://127.0.0.1:18080/web/";
        Object[][] pages = {{R.id.btnWeb, web + "home?&TypeId=1001&"}, {R.id.btnUserManage, web + "user/Main?&TypeId=1001&"},
                {R.id.btnPayment, web + "pay?UserId=" + u.get("UserId") + "&UserKey=" + u.get("UserKey")},
                {R.id.btnCustomerService, web + "service?&TypeId=1001&"}, {R.id.btnFacebookGroups, web + "fbgroup"}};
        for (Object[] p : pages) {
            menu.findViewById((Integer) p[0]).performClick();
            idle();
            assertTrue(url(), url().startsWith((String) p[1]));
            closeBrowser();
            assertTrue(sdkViews().containsKey("sdk_floatmenuview"));
        }

        AppConfig.init().set("OpenFloatMenu_Payment", "0");
        AppConfig.init().set("OpenFloatMenu_FBGroup", "0");
        touch(menu, MotionEvent.ACTION_DOWN, width - 5, 400);
        idle();
        assertFalse(sdkViews().containsKey("sdk_floatmenuview"));
        assertEquals(View.VISIBLE, button.getVisibility());
        main.performClick();
        idle();
        menu = sdkViews().get("sdk_floatmenuview");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_Home).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_Payment).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_FBGroups).getVisibility());

        FloatMenuButton.init(a).close();  // a closed button comes back on the next show
        idle();
        assertFalse(button.isAttachedToWindow());
        FloatMenuButton.init(a).show();
        idle();
        assertTrue(floatButton(a).isAttachedToWindow());
    }
}
