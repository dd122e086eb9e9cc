package com.android.billingclient.api;

// Stand-in for Play Billing's PurchasesResponseListener: told the purchases a query found.

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
