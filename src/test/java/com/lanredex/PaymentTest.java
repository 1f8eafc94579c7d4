package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calleno.esgame.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.Comm_Order;
import com.lanredex.view.PaymentView;
import com.lornevio.de.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {
    static final String PAID = "支付成功，接收到的订单号：";
    MainActivity game;
    String userId;

    /** A fresh account registered on the platform and saved as LoginView saves a login; the game is up. */
    @Before
    public void logIn() throws Exception {
        ContentValues v = newAccount();
        Users.init().Save(v);
        userId = v.getAsString("UserId");
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The platform's state of an order: 0 open, 1 closed. */
    String platformStatus(String sn) throws Exception {
        return new JSONObject(call(cb -> new GMAPI(game).GMPayment_Result(sn, cb))).getString("Status");
    }

    void pay(String chargeId, String gameOrder) {
        game.requestPay(chargeId, "", "", "", gameOrder, "", "", "", "", "", "", "role9", "s1", "srv", "", "", "12", "", "");
    }

    View view(String layout, String id) {
        waitUntil(() -> sdkViews().containsKey(layout));
        return sdkViews().get(layout).findViewById(Res.Id(game, id));
    }

    void tap(String id) {
        view("sdk_purchaseview", id).performClick();
    }

    PaymentView page() {
        return (PaymentView) shadowOf((WebView) view("sdk_paymentview", "webView")).getJavascriptInterface("Android");
    }

    static void handOn(String orderId) throws Exception {
        BillingClient.handOnPurchase(new Purchase("{\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"t" + orderId + "\"}", "sig"));
    }

    static Comm_Order orders() {
        return Comm_Order.init();
    }

    static String lastOrder() {
        waitUntil(() -> orders().getDB().Count("") > 0);
        return orders().getDB().getOne("OrderSN", "", "ID Desc").get("OrderSN");
    }

    static void mode(String m) {
        AppConfig.init().set("PaymentMode", m);
    }

    /** The order number the game's callback shows for the next paid order. */
    static String paidOrder() {
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        String t = ShadowToast.getTextOfLatestToast();
        assertTrue(t, t.startsWith(PAID + "GM"));
        return t.substring(PAID.length());
    }

    static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Texts of the tips and loadings shown so far. */
    List<String> shownMessages() {
        List<String> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View m = d.findViewById(Res.Id(game, "txtmessage"));
            if (m instanceof TextView) l.add(((TextView) m).getText().toString());
        }
        return l;
    }

    void installTokenApp() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.lanredex.tokenapp";
        shadowOf(game.getPackageManager()).installPackage(pi);
    }

    /** The token app answers as it would, paid; returns the order it was started with. */
    String tokenAppPays() {
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent it = shadowOf(game).getNextStartedActivity();
        assertEquals("com.lanredex.tokenapp.PayActivity", it.getComponent().getClassName());
        Intent data = new Intent().putExtra("OrderSN", it.getStringExtra("OrderSN")).putExtra("ChannelOrderSN", "TK" + System.nanoTime());
        shadowOf(game).receiveResult(it, Activity.RESULT_OK, data.putExtra("OriginalJson", "{}"));
        return it.getStringExtra("OrderSN");
    }

    @Test
    public void payPageLoadsTheOrderAndAnswersThePage() throws Exception {
        mode("0");
        pay("3", "G1");
        String url = shadowOf((WebView) view("sdk_paymentview", "webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/web/pay?GameOrderSN=G1&ItemCode=dxcdxh_gp_zs680&")
                && url.contains("&RoleLevel=12&") && url.contains("&UserId=" + userId + "&"));
        page().OpenView("http://127.0.0.1:18080/web/home");
        assertEquals("http://127.0.0.1:18080/web/home", shadowOf(game).getNextStartedActivity().getDataString());
        WebView w = (WebView) view("sdk_paymentview", "webView");  // a link off the platform opens in the browser
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://example.com/x");
        assertEquals("https://example.com/x", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(url, shadowOf(w).getLastLoadedUrl());

        page().OpenGooglePlay("dxcdxh_gp_zs680");  // Play answers unpaid
        String sn = lastOrder();
        assertEquals("dxcdxh_gp_zs680", orders().getDB().getOne("*", "", "ID").get("ItemCode"));
        assertEquals("0", platformStatus(sn));
        page().ClosePay(0, "paid");
        waitToast(PAID + sn);
        assertEquals(0, orders().getDB().Count(""));
        assertFalse(sdkViews().containsKey("sdk_paymentview"));

        pay("3", "G2");
        handOn("GPA.2");
        ShadowToast.reset();
        page().OpenGooglePlay("dxcdxh_gp_zs680");
        assertEquals("1", platformStatus(paidOrder()));
        assertEquals(0, orders().getDB().Count(""));

        pay("3", "G3");
        page().ClosePay(1, "");
        idle();
        assertTrue(ShadowToast.showedToast("User cancel"));
        assertFalse(ShadowToast.showedToast("payment cancelled"));  // one answer only
        assertFalse(sdkViews().containsKey("sdk_paymentview"));
    }

    @Test
    public void withoutPlayServicesNoPlayOrderIsMade() {
        GoogleApiAvailability.result = 1;  // SERVICE_MISSING
        try {
            pay("1", "G1");
            tap("btnGoogleplay");
            tap("btnClose");
            mode("0");
            pay("3", "G2");
            page().OpenGooglePlay("dxcdxh_gp_zs680");
            page().ClosePay(1, "");
            mode("1");
            pay("2", "G3");
            runFor(1500);
            assertEquals(0, orders().getDB().Count(""));
            assertTrue(shownMessages().contains(Res.getString(game, "sdk_purchase_nobillig")));
        } finally {
            GoogleApiAvailability.result = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void playInAppClosesOnlyAPaidOrder() throws Exception {
        mode("1");
        pay("2", "G1");
        String sn = lastOrder();
        runFor(1000);
        assertEquals("0", orders().getDB().getOne("Status", "", "ID").get("Status"));
        assertEquals("0", platformStatus(sn));
        assertEquals(0, ShadowToast.shownToastCount());

        handOn("GPA.1");
        pay("2", "G2");
        assertEquals("1", platformStatus(paidOrder()));
        assertEquals(0, orders().getDB().Count(""));
    }

    @Test
    public void purchaseViewPaysFromBalancePlayOrTokenApp() throws Exception {
        pay("7", "G1");  // 99.99 of a balance of 100.00
        waitUntil(() -> ((TextView) view("sdk_purchaseview", "txtBalance")).getText().toString().equals("100.00"));
        assertEquals(userId, ((TextView) view("sdk_purchaseview", "txtUserId")).getText().toString());
        tap("btnCutImg");
        idle();
        assertEquals("Screenshot saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
        tap("btnPaymentfailed");
        idle();
        assertTrue(shownMessages().contains("No unfinished orders were found."));
        ShadowToast.reset();
        tap("btnBalancePay");
        assertEquals("1", platformStatus(paidOrder()));
        assertFalse(sdkViews().containsKey("sdk_purchaseview"));

        pay("7", "G2");
        tap("btnBalancePay");
        waitToast("Insufficient balance: 0.01, the item costs 99.99");
        assertTrue(sdkViews().containsKey("sdk_purchaseview"));

        handOn("GPA.3");
        ShadowToast.reset();
        tap("btnGoogleplay");
        assertEquals("1", platformStatus(paidOrder()));
        assertEquals(0, orders().getDB().Count(""));

        mode("3");
        installTokenApp();
        pay("7", "G3");
        tap("btnGoogleplay");
        String tsn = tokenAppPays();
        waitToast(PAID + tsn);
        assertEquals("1", platformStatus(tsn));

        pay("7", "G4");  // a failed payment, then the user closes the view: the game hears one error
        tap("btnBalancePay");
        waitToast("Insufficient balance: 0.01, the item costs 99.99");
        tap("btnClose");
        idle();
        assertFalse(ShadowToast.showedToast("payment cancelled"));
    }

    /** The pay page's script asks for the token app (from WebView's bridge thread, which has no looper); the user agrees to download it. */
    void askTokenApp() throws Exception {
        PaymentView p = page();
        Thread script = new Thread(() -> p.OpenTokeAppPay(""));
        script.start();
        script.join();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The payment app is not installed. It will be downloaded now.", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tokenAppIsDownloadedThenPays() throws Exception {
        mode("0");
        pay("3", "G1");
        File blocked = new File(Environment.getExternalStorageDirectory(), "TokenApp.apk");
        assertTrue(blocked.mkdirs());  // the download cannot be written: nothing is installed
        askTokenApp();
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && shadowOf(d).hasBeenDismissed()));
        assertNull(shadowOf(game).peekNextStartedActivity());
        assertTrue(blocked.delete());

        askTokenApp();
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(Files.mismatch(Paths.get("stubs/platform/data/cdn/TokenApp/TokenApp.apk"),
                new File(install.getData().getPath()).toPath()) < 0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        assertEquals(100, progress.getProgress());

        installTokenApp();  // the user installs it; the app notices within a second
        String sn = tokenAppPays();
        waitToast(PAID + sn);
        assertEquals("1", platformStatus(sn));
    }

    @Test
    public void unfinishedOrdersAreClosedOneAfterAnother() throws Exception {
        pay("1", "G1");
        tap("btnGoogleplay");  // Play answers unpaid
        String sn = lastOrder();
        orders().PurchaseSuccess(sn, "GPA.1", "{}", "t1");  // ... then Play had it paid, and the app died before closing it
        orders().startListener(userId, "dxcdxh_gp_zs60", "GM-LOST", "G0", "", "", "", 1);  // an order the platform never had
        orders().PurchaseSuccess("GM-LOST", "GPA.0", "{}", "t0");
        tap("btnPaymentfailed");
        waitUntil(() -> orders().checkAbnormalOrder() == 0);
        runFor(1500);
        assertEquals("1", platformStatus(sn));
        List<String> shown = shownMessages();
        assertEquals(6, shown.stream().filter("Processing an unfinished order..."::equals).count());  // 1 + 5 tries
        assertTrue(shown.indexOf("An order failed too many times and was removed. Please contact customer service.")
                < shown.indexOf("All unfinished orders have been processed."));

        tap("btnGoogleplay");
        String sn2 = lastOrder();
        orders().PurchaseSuccess(sn2, "GPA.2", "{}", "t2");
        pay("1", "G2");  // the next payment closes it first
        waitUntil(() -> orders().getDB().Count("") == 0);
        assertTrue(shownMessages().contains("Unfinished orders were found. Processing them now."));
        assertEquals("1", platformStatus(sn2));
    }

    @Test
    public void payModeIsAskedOnlyWhenTheRuleIsOn() {
        AppConfig.init().set("PaymentModeRuleStatus", "1");
        pay("1", "G1");  // the game's call: VipLv 0, the platform answers 99 = keep PaymentMode 2
        view("sdk_purchaseview", "btnClose").performClick();
        GMInterface.PayCallback none = new GMInterface.PayCallback() {
            public void onSuccess(String sn) { }
            public void onError(String e) { }
        };
        SDKApp.Payment(game, "G2", "dxcdxh_gp_zs60", "1", "r", "n", 1, "", none, 3, 0L, 0);  // VipLv 3: platform answers 0
        page().ClosePay(1, "");
        AppConfig.init().set("PaymentModeRuleStatus", "0");
        SDKApp.Payment(game, "G3", "dxcdxh_gp_zs60", "1", "r", "n", 1, "", none, 3, 0L, 0);
        view("sdk_purchaseview", "btnClose");
        assertFalse(sdkViews().containsKey("sdk_paymentview"));
    }
}
