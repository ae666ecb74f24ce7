/*
 * Tests the billing client's H5 path, its float popups, intent links in its pages and its
 * JavaScript bridge. Before each test, connect clears the page list, makes the payment service
 * action unbindable, resets the process-wide client, builds a client whose listener records every
 * update and purchase, and starts the connection. answer plays the hidden page for the latest
 * loaded WebView: the page reports loaded, the script is captured and the reply is given. Each
 * test idles the main looper before asserting.
 */
package com.xiaomi.billingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.config.UrlConfig;
import com.xiaomi.billingclient.floatview.CashierCards;
import com.xiaomi.billingclient.floatview.ConfigLoadCallback;
import com.xiaomi.billingclient.floatview.FloatViewManager;
import com.xiaomi.billingclient.impl.BillingClientImpl;
import com.xiaomi.billingclient.overlay.FloatBallController;
import com.xiaomi.billingclient.overlay.FloatImagePopup;
import com.xiaomi.billingclient.overlay.ToastPopup;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;
import com.xiaomi.billingclient.web.FloatWebView;
import com.xiaomi.billingclient.web.IntentWebViewClient;
import com.xiaomi.billingclient.web.JsBridge;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * No store app here, so the client falls back to its H5 bridge. A WebView runs no script under
 * Robolectric: the tests answer each bridge call the way its page would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XiaomiBillingTest.PageShadow.class)
