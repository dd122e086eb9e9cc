package com.android.billingclient.api;

// Stand-in for Play Billing's ConsumeResponseListener: told the outcome of consuming a purchase token.
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
