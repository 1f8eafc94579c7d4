package com.lanredex.module.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.lornevio.de.AppTestBase;
import com.lornevio.de.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GMDialogTest extends AppTestBase {
    static Dialog latest(Class<?> kind, String text) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(kind.isInstance(d) && d.isShowing());
        assertEquals(text, ((TextView) d.findViewById(R.id.txtmessage)).getText().toString());
        return d;
    }

    @Test
    public void dialogsShowTheirText() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GMDialog d = GMDialog.init(a);
        d.task("toast1");
        idle();
        assertEquals("toast1", ShadowToast.getTextOfLatestToast());

        d.alert("Title1", "Alert1");
        idle();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title1 Alert1", shadowOf(ad).getTitle() + " " + shadowOf(ad).getMessage());

        d.tip("Tip1", Tip.TipType.Error);
        Dialog t1 = latest(Tip.class, "Tip1");
        assertEquals(View.VISIBLE, t1.findViewById(R.id.tipIcon).getVisibility());
        d.tip("Tip2");  // replaces the first, no icon
        Dialog t2 = latest(Tip.class, "Tip2");
        assertFalse(t1.isShowing());
        assertEquals(View.GONE, t2.findViewById(R.id.tipIcon).getVisibility());
        runFor(2500);  // a short tip closes by itself
        assertFalse(t2.isShowing());

        d.loading("Wait1");
        Dialog l = latest(Loading.class, "Wait1");
        d.loadingClose();
        idle();
        assertFalse(l.isShowing());

        Notice.show(a, "Notice1");
        latest(Notice.class, "Notice1");

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        GMDialog.init(other);  // another screen's helper: this one's alert stays on this screen
        d.alert("Title2", "Alert2");
        idle();
        assertSame(a, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }
}
