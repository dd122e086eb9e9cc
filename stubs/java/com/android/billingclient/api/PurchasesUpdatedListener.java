package com.android.billingclient.api;

// Stand-in for Play Billing's PurchasesUpdatedListener: told the outcome of a purchase flow.

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
