/*
 * Connects the game to Google Play billing through ProductQueryManager and turns its callbacks
 * into SDK results. start must be called with an activity; it sets logging from Logger, turns on
 * acknowledgement and connects with a new BillingListener. Product query results are converted and
 * sent to SdkCallbackRegistry. Purchases seen on recheck are queued as order requests in
 * OrderManager and removed from that queue by purchase token once consumption succeeds. Setup and
 * query failures notify the product list callback with FAILURE and a null list.
 */
package manager;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dradavik.gamesdk.open.ProductDetails;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.pojo.CavemanGameOrderRequestPojo;

import java.util.ArrayList;
import java.util.List;

import sdk.billing.BillingResultHandler;
import sdk.billing.ProductQueryManager;
import sdk.core.SdkCallbackRegistry;
import sdk.core.SdkContext;
import util.Logger;
import util.PreferenceStore;

public class GoogleBillingManager {
    private static volatile GoogleBillingManager instance;

    public static GoogleBillingManager getInstance() {
        if (instance == null) {
            synchronized (GoogleBillingManager.class) {
                if (instance == null) {
                    instance = new GoogleBillingManager();
                }
            }
        }
        return instance;

    }

    /**
     * Replaced by a new listener on each start call.
     */
    private BillingListener listener;
    public void start(Activity activity) {
        // Billing logs follow the debug-logging switch.
        ProductQueryManager.setLogging(Logger.debugEnabled);
        ProductQueryManager.setAcknowledge(true);
        listener = new BillingListener();
        // init is chained before connect, so the listener is handed over before the connection
        // starts.
        ProductQueryManager.getInstance().init(activity, listener).connect(activity);
    }

    public static class BillingListener extends BillingResultHandler {
        @Override
        public void onSkuDetails(String skuType, List<SkuDetails> skuDetailsList, boolean ownRequest) {
            Logger.debug("onQuerySuccess");
            List<com.dradavik.gamesdk.open.ProductDetails> details = new ArrayList<>();
            // Each SkuDetails is converted and null conversions are dropped, so the list sent may
            // be shorter than the query result, e.g. three details with one failed conversion
            // yield two products.
            for (SkuDetails skuDetails : skuDetailsList) {
                ProductDetails productDetails = ProductDetails.skuDetails2ProductDetails(skuDetails);
                if (productDetails != null) {
                    details.add(productDetails);
                }
            }
            SdkCallbackRegistry.notifyProductList( SDKCode.SUCCESS, details);
        }

        @Override
        public void onSetupSuccess(boolean ownRequest) {
            Logger.debug("google connection success");
        }

        @Override
        public boolean isConsumable(Purchase purchase, boolean ownRequest) {
            Logger.debug("onPurchaseSuccess---->" + purchase.getSku());
            return false;
        }

        @Override
        public boolean matchesPurchase(String skuType, Purchase purchase, boolean ownRequest) {
            Logger.debug("onRecheck---->" + purchase.getSku());
            CavemanGameOrderRequestPojo requestPojo = new CavemanGameOrderRequestPojo();
            // The test SKU takes its game order from the stored preference and falls back to the
            // current time in milliseconds. The package is the app's package name.
            if ("android.test.purchased".equals(purchase.getSku())) {
                requestPojo.setGameOrder(PreferenceStore.getInstance().getString("android.test.purchased", System.currentTimeMillis()+""));
                requestPojo.setPackageName(SdkContext.getInstance().packageName);
                requestPojo.setGoogleToken(purchase.getPurchaseToken());
            } else {
                requestPojo.setGameOrder(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                requestPojo.setPackageName(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                requestPojo.setGoogleToken(purchase.getPurchaseToken());
            }
            // The order is queued in OrderManager and removed by token in onConsumeSuccess.
            OrderManager.getInstance().addPending(requestPojo);
            return false;
        }

        @Override
        public void onDisconnected() {
            Log.e("GoogleBillingManager", "onBillingServiceDisconnected");
        }

        @Override
        public void onConsumeSuccess(String purchaseToken, boolean ownRequest) {
            Logger.debug("onConsumeSuccess");
            // The token is the purchase token that matchesPurchase stored as the request's
            // googleToken.
            OrderManager.getInstance().removeByToken(purchaseToken);
        }

        @Override
        public void onAcknowledgeSuccess(boolean ownRequest) {
            Logger.debug("onAcknowledgePurchaseSuccess");
        }

        @Override
        public void onFailure(ProductQueryManager.ErrorType errorType, BillingResult billingResult, boolean ownRequest) {
            Log.e("GoogleBillingManager",  String.format("code--->%s,    message--->%s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            // Only SETUP and QUERY failures reach the product list callback; other error types are
            // only logged.
            if (errorType == ProductQueryManager.ErrorType.SETUP || errorType == ProductQueryManager.ErrorType.QUERY) {
                SdkCallbackRegistry.notifyProductList( SDKCode.FAILURE, null);
            }
        }

        @Override
        public void onError(ProductQueryManager.ErrorType errorType, boolean ownRequest) {
            Log.e("GoogleBillingManager", "onError--->" + errorType.toString());
            // Same split as onFailure: SETUP and QUERY errors notify FAILURE with a null list, and
            // others are only logged.
            if (errorType == ProductQueryManager.ErrorType.SETUP || errorType == ProductQueryManager.ErrorType.QUERY) {
                SdkCallbackRegistry.notifyProductList( SDKCode.FAILURE, null);
            }
        }

    }



}
