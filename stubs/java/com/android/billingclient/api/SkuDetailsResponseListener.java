package com.android.billingclient.api;

// Stand-in for Play Billing's SkuDetailsResponseListener: told the details found for a product query.

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
