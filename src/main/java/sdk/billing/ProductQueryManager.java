/*
 * Wraps one lazily created Play Billing client and fans each result out to handlers kept by tag in
 * a map. connect builds the client and must run, and reach setup, before any query, purchase,
 * consume or restore, since isConnected turns an earlier call into onError. Each async callback
 * takes a snapshot from handlers(tag): the tag is INIT_TAG for setup and product queries, and the
 * current requesterTag for purchases and restores. Completed purchases arrive through
 * purchasesUpdatedListener, which consumes those any handler claims and otherwise may acknowledge
 * them.
 */
package sdk.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's one wrapper around the Play Billing client. Every registered handler hears every event;
 * the boolean each hook gets says whether the event answers that handler's own request.
 */
public class ProductQueryManager {

    /**
     * The operation an error or a failed result belongs to.
     */
    public enum ErrorType {
        SETUP, QUERY, PURCHASE, ACKNOWLEDGE, CONSUME, RESTORE
    }

    private static final String TAG = "ProductQueryManager";
    private static final String INIT_TAG = "init";
    /**
     * volatile makes the double-checked locking in getInstance sound: a thread that reads a
     * non-null value also sees the fully built object.
     */
    private static volatile ProductQueryManager instance;
    /**
     * Follows the debug-log switch: the manager logs its own steps only when it is on.
     */
    private static boolean logging = false;
    /**
     * When on, a purchase that no handler consumes is acknowledged.
     */
    private static boolean acknowledge = false;

    /**
     * Guarded by synchronizing on the map itself. LinkedHashMap keeps handlers in the order they
     * were added; put with a tag already present replaces the handler but keeps its place in that
     * order.
     */
    private final Map<String, BillingResultHandler> handlers = new LinkedHashMap<>();
    /**
     * Tag of the handler that asks for purchases, consumes and restores: the last one added.
     */
    private String requesterTag = INIT_TAG;
    /**
     * Null until connect runs. isConnected checks for null before isReady, so public calls made
     * earlier are reported rather than throwing.
     */
    private BillingClient billingClient;

