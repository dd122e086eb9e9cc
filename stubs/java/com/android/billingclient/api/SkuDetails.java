package com.android.billingclient.api;

// Stand-in for Play Billing's SkuDetails: a product the stand-in store was stocked with.
public final class SkuDetails {

    private final String sku;
    private final String title;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String title, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /** The stand-in store is stocked without descriptions. */
    public String getDescription() {
        return "";
    }

    /** Every product of the stand-in store is an in-app product. */
    public String getType() {
        return BillingClient.SkuType.INAPP;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
