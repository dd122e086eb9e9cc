/*
 * Queries products through cavemanQueryProduct and records each answer as the code followed by
 * each product's fields joined by spaces, or null when there is no list.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingStandIn;
import com.dradavik.gamesdk.CavemanGameSdk;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import sdk.billing.ProductQueryManager;

/**
 * Product queries through cavemanQueryProduct.
 */
public class SdkProductsTest extends GameTestBase {
    private final List<String> answers = new ArrayList<>();

    @Test
    public void queryAnswersCatalogueDetailsOrCodeOne() {
        launch();
        BillingStandIn.addProduct("gem1", "Gems", "$4.99", 4990000, "USD");
        query();
        // An empty SKU list answers code 1 with no list at once; a known and an unknown SKU answer
        // code 0 with only gem1, whose empty description leaves two spaces after Gems.
        assertEquals("[1 null]", answers.toString());
        query("gem1", "unknown");
        await("details", () -> answers.size() == 2);
        assertEquals("1 null|0 gem1 Gems  inapp $4.99 4990000 USD", String.join("|", answers));
        // a new connection is not ready yet: the query fails at once
        ProductQueryManager.getInstance().connect(activity);
        // This answer is checked right after the call with no await, so the failure must be
        // delivered synchronously.
        query("gem1");
        assertEquals("1 null", answers.get(2));
    }

    private void query(String... skus) {
        CavemanGameSdk.getInstance().cavemanQueryProduct(activity, new ArrayList<>(Arrays.asList(skus)),
                (code, list) -> answers.add(code + " " + (list == null ? null : list.stream()
                        .map(p -> String.join(" ", p.getProductId(), p.getTitle(), p.getDescription(),
                                p.getType(), p.getLocalePrice(), p.getPriceAmountMicros() + "", p.getCurrencyCode()))
                        .collect(Collectors.joining(",")))));
    }
}
