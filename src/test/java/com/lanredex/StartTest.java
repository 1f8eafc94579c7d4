package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lornevio.de.AppTestBase;
import com.tencent.bugly.crashreport.CrashReport;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String update(int miniTargetVersion) {
        return "{\"isUpdateClient\":1,\"UpdateMiniTargetVersion\":" + miniTargetVersion + ",\"UpdateClientUrl\":\"http://127.0.0.1:18080/web/update\"}";
    }

    @Test
    public void startFetchesConfigRegistersBuglyAndRecordsFirstStart() {
        CrashReport.appId = null;  // the platform's answers reach the app only as the main looper runs
        waitUntil(() -> AppConfig.init().getVersion().equals("3"));
        AppConfig.init().set("ForcedUpdateInfo", update(203));  // our version 204 is above it: the game goes on
        waitUntil(() -> CrashReport.appId != null);
        assertEquals("http://127.0.0.1:18080/cdn", AppConfig.init().get("ConfigURL"));
        assertEquals("http://127.0.0.1:18080", AppConfig.init().getAPIDomain());
        assertEquals("0a1b2c3d4e", CrashReport.appId);
        assertEquals("1", AppData.init().get("GMAnalysis_InApp"));
        assertEquals("1", AppData.init().getAll().get("GMAnalysis_InApp"));  // the stored settings by name
        assertEquals("http://127.0.0.1:18080", AppConfig.init().getConfig().get("APIDomain"));
        runFor(3500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("removal")
    public void forcedUpdateOpensTheUpdatePageAndEndsTheApp() {
        waitUntil(() -> AppConfig.init().getVersion().equals("3"));
        AppConfig.init().set("ForcedUpdateInfo", update(204));
        final List<Integer> exits = new ArrayList<>();
        System.setSecurityManager(new SecurityManager() {  // only around the run: System.exit must not end the test JVM
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { exits.add(status); throw new SecurityException("exit " + status); }
        });
        try {
            runFor(4000);
        } finally {
            System.setSecurityManager(null);
        }
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/web/update", browser.getDataString());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(List.of(1), exits);
    }

    @Test
    public void configMovesToTheNextUrlAndIsNotFetchedAgainWhenUnchanged() {
        waitUntil(() -> AppConfig.init().getVersion().equals("3"));
        AppConfig config = AppConfig.init();
        config.set("Version", "");
        config.set("APIDomain", "changed here");
        final int[] answers = {0};
        GMInterface.AppConfigCallback done = new GMInterface.AppConfigCallback() {
            public void OnSuccess() { answers[0]++; }
            public void OnError() { }
        };
        new AppConfig(app).CheckVersion("1001", "googleplay", "http://127.0.0.1:1/cdn|http://127.0.0.1:18080/cdn", done);
        waitUntil(() -> answers[0] == 1);
        assertEquals("http://127.0.0.1:18080/cdn", config.get("ConfigURI"));
        assertEquals("3", config.getVersion());
        assertEquals("http://127.0.0.1:18080", config.get("APIDomain"));

        config.set("APIDomain", "changed here");
        new AppConfig(app).CheckVersion("1001", "googleplay", "http://127.0.0.1:18080/cdn", done);
        waitUntil(() -> answers[0] == 2);
        assertEquals("changed here", config.get("APIDomain"));
    }
}
