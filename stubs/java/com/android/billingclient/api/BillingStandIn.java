package com.android.billingclient.api;

// The stand-in Play store behind the BillingClient stand-in (process-wide state). Only a test's own
// call may stock it (addProduct) or make a purchase pay (completeNextPurchase); nothing else can.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingStandIn {

    private static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
    /** Issued purchases not yet consumed, by token. */
    private static final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
    private static boolean completeNext;

    private BillingStandIn() {
    }

    public static synchronized void addProduct(String sku, String title, String price,
                                               long priceAmountMicros, String currencyCode) {
        products.put(sku, new SkuDetails(sku, title, price, priceAmountMicros, currencyCode));
    }

    /** Makes the next purchase flow complete and pay; used up by that flow. */
    public static synchronized void completeNextPurchase() {
        completeNext = true;
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        completeNext = false;
    }

    static synchronized List<SkuDetails> findProducts(List<String> skus, String type) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized boolean isProduct(String sku) {
        return products.containsKey(sku);
    }

    /** The purchase a flow for sku ends in, or null when it was not made to pay. */
    static synchronized Purchase pay(String sku, String accountId, String profileId) {
        if (!completeNext) {
            return null;
        }
        completeNext = false;
        String token = UUID.randomUUID().toString();
        // Every purchase here is PURCHASED at once, while real Play purchases can also arrive as
        // PENDING.
        Purchase purchase = new Purchase(sku, token, Purchase.PurchaseState.PURCHASED, false,
                new AccountIdentifiers(accountId, profileId));
        purchases.put(token, purchase);
        return purchase;
    }

    static synchronized boolean consume(String token) {
        return token != null && purchases.remove(token) != null;
    }

    static synchronized boolean acknowledge(String token) {
        Purchase p = token == null ? null : purchases.get(token);
        if (p == null) {
            return false;
        }
        purchases.put(token, new Purchase(p.getSku(), token, p.getPurchaseState(), true,
                p.getAccountIdentifiers()));
        return true;
    }

    static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }
}
