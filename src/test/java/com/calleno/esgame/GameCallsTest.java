package com.calleno.esgame;

import static com.calleno.esgame.ShareTest.last;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lornevio.de.AppTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GameCallsTest extends AppTestBase {
    @Test
    public void rewardedAdShowsOnceAndRewards() {
        MainActivity a = game();
        ESADManager.prepare("", 1);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        ESADManager.prepare("", 1);  // still loading: nothing more
        assertSame(wait, ShadowDialog.getLatestDialog());
        idle();
        assertFalse(wait.isShowing());
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("Game.onRewardAdLoaded ", last());
        ESADManager.prepare("", 1);  // finished: the next one plays
        idle();
        assertEquals(2, UnityPlayer.messages.size());
    }

    @Test
    public void dialogAndQQGroup() {
        MainActivity a = game();
        a.showDialogMsg("hello");
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        a.joinQQGroup("K123");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DK123",
                i.getDataString());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @SuppressWarnings("removal")
    @Test
    public void exitGameFinishesAndExits() {
        MainActivity a = game();
        SecurityManager trap = new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        };
        System.setSecurityManager(trap);
        try {
            a.exitGame();
            fail("no System.exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing());
    }
}