public class XiaomiBillingTest {
    /** Keeps the WebViews that load something, so a test can act as their page. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static and shared by every test, so connect clears it; the last entry is the WebView
         * that most recently loaded a URL.
         */
        public static final List<WebView> loaded = new ArrayList<>();
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loaded.add(real);
        }
    }

    private Activity activity;
    private BillingClient client;
    private final List<BillingResult> setup = new ArrayList<>();
    private final List<Integer> updates = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    @Before
    public void connect() {
        PageShadow.loaded.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding to the payment service action fails, which leaves the client its H5 fallback.
        shadowOf(activity.getApplication()).declareActionUnbindable("com.xiaomi.global.payment.BIND_SERVICE");
        BillingClientImpl.getInstance().isH5Mode = false; // the client is a process-wide singleton
        BillingClientImpl.getInstance().connectionState = 0;
        // Every purchase update is recorded: its response code in updates and its purchases in
        // purchases, in arrival order.
        client = BillingClient.newBuilder(activity).setListener((result, list) -> {
            updates.add(result.getResponseCode());
            purchases.addAll(list);
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                setup.add(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Runs 300 ms of main-looper time so the setup answer reaches setup before any test reads
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The bridge object the client registered on a page under FloatWebView.BRIDGE_NAME, cast so a
     * test can call it as the page's script would.
     */
    private static JsBridge bridge(WebView view) {
        return (JsBridge) shadowOf(view).getJavascriptInterface(FloatWebView.BRIDGE_NAME);
    }

    /** The hidden page reports ready, then gives its reply; returns the script it was asked to run. */
    private static String answer(String reply) {
        // Pending posts run first, so a page the call just created has loaded and is the list's
        // last entry.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = PageShadow.loaded.get(PageShadow.loaded.size() - 1);
        bridge(page).pageLoadFinish();
        shadowOf(Looper.getMainLooper()).idle();
        // After pageLoadFinish the client has loaded its request as a javascript: URL, and that is
        // what this captures.
        String script = shadowOf(page).getLastLoadedUrl();
        // The reply goes back through valueCallBack, and the final idle delivers it to the test's
        // listener.
        bridge(page).valueCallBack(reply);
        shadowOf(Looper.getMainLooper()).idle();
        return script;
    }

    @Test
    public void connectsThroughTheH5Fallback() {
        assertEquals(0, setup.get(0).getResponseCode());
        assertTrue(client.isReady());
        assertEquals(UrlConfig.MESSAGE_URL, shadowOf(PageShadow.loaded.get(0)).getLastLoadedUrl());
    }

    @Test
    public void querySkuDetailsDeliversTheParsedSkus() {
        List<SkuDetails> skus = new ArrayList<>();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("gem_100"))
                .setType("inapp").build(), (result, list) -> skus.addAll(list));
        // The reply carries one inapp sku; the asserts check both directions: the script named the
        // sku and the parsed list holds it.
        String script = answer("{\"code\":0,\"data\":{\"skus\":[{\"sku\":\"gem_100\",\"type\":\"inapp\"}]}}");
        assertTrue(script, script.startsWith("javascript:window.querySkuList(") && script.contains("gem_100"));
        assertEquals("gem_100", skus.get(0).getSku());
    }

    @Test
    public void launchBillingFlowReportsThePurchaseFromThePaymentPage() {
        SkuDetails sku = new SkuDetails();
        sku.setSku("gem_100");
        BillingResult launched = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku)
                .setObfuscatedAccountId("user1").setObfuscatedProfileId("payload1").build());
        assertEquals(0, launched.getResponseCode());
        // The page answers with pay id p9, which the next step expects in the payment page's URL.
        assertTrue(answer("{\"code\":0,\"data\":{\"payId\":\"p9\"}}").contains("payload1"));

        // The payment activity is built from the intent the launch started, as the system would
        // do.
        ClientPaymentWebActivity payment = Robolectric.buildActivity(ClientPaymentWebActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        bridge(payment.webView).pageLoadFinish();
        shadowOf(Looper.getMainLooper()).idle();
        // Once its page reports loaded, the payment activity loads a URL that carries the pay id.
        assertTrue(shadowOf(payment.webView).getLastLoadedUrl().contains("p9"));
        // A purchase result from the page, with order o1 and token t1.
        bridge(payment.webView).payResult("2", "{\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"skus\":[{\"id\":\"gem_100\"}]}");
        shadowOf(Looper.getMainLooper()).idle();

        // Two updates arrive in this order, 10 first and then 0, with the purchase whose token is
        // t1.
        assertEquals(List.of(10, 0), updates);
        assertEquals("t1", purchases.get(0).getPurchaseToken());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void consumeAcknowledgeAndQueryPurchasesAnswer() {
        List<String> got = new ArrayList<>();
        client.consumeAsync("t1", (result, token) -> got.add("consume " + result.getResponseCode() + " " + token));
        // The consume request is a script naming the token; reply code 0 reaches the listener
        // along with the token.
        assertTrue(answer("{\"code\":0}").contains("consumePurchase(\"t1\")"));
        client.acknowledgePurchase("t1", result -> got.add("ack " + result.getResponseCode() + " " + result.getDebugMessage()));
        // An error reply's code and message reach the acknowledge listener unchanged, as the final
        // list shows.
        answer("{\"code\":8,\"message\":\"not owned\"}");

        // the payment page records the order it started; the query hands it to the page
        bridge(PageShadow.loaded.get(0)).doPayment("o1");
        List<Purchase> owned = new ArrayList<>();
        client.queryPurchasesAsync("inapp", (result, list) -> {
            got.add("query " + result.getResponseCode());
            owned.addAll(list);
        });
        // The query script carries the recorded order o1, and the reply's purchase list becomes
        // the listener's list.
        assertTrue(answer("{\"code\":0,\"data\":{\"purchases\":[{\"orderId\":\"o1\",\"skus\":[{\"id\":\"gem_100\"}]}]}}")
                .contains("o1"));

        assertEquals(List.of("consume 0 t1", "ack 8 not owned", "query 0"), got);
        assertEquals("gem_100", owned.get(0).getSkus().get(0));
    }

    @Test
    public void floatConfigReachesThePopups() {
        // The manager is a process-wide singleton, so its fields are set by hand to this activity
        // before the config arrives.
        FloatViewManager manager = FloatViewManager.InstanceHolder.instance;
        manager.configReceiver = null; // what an earlier test's host left: the manager is process-wide
        manager.dismissAllFloatView();
        manager.suppressNextShow = false;
        manager.activityRef = new WeakReference<>(activity);
        manager.app = activity.getApplication();
        // The config response holds a float-ball panel link and one start popup card delayed 1000
        // ms.
        new ConfigLoadCallback(manager, activity).onResponse("{\"floatingBall\":{\"panelUrl\":\"https://pay.example/panel\"},"
                + "\"startGamePopup\":[{\"id\":\"c1\",\"popupType\":2,\"popFrequency\":3,\"delayTime\":1000,"
                + "\"portraitImage\":\"https://img.example/p.png\",\"landscapeImage\":\"https://img.example/l.png\"}]}");
        shadowOf(Looper.getMainLooper()).idle();

        CashierCards.CashierCardInfo card = manager.config.startGamePopup.get(0);
        FloatImagePopup image = FloatImagePopup.InstanceHolder.instance;
        // The float ball is attached right after the config, while the image popup waits out its
        // delay.
        assertTrue(FloatBallController.InstanceHolder.instance.floatBallContainer.isAttachedToWindow());
        assertNull(image.popupView);
        // Another 1000 ms, the card's delayTime, shows the popup with the very card object parsed
        // from the config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(image.popupView.isAttachedToWindow());
        assertSame(card, image.cardInfo);
    }

    @Test
    public void anIntentLinkFallsBackToItsWebPageOnly() {
        // With checkActivities on, starting an activity that cannot be resolved throws, as on a
        // device.
        shadowOf(activity.getApplication()).checkActivities(true);
        FloatWebView page = new FloatWebView(activity);
        IntentWebViewClient links = (IntentWebViewClient) shadowOf(page).getWebViewClient();
        // an app screen named by the link that no browsable link may open
        assertTrue(links.handleUrl(page, "intent://pay.example/order#Intent;scheme=https;component="
                + activity.getPackageName() + "/com.xiaomi.billingclient.floating.WebActivity;"
                + "S.browser_fallback_url=https%3A%2F%2Fpay.example%2Fhelp;end"));
        // The link named an app screen, so its fallback web page was loaded instead.
        assertEquals("https://pay.example/help", shadowOf(page).getLastLoadedUrl());
        // a fallback that is no web page is not loaded
        assertTrue(links.handleUrl(page, "intent://offline#Intent;scheme=shop;"
                + "S.browser_fallback_url=file%3A%2F%2F%2Fandroid_asset%2Foffline.html;end"));
        assertEquals("https://pay.example/help", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void goBackFromThePageRunsOnTheMainThread() throws InterruptedException {
        List<Boolean> onMain = new ArrayList<>();
        WebView page = new WebView(activity) {
            @Override
            public boolean canGoBack() {
                return true;
            }

            @Override
            public void goBack() {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        // The bridge's goBack is called from another thread, as a page's script call would be.
        Thread bridgeThread = new Thread(new JsBridge(page)::goBack);
        bridgeThread.start();
        bridgeThread.join();
        // Any goBack posted to the main looper runs here; the single true shows it ran once, on
        // the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), onMain);
    }

    @Test
    public void aToastClosedEarlyLeavesTheNextToastItsTime() {
        ToastPopup toast = ToastPopup.InstanceHolder.instance;
        CashierCards.CashierCardInfo first = new CashierCards.CashierCardInfo();
        first.id = "t1";
        first.toastImageUrl = "https://img.example/t1.png";
        first.showDuration = 5000;
        toast.show(new WeakReference<>(activity), first, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // The first toast is closed well before its 5000 ms end.
        toast.toastView.closeButton.performClick();
        CashierCards.CashierCardInfo second = new CashierCards.CashierCardInfo();
        second.id = "t2";
        second.toastImageUrl = "https://img.example/t2.png";
        toast.show(new WeakReference<>(activity), second, () -> { });
        // 6000 ms passes the first toast's end; the second toast must still be showing, so the
        // first one's timer did not close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue(toast.toastView.isAttachedToWindow());
        // Dismissed so the process-wide toast does not carry into another test.
        toast.dismiss();
    }
}
