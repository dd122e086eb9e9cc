/*
 * Retries server confirmation of Google purchases until the retry budget of each order runs out.
 * Pending orders are keyed by game order id. One scheduler thread runs a retry pass 2 minutes
 * after the previous pass ends, and addPending queues an extra pass at once. A pass sends every
 * pending order, one after another. On a 200 reply it may track the payment with Adjust and
 * consume the purchase if the returned order is still pending. An order leaves the map when its
 * countdown goes below zero or when removeByToken matches its Google token.
 */
package manager;

import android.text.TextUtils;

import com.dradavik.gamesdk.pojo.CavemanGameOrderRequestPojo;
import com.dradavik.gamesdk.pojo.CavemanGameOrderResponsePojo;
import com.dradavik.gamesdk.tools.SignUtils;

import app.http.HttpClient;
import app.network.ApiUrls;
import app.network.HttpResult;
import sdk.billing.ProductQueryManager;
import util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OrderManager {
    private static volatile OrderManager instance;
    private ScheduledExecutorService scheduler;
    /**
     * Keyed by the game order id of each request; addPending with the same id replaces the earlier
     * entry.
     */
    private ConcurrentHashMap<String, CavemanGameOrderRequestPojo> pendingOrders;

    private void startScheduler() {
        pendingOrders = new ConcurrentHashMap<>(8);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, a pass that blocks on slow requests pushes the next pass back
        // instead of overlapping it. The first pass runs immediately.
        scheduler.scheduleWithFixedDelay(new RetryTask(), 0, 2, TimeUnit.MINUTES);
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static OrderManager getInstance() {
        if (instance == null) {
            synchronized (OrderManager.class) {
                if (instance == null) {
                    OrderManager manager = new OrderManager();
                    // Started inside the lock so that only one scheduler thread is ever created,
                    // and before publishing, so no caller sees a null map or scheduler.
                    manager.startScheduler();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    class RetryTask implements Runnable {

        @Override
        public void run() {
            int size = pendingOrders.size();
            if (size <= 0) {
                return;
            }
            Set<Map.Entry<String, CavemanGameOrderRequestPojo>> set = pendingOrders.entrySet();
            // The map's iterator is weakly consistent, so additions or removals from other threads
            // during a pass do not throw.
            for (Map.Entry<String, CavemanGameOrderRequestPojo> entry : set) {
                String key = entry.getKey();
                CavemanGameOrderRequestPojo pojo = entry.getValue();
                // Every pass decrements every pending order, including the extra passes that
                // addPending triggers. For a counter starting at 2, passes give 1, 0 and -1: the
                // order is sent three times and removed after the third send. A successful send
                // does not remove it here.
                int remain = pojo.decrementAndGet();
                // Blocking call on the scheduler thread. Orders are sent one after another, never
                // in parallel. The last send still finds its order pending, so a success consumes.
                replenish(pojo);
                if (remain < 0) {
                    pendingOrders.remove(key);
                }
            }
        }
    }

    private void replenish(CavemanGameOrderRequestPojo orderRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("caveman_token", orderRequest.getGoogleToken());
        params.put("caveman_game_sn", orderRequest.getGameOrder());
        params.put("caveman_game_package_name", orderRequest.getPackageName());
        SignUtils.buildSignedParams(params);
        HttpResult<CavemanGameOrderResponsePojo> result = HttpClient.getInstance().postSync(ApiUrls.googlePaymentUrl, params, CavemanGameOrderResponsePojo.class);
        // Anything other than a non-null result with code 200 counts as a failure and only logs;
        // the order stays pending for the next pass.
        if (result != null && result.getCode() == 200) {
            CavemanGameOrderResponsePojo orderResponse = result.getData();
            if (orderResponse != null) {
                String money = orderResponse.getMoney();
                String sn = orderResponse.getOrder_sn();
                // A money value equal to MONEY_TAG skips payment tracking, but the consume step
                // below still runs.
                if (!CavemanGameOrderResponsePojo.MONEY_TAG.equals(money)) {
                    AdjustManager.trackPayment(money, sn);
                }
                // Looked up by the order_sn in the reply, so the purchase is consumed only when
                // that value matches a pending game order id.
                CavemanGameOrderRequestPojo orderRequestNew = pendingOrders.get(sn);
                if (orderRequestNew != null) {
                    Logger.debug("服务器补单成功-->" + orderRequest.getGameOrder());
                    ProductQueryManager.getInstance().consumePurchase("OrderManager", orderRequestNew.getGoogleToken());
                }
            }
        } else {
            Logger.debug("服务器补单失败-->" + result);
        }
    }

    public void addPending(CavemanGameOrderRequestPojo orderRequest) {
        pendingOrders.put(orderRequest.getGameOrder(), orderRequest);
        // The single thread runs this pass after any pass in progress, and it resends every
        // pending order, not just the new one.
        scheduler.schedule(new RetryTask(), 0, TimeUnit.SECONDS);
    }

    /**
     * Removes at most one entry, the first found with this Google token; when nothing matches, the
     * map is left unchanged.
     */
    public void removeByToken(String googleToken) {
        String k = "";
        Iterator<Map.Entry<String, CavemanGameOrderRequestPojo>> iterator = pendingOrders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CavemanGameOrderRequestPojo> next = iterator.next();
            CavemanGameOrderRequestPojo pojo = next.getValue();
            if (pojo.getGoogleToken().equals(googleToken)) {
                k = next.getKey();
                break;
            }
        }
        if (!TextUtils.isEmpty(k)) {
            pendingOrders.remove(k);
        }
    }
}
