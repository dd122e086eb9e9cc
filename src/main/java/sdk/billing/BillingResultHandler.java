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

    public void onAcknowledgeSuccess(boolean ownRequest) {}

    public void onSetupSuccess(boolean ownRequest) {}

    public void onDisconnected() {}

    /**
     * Default treats every purchase as consumable; override to keep non-consumables.
     */
    public boolean isConsumable(Purchase purchase, boolean ownRequest) { return true; }

    /**
     * Default matches nothing, so a handler that does not override this claims no purchase.
     */
    public boolean matchesPurchase(String skuType, Purchase purchase, boolean ownRequest) {
        return false;
    }

    public void onSkuDetails(String type, List<SkuDetails> skuDetailsList, boolean ownRequest) {}

    public void onConsumeSuccess(String purchaseToken, boolean ownRequest) {}

    /**
     * The client was not connected when the operation was asked for.
     */
    public void onError(ProductQueryManager.ErrorType errorType, boolean ownRequest) {}

    /**
     * Default ignores failed results of every operation.
     */
    public void onFailure(ProductQueryManager.ErrorType errorType,
                          BillingResult result,
                          boolean ownRequest) {}
}
