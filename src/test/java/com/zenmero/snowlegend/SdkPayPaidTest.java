/*
 * Runs a Google purchase with the config's api_version forced to 0 and checks that the pay
 * callback gets only finish, that the FA log holds a purchase event carrying the stored order
 * number and USD, and that the billing manager logs a consume.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingStandIn;
import com.dradavik.gamesdk.pojo.CavemanGameSdkConfigPojo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import sdk.billing.ProductQueryManager;
import sdk.core.SdkContext;
import util.JsonUtil;
import util.PreferenceStore;

/**
 * Pay with config api_version 0: billing starts at once, a paid purchase is verified.
 */
public class SdkPayPaidTest extends GameTestBase {

    @Test
    public void paidPurchaseIsVerifiedConsumedFinishedAndTracked() {
        loginAsGuest();
        ProductQueryManager.setLogging(true); // its own log of billing steps
        // Waits until the fetched config, which has api_version 1, is in place before overriding
        // it with 0.
        await("config", () -> SdkContext.getInstance().getSdkConfig().getApiVersion() == 1);
        SdkContext.getInstance().setSdkConfig(
                JsonUtil.fromJson("{\"api_version\":0}", CavemanGameSdkConfigPojo.class));
        BillingStandIn.addProduct("gem1", "Gems", "$4.99", 4990000, "USD");
        BillingStandIn.completeNextPurchase();
        List<String> results = new ArrayList<>();
        pay("gem1", "4.99", results);
        await("pay result", () -> !results.isEmpty());
        assertEquals("[finish]", results.toString());
        // SDK_ORDER_SN holds the number of the latest order; the FA purchase event must name it as
        // transaction_id.
        String order = PreferenceStore.getInstance().getString("SDK_ORDER_SN", "");
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("name=purchase")
                && log.msg.contains("transaction_id=" + order) && log.msg.contains("currency=USD")));
        await("consumed", () -> ShadowLog.getLogsForTag("ProductQueryManager").stream()
                .anyMatch(log -> log.msg.equals("consumed: 0")));
    }
}
