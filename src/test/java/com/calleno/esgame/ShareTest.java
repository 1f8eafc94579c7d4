package com.calleno.esgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.share.widget.ShareDialog;
import com.lanredex.AppConfig;
import com.lanredex.AppEvent;
import com.lanredex.tools.PermissionUtils;
import com.lornevio.de.AppTestBase;
import com.lornevio.de.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends AppTestBase {
    public static String last() {
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        return m[0] + "." + m[1] + " " + m[2];
    }

    static void facebookAnswers(MainActivity a, int resultCode) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultCode, null);
        idle();
    }

    @Test
    public void facebookShareAndSavePicture() throws Exception {
        MainActivity a = game();
        a.requestShare("FaceBook", "p1", null);
        waitUntil(() -> sdkViews().containsKey("activity_share_view")
                && ((ImageView) sdkViews().get("activity_share_view").findViewById(R.id.imgMain)).getDrawable() != null);
        View v = sdkViews().get("activity_share_view");
        assertEquals(64, ((ImageView) v.findViewById(R.id.imgMain)).getDrawable().getIntrinsicWidth());  // the event's share.png
        ShareDialog.shown.clear();
        v.findViewById(R.id.btnFacebookShareImg).performClick();
        assertEquals(1, ShareDialog.shown.size());
        assertTrue(UnityPlayer.messages.isEmpty());  // the game hears only Facebook's answer
        facebookAnswers(a, Activity.RESULT_CANCELED);
        assertEquals("Game.onShareFiled {\"msg\":\"\"}", last());
        v.findViewById(R.id.btnFacebookShareText).performClick();
        facebookAnswers(a, Activity.RESULT_OK);
        assertEquals("Game.onShareSuccess {\"type\":\"FaceBook\",\"param\":\"p1\"}", last());

        // saving asks for the permission first; a folder that cannot be made fails the save
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "lornevio");
        assertTrue(dir.createNewFile());
        UnityPlayer.messages.clear();
        v.findViewById(R.id.btnSaveImg).performClick();
        assertEquals(PermissionUtils.REQUEST_CODE_CONTACT, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE_CONTACT, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();  // denied: nothing is saved
        assertTrue(UnityPlayer.messages.isEmpty());
        assertEquals(a.getString(R.string.sdk_tip_setpermission), tip());
        v.findViewById(R.id.btnSaveImg).performClick();
        a.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE_CONTACT, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("Game.onShareFiled {\"msg\":\"\"}", last());
        assertEquals(a.getString(R.string.sdk_tip_savefail), tip());

        // permission held: the picture is written at once
        assertTrue(dir.delete());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        v.findViewById(R.id.btnSaveText).performClick();
        idle();
        assertEquals("Game.onShareSuccess {\"type\":\"FaceBook\",\"param\":\"p1\"}", last());
        assertEquals(a.getString(R.string.sdk_tip_savesuccess), tip());
        assertEquals(1, dir.listFiles().length);
        assertTrue(dir.listFiles()[0].length() > 0);
    }

    @Test
    public void noShareEventOpensNothing() {
        MainActivity a = game();
        AppConfig.init().set("Task_ShareEventId", "0");
        a.requestShare("FaceBook", "p1", null);
        runFor(25000);  // long enough for an event fetch to give up ("event error")
        assertTrue(sdkViews().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eventDataTriesNextConfigUrlAndKeepsCachedCopy() {
        waitUntil(() -> AppConfig.init().getVersion().equals("3"));
        AppConfig.init().set("ConfigURLs", "http://127.0.0.1:1|http://127.0.0.1:18080/cdn");
        Map<String, Object>[] got = new Map[1];
        AppEvent ev = new AppEvent(RuntimeEnvironment.getApplication());
        AppEvent.OnAppEventListener listener = new AppEvent.OnAppEventListener() {
            public void onSuccess(Map<String, Object> data) { got[0] = data; }
            public void onError() { fail("event error"); }
        };
        ev.getData("1", listener);
        waitUntil(() -> got[0] != null);
        assertEquals("http://127.0.0.1:18080/cdn/Event/1/share.png", got[0].get("Image"));

        // same AddTime on the platform: the cached Data.json is used
        AppEvent.saveFile("Data.json", ev.getEventPath(), "{\"Image\":\"cached\"}");
        got[0] = null;
        ev.getData("1", listener);
        waitUntil(() -> got[0] != null);
        assertEquals("cached", got[0].get("Image"));

        // a newer AddTime fetches the event again
        AppEvent.saveFile("AddTime.txt", ev.getEventPath(), "1");
        got[0] = null;
        ev.getData("1", listener);
        waitUntil(() -> got[0] != null);
        assertEquals("http://127.0.0.1:18080/cdn/Event/1/share.png", got[0].get("Image"));
    }
}
