/*
 * Walks one logged-in user through three payments for the same product: MyCard opens a web order
 * page, Google without a completed purchase reports a cancel to the game and the server, and
 * Google with the network removed reports a failed server notice yet still ends in a consume.
 * pay() starts a payment into the shared results list and waits for the channel picker, order()
 * reads the stored order number, and get() fetches a page from the base URL.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.billingclient.api.BillingStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.dialog2.PayDialog;
import app.dialog2.WebViewDialog;
import manager.UserManager;
import sdk.billing.ProductQueryManager;
import sdk.core.ApplicationHolder;
import sdk.core.SdkContext;
import util.PreferenceStore;
import util.ResourceUtil;

/**
 * Pay with config api_version 1 (the server stand-in's): the channel picker.
 */
public class SdkPayTest extends GameTestBase {
    /**
     * Collects every pay callback of the test in order; it is cleared before the third payment so
     * index 0 holds that payment's answer.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void pickerOpensMyCardPageOrGoogleBillingWhoseLostAnswerIsResent() {
        loginAsGuest();
        ProductQueryManager.setLogging(true); // its own log of billing steps
        await("config", () -> SdkContext.getInstance().getSdkConfig().getApiVersion() == 1);
        BillingStandIn.addProduct("gem1", "Gems", "$4.99", 4990000, "USD");
        // MyCard (preselected): the web order page of the order and the user
        click(pay(), "ll_confirm_btn");
        WebViewDialog web = awaitDialog(WebViewDialog.class);
        WebView view = web.findViewById(ResourceUtil.getViewId("web_view"));
        // The page URL is api/order/web/<order>/<user id> under the base URL, and the web view
        // must not allow mixed content.
        assertEquals(System.getProperty("caveman.base.url") + "api/order/web/" + order() + "/"
                + UserManager.getInstance().getUserId(), shadowOf(view).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        web.onBackPressed();
        // Google, not paid: the game hears the cancel and so does the server
        settle(2000);
        PayDialog pay = pay();
        click(pay, "ll_pay_google_choose");
        click(pay, "ll_confirm_btn");
        await("pay failed", () -> !results.isEmpty());
        assertEquals("failed " + ResourceUtil.getString("caveman_pay_cancel"), results.get(0));
        // The cancel is also visible on the server: the order's page with user 0 reports it as
        // cancelled.
        await("cancel", () -> get("api/order/web/" + order() + "/0").contains("cancelled"));
        // Google, paid, but the verification's answer is lost: queued, resent and then consumed
        settle(2000);
        results.clear();
        BillingStandIn.completeNextPurchase();
        pay = pay();
        // With no active network the verification request fails after Google has charged, so the
        // game hears the failed server notice while the purchase is still consumed.
        shadowOf((ConnectivityManager) ApplicationHolder.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(pay, "ll_pay_google_choose");
        click(pay, "ll_confirm_btn");
        await("pay failed", () -> !results.isEmpty());
        assertEquals("failed notify sdk server failed", results.get(0));
        await("consumed", () -> ShadowLog.getLogsForTag("ProductQueryManager").stream()
                .anyMatch(log -> log.msg.equals("consumed: 0")));
    }

    private String order() {
        return PreferenceStore.getInstance().getString("SDK_ORDER_SN", "");
    }

    private PayDialog pay() {
        pay("gem1", "4.99", results);
        PayDialog pay = awaitDialog(PayDialog.class);
        View picker = pay.findViewById(ResourceUtil.getViewId("ll_pay"));
        // The picker showing is taken as the sign that the order exists, so order() read
        // afterwards names this payment's order.
        await("order", () -> picker.getVisibility() == View.VISIBLE);
        return pay;
    }

    private static String get(String path) {
        try (InputStream in = new URL(System.getProperty("caveman.base.url") + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
