package com.android.billingclient.api;

// Stand-in for Play Billing's Purchase (with getSku(), as this code calls it): one SKU bought in
// the stand-in store, a snapshot of its state when it was handed out.
public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged,
             AccountIdentifiers accountIdentifiers) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
