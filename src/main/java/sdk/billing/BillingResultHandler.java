package sdk.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Billing event hooks. Every method here is a no-op; subclasses override the ones they need.
 */
public class BillingResultHandler {

    /**
     * Left null here; nothing in this class reads or sets it.
     */
    public String skuType = null;

    public void setConnected(boolean isConnected) {}

    public void setReady(boolean success) {}

    public void reset() {}

    /**
     * Default treats every purchase as consumable; override to keep non-consumables.
     */
    public boolean isConsumable(Purchase purchase, boolean purchased) { return true; }

    /**
     * Default matches nothing, so a handler that does not override this claims no purchase.
     */
    public boolean matchesPurchase(String productId, Purchase purchase, boolean purchased) {
        return false;
    }

    public void onSkuDetails(String type, List<SkuDetails> skuDetailsList, boolean success) {}

    public void onPurchasesQueried(String type, boolean success) {}

    public void onConsumed(ProductQueryManager.ErrorType record, boolean success) {}

    /**
     * Default ignores acknowledgement results, including the final one flagged by finalFlag.
     */
    public void onAcknowledged(ProductQueryManager.ErrorType record,
                               BillingResult result,
                               boolean finalFlag) {}
}
