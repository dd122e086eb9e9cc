/*
 * Plain holder for a purchasable product's details, filled from a Google Play Billing SkuDetails
 * by skuDetails2ProductDetails. That method copies the SKU id, title, description, type, formatted
 * price, micro-unit price and currency code one to one. Fields start null or zero and change only
 * through the setters, and toString prints every field.
 */
package com.dradavik.gamesdk.open;

import com.android.billingclient.api.SkuDetails;

/**
 * 商品详细信息
 */
public class ProductDetails {

    private String productId; // 商品id
    private String title; // 商品名称
    private String description; // 商品描述
    private String type; // Google定义的商品类型

    private String localePrice;  //参考定价格式化
    /**
     * Price in millionths of the currency unit, as SkuDetails reports it: 1990000 micros is 1.99
     * in currencyCode.
     */
    private long   priceAmountMicros; //以 10-6 计的参考定价
    private String currencyCode; //参考定价三位数货币代码

    /**
     * Returns null for null input rather than an empty object, so callers must null-check. A
     * non-null result has every field set from the matching SkuDetails getter.
     */
    public static ProductDetails skuDetails2ProductDetails(SkuDetails skuDetails) {
        if (skuDetails == null) return null;
        ProductDetails details = new ProductDetails();
        details.setProductId(skuDetails.getSku());
        details.setTitle(skuDetails.getTitle());
        details.setDescription(skuDetails.getDescription());
        details.setType(skuDetails.getType());

        // localePrice keeps the already formatted display string, while priceAmountMicros below
        // holds the numeric amount for arithmetic.
        details.setLocalePrice(skuDetails.getPrice());
        details.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
        details.setCurrencyCode(skuDetails.getPriceCurrencyCode());
        return details;
    }


    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalePrice() {
        return localePrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocalePrice(String localePrice) {
        this.localePrice = localePrice;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTitle(String  title) {
        this.title = title;
    }

    public void setType(String  type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // priceAmountMicros is printed inside quotes like the string fields, even though it is a
        // long.
        return "ProductDetails{" +
                "productId='" + productId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", localePrice='" + localePrice + '\'' +
                ", priceAmountMicros='" + priceAmountMicros + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                '}';
    }
}
