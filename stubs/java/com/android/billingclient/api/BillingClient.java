package com.android.billingclient.api;

// Stand-in for Play Billing's BillingClient: talks to the stand-in store (BillingStandIn) and, like
// the real client, answers its listeners later on the main thread.

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /**
     * Only the in-app type exists here; the real class also has a subscriptions type.
     */
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the real builder requires this call and throws from build() without
         * it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;
    /** Counts endConnection calls, so a connection still being set up when it ends never becomes ready. */
    private volatile int ends;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK once on the main thread and never calls onBillingServiceDisconnected,
     * which the real client can do when setup fails or the service drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        final int endsAtStart = ends;
        post(new Runnable() {
            @Override
            public void run() {
                if (endsAtStart != ends) {
                    return;
                }
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ends++;
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        final List<SkuDetails> found = ready ? BillingStandIn.findProducts(params.skus, params.type) : null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, found);
            }
        });
    }

    /** Answers at once; a flow that starts (OK) reports its outcome to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        String sku = params.skuDetails == null ? null : params.skuDetails.getSku();
        if (sku == null || !BillingStandIn.isProduct(sku)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown SKU: " + sku);
        }
        // No purchase screen is shown here: the flow pays only if
        // BillingStandIn.completeNextPurchase was called first, and otherwise it reports
        // USER_CANCELED to the purchases listener.
        Purchase purchase = BillingStandIn.pay(sku, params.obfuscatedAccountId, params.obfuscatedProfileId);
        final BillingResult outcome = purchase == null
                ? result(BillingResponseCode.USER_CANCELED, "The purchase was not paid")
                : result(BillingResponseCode.OK, "");
        final List<Purchase> bought = purchase == null ? null : Collections.singletonList(purchase);
        post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(outcome, bought);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final BillingResult result = !ready ? disconnected()
                : BillingStandIn.consume(token) ? result(BillingResponseCode.OK, "")
                : notOwned(token);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        String token = params.purchaseToken;
        final BillingResult result = !ready ? disconnected()
                : BillingStandIn.acknowledge(token) ? result(BillingResponseCode.OK, "")
                : notOwned(token);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /** Lists the owned (issued, not consumed) purchases; an empty list when not connected. */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        final List<Purchase> owned = ready && SkuType.INAPP.equals(skuType)
                ? BillingStandIn.ownedPurchases() : new ArrayList<Purchase>();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, owned);
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The billing client is not connected");
    }

    private static BillingResult notOwned(String token) {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Not an owned purchase token: " + token);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