    public static ProductQueryManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (ProductQueryManager.class) {
                if (instance == null) {
                    instance = new ProductQueryManager();
                }
            }
        }
        return instance;
    }

    public static void setLogging(boolean enabled) {
        logging = enabled;
    }

    public static void setAcknowledge(boolean enabled) {
        acknowledge = enabled;
    }

    /**
     * Stores the handler under INIT_TAG, replacing any earlier init handler, and leaves
     * requesterTag alone. It returns this so calls can be chained.
     */
    public ProductQueryManager init(Activity activity, BillingResultHandler handler) {
        synchronized (handlers) {
            handlers.put(INIT_TAG, handler);
        }
        return this;
    }

    /**
     * A repeated tag replaces its handler. The last tag added becomes the requester, so later
     * purchase, restore and consumeConfirmed results mark that handler as the one that asked.
     */
    public void addListener(String tag, BillingResultHandler handler) {
        synchronized (handlers) {
            handlers.put(tag, handler);
            requesterTag = tag;
        }
    }

    /**
     * Matches handlers by identity and may remove several tags that hold the same handler, but
     * never the init entry. It iterates over a copy so it can remove during the loop. If the
     * requester is removed, requesterTag falls back to INIT_TAG, not to the tag added before it.
     * Example: add A, then B, then remove B, and the requester is init.
     */
    public void removeListener(BillingResultHandler handler) {
        synchronized (handlers) {
            for (Map.Entry<String, BillingResultHandler> entry : new ArrayList<>(handlers.entrySet())) {
                if (entry.getValue() == handler && !INIT_TAG.equals(entry.getKey())) {
                    handlers.remove(entry.getKey());
                    if (entry.getKey().equals(requesterTag)) {
                        requesterTag = INIT_TAG;
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new client from the application context and starts its connection.
     * Pending purchases are enabled, so non-completed states can reach onPurchasesUpdated, where
     * the PURCHASED check skips them.
     */
    public void connect(Activity activity) {
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                log("setup finished: " + result.getResponseCode());
                // On success every handler gets true, whatever its tag, unlike the other events,
                // whose flag depends on the tag.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (BillingResultHandler handler : handlers(INIT_TAG).keySet()) {
                        handler.onSetupSuccess(true);
                    }
                } else {
                    // Failure is tagged INIT_TAG, so only the init handler sees its flag set.
                    notifyFailure(ErrorType.SETUP, result, INIT_TAG);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("service disconnected");
                // Nothing reconnects here. Later calls fail isConnected while the client is not
                // ready, until connect runs again.
                for (BillingResultHandler handler : handlers(INIT_TAG).keySet()) {
                    handler.onDisconnected();
                }
            }
        });
    }

    /**
     * Product queries always belong to the init handler, never to the requester. The sku list is
     * copied into the params.
     */
    public void queryProducts(Activity activity, List<String> skuIds) {
        if (!isConnected(ErrorType.QUERY, INIT_TAG)) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(skuIds))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                log("sku details: " + result.getResponseCode());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyFailure(ErrorType.QUERY, result, INIT_TAG);
                    return;
                }
                // A null list becomes an empty list, so handlers never receive null on success.
                List<SkuDetails> details = list == null ? Collections.<SkuDetails>emptyList() : list;
                for (Map.Entry<BillingResultHandler, Boolean> entry : handlers(INIT_TAG).entrySet()) {
                    entry.getKey().onSkuDetails(BillingClient.SkuType.INAPP, details, entry.getValue());
                }
            }
        });
    }

    /**
     * Launches the purchase flow for skuId; accountId and profileId come back on the Purchase.
     */
    public void purchase(final Activity activity, final String skuId, final String accountId, final String profileId) {
        // The requester is captured now, so a listener added while the lookup is in flight does
        // not take over this failure.
        final String tag = requesterTag;
        if (!isConnected(ErrorType.PURCHASE, tag)) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(skuId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                // An OK answer with no details is rewritten as ITEM_UNAVAILABLE. An unknown sku is
                // then reported as a PURCHASE failure, and list.get(0) below never runs on an
                // empty list.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && (list == null || list.isEmpty())) {
                    result = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                            .setDebugMessage("unknown sku " + skuId)
                            .build();
                }
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyFailure(ErrorType.PURCHASE, result, tag);
                    return;
                }
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(list.get(0))
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(profileId)
                        .build();
                // OK here only means the flow launched. The purchase outcome arrives later through
                // purchasesUpdatedListener.
                BillingResult launched = billingClient.launchBillingFlow(activity, flowParams);
                log("launch billing flow: " + launched.getResponseCode());
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyFailure(ErrorType.PURCHASE, launched, tag);
                }
            }
        });
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            log("purchases updated: " + result.getResponseCode());
            // Reads the requester at update time, not the tag captured by purchase(). A listener
            // added during the flow therefore gets the true flag.
            String tag = requesterTag;
            // Any non-OK code, such as a cancelled flow, is reported as a PURCHASE failure. So is
            // a null list.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                notifyFailure(ErrorType.PURCHASE, result, tag);
                return;
            }
            for (Purchase purchase : purchases) {
                // Purchases not yet in the PURCHASED state are neither consumed nor acknowledged.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                boolean consume = false;
                for (Map.Entry<BillingResultHandler, Boolean> entry : handlers(tag).entrySet()) {
                    // |= on booleans does not short-circuit, so every handler's isConsumable is
                    // called even after one returns true.
                    consume |= entry.getKey().isConsumable(purchase, entry.getValue());
                }
                // A claimed purchase is consumed. Otherwise it is acknowledged only when the
                // acknowledge switch is on and the store has not already acknowledged it.
                if (consume) {
                    consume(purchase.getPurchaseToken(), tag);
                } else if (acknowledge && !purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase.getPurchaseToken(), tag);
                }
            }
        }
    };

    /**
     * No connection check here: it is only reached from the purchase callback, where the client
     * exists. On success every handler is passed true, whatever its tag.
     */
    private void acknowledgePurchase(String token, final String tag) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                log("acknowledged: " + result.getResponseCode());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyFailure(ErrorType.ACKNOWLEDGE, result, tag);
                    return;
                }
                for (BillingResultHandler handler : handlers(tag).keySet()) {
                    handler.onAcknowledgeSuccess(true);
                }
            }
        });
    }

    /**
     * Public entry with an explicit tag. Unlike the private consume, it checks the connection
     * first.
     */
    public void consumePurchase(String tag, String token) {
        if (isConnected(ErrorType.CONSUME, tag)) {
            consume(token, tag);
        }
    }

    /**
     * Called once the server has confirmed the purchase: the purchase is consumed.
     */
    public void consumeConfirmed(Activity activity, String token) {
        // Attributes the consume to whichever tag is the requester at call time.
        consumePurchase(requesterTag, token);
    }

    private void consume(String token, final String tag) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        // Handlers get the token the callback reports, and the flag says whether tag is theirs.
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                log("consumed: " + result.getResponseCode());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyFailure(ErrorType.CONSUME, result, tag);
                    return;
                }
                for (Map.Entry<BillingResultHandler, Boolean> entry : handlers(tag).entrySet()) {
                    entry.getKey().onConsumeSuccess(purchaseToken, entry.getValue());
                }
            }
        });
    }

    /**
     * Takes the store's unconsumed purchases to the handlers and consumes those that one claims.
     */
    public void restorePurchases(Activity activity) {
        // Captured before the async query, like in purchase.
        final String tag = requesterTag;
        if (!isConnected(ErrorType.RESTORE, tag)) {
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                log("purchases queried: " + result.getResponseCode());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyFailure(ErrorType.RESTORE, result, tag);
                    return;
                }
                // Each stored purchase is offered to every handler. Those none matches are left as
                // they are, and none is acknowledged on this path.
                for (Purchase purchase : purchases) {
                    boolean consume = false;
                    for (Map.Entry<BillingResultHandler, Boolean> entry : handlers(tag).entrySet()) {
                        consume |= entry.getKey().matchesPurchase(BillingClient.SkuType.INAPP, purchase, entry.getValue());
                    }
                    if (consume) {
                        consume(purchase.getPurchaseToken(), tag);
                    }
                }
            }
        });
    }

    /**
     * A call made while the client is not connected is reported through onError with its tag.
     */
    private boolean isConnected(ErrorType type, String tag) {
        if (billingClient != null && billingClient.isReady()) {
            return true;
        }
        log("not connected: " + type);
        // Every handler hears the error, each with whether the tag is its own.
        for (Map.Entry<BillingResultHandler, Boolean> entry : handlers(tag).entrySet()) {
            entry.getKey().onError(type, entry.getValue());
        }
        return false;
    }

    private void notifyFailure(ErrorType type, BillingResult result, String tag) {
        for (Map.Entry<BillingResultHandler, Boolean> entry : handlers(tag).entrySet()) {
            entry.getKey().onFailure(type, result, entry.getValue());
        }
    }

    /**
     * A snapshot of the handlers, each with whether tag names its own request.
     */
    private Map<BillingResultHandler, Boolean> handlers(String tag) {
        // The copy is taken under the lock, so handler callbacks run without holding it and may
        // add or remove listeners. Keying by handler merges a handler held under two tags into one
        // entry, and the later tag's flag wins. Example: H under init then shop, with tag init,
        // gives put(H, true) and then put(H, false), so false.
        Map<BillingResultHandler, Boolean> snapshot = new LinkedHashMap<>();
        synchronized (handlers) {
            for (Map.Entry<String, BillingResultHandler> entry : handlers.entrySet()) {
                snapshot.put(entry.getValue(), entry.getKey().equals(tag));
            }
        }
        return snapshot;
    }

    private static void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}
