/*
 * Handles the server side of an in-app purchase for an InputView. createOrder obtains an order
 * number and stores it under SDK_ORDER_SN, notifyPurchase sends the store purchase token for that
 * order and checks the returned order number, and notifyPayCancel reports a cancellation against
 * the most recently stored order number. Purchases the server does not match, or that fail to
 * send, are handed to OrderManager for later delivery.
 */
package app.sdk;

import android.text.TextUtils;

import com.dradavik.gamesdk.open.SdkPayInfo;
import com.dradavik.gamesdk.pojo.CavemanGameOrderRequestPojo;
import com.dradavik.gamesdk.pojo.CavemanGameOrderResponsePojo;

import java.util.HashMap;
import java.util.Map;

import app.http.DialogHttpCallback;
import app.http.JsonHttpCallback;
import app.network.ApiRequests;
import app.network.ApiUrls;
import app.network.HttpResult;
import manager.AdjustManager;
import manager.OrderManager;
import presenter.BasePresenter;
import util.Logger;
import util.PreferenceStore;
import view.InputView;

public class OrderPresenter extends BasePresenter<InputView> {

    public void createOrder(SdkPayInfo payInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("game_server", payInfo.getGameServer());
        map.put("role_id", payInfo.getRoleId());
        map.put("role_name", payInfo.getRoleName());
        map.put("goods_name", payInfo.getGoodsName());
        map.put("sku_id", payInfo.getSkuId());
        map.put("cp_order_sn", payInfo.getCpOrderSn());
        map.put("ext", payInfo.getExt());
        map.put("currency_type", payInfo.getCurrencyType());

        String amount = payInfo.getCurrencyAmount();
        // The full amount is sent unless it splits on the non-breaking space into exactly two
        // parts, in which case the second part replaces it; e.g. a prefix, a non-breaking space
        // and 9.99 gives 9.99, while text with two non-breaking spaces is sent unchanged.
        map.put("currency_amount", amount);
        // the amount may carry a currency prefix separated by a non-breaking space
        if (amount.contains("\u00a0")) {
            String[] array = amount.split("\u00a0");
            if (array.length == 2) {
                map.put("currency_amount", array[1]);
            }
        }

        ApiRequests.post(ApiUrls.createOrderUrl, map, new DialogHttpCallback<CavemanGameOrderResponsePojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameOrderResponsePojo> response) {
                //get order sn
                CavemanGameOrderResponsePojo responsePojo = response.getData();
                // An empty order number counts as a failure, so onOrderCreated is called only with
                // a non-empty order number.
                if (TextUtils.isEmpty(responsePojo.getOrder_sn())) {
                    getView().onOrderFailed("game order is empty");
                } else {
                    if ("android.test.purchased".equals(payInfo.getSkuId())) {
                        // The test SKU's order number is also kept under a key equal to that SKU.
                        PreferenceStore.getInstance().putString("android.test.purchased", responsePojo.getOrder_sn());
                    }
                    // Stored so notifyPayCancel can name this order; each new order replaces the
                    // previous one.
                    PreferenceStore.getInstance().putString("SDK_ORDER_SN", responsePojo.getOrder_sn());
                    getView().onOrderCreated(responsePojo.getOrder_sn());
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                getView().onOrderFailed(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Reports a store purchase token to the server. If the server does not confirm the same order
     * number, the request is queued with OrderManager so it can be sent again.
     */
    public void notifyPurchase(final CavemanGameOrderRequestPojo request) {
        Map<String, String> map = new HashMap<>();
        map.put("token", request.getGoogleToken());
        map.put("game_sn", request.getGameOrder());
        map.put("game_package_name", request.getPackageName());

        ApiRequests.post(ApiUrls.googlePaymentUrl, map, new DialogHttpCallback<CavemanGameOrderResponsePojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameOrderResponsePojo> response) {
                CavemanGameOrderResponsePojo responsePojo = response.getData();
                // An empty order number makes the purchase unconfirmed without queueing it, unlike
                // the mismatch and error cases.
                if (TextUtils.isEmpty(responsePojo.getOrder_sn())) {
                    getView().onPurchaseUnconfirmed();
                } else if (responsePojo.getOrder_sn().equals(request.getGameOrder())) {
                    // Confirmation requires the returned order number to equal the one sent; the
                    // view receives the store token.
                    getView().onPurchaseConfirmed(request.getGoogleToken());

                    // Payment tracking is skipped when the returned money equals MONEY_TAG.
                    if (!CavemanGameOrderResponsePojo.MONEY_TAG.equals(responsePojo.getMoney())) {
                        //adjust report
                        AdjustManager.trackPayment(responsePojo.getMoney(), responsePojo.getOrder_sn());
                    }
                } else {
                    Logger.error("notifyPurchase--->服务端返回订单号与本地订单号不同");
                    OrderManager.getInstance().addPending(request);
                    getView().onPurchaseUnconfirmed();
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                OrderManager.getInstance().addPending(request);
                getView().onPurchaseUnconfirmed();
            }
        });
    }

    public void notifyPayCancel(String message) {
        // Falls back to an empty order number when no order has been stored; only success is
        // logged, and errors are left to JsonHttpCallback.
        String orderSn = PreferenceStore.getInstance().getString("SDK_ORDER_SN", "");

        Map<String, String> map = new HashMap<>();
        map.put("game_sn", orderSn);
        map.put("message", message);
        ApiRequests.post(ApiUrls.cancelOrderUrl, map, new JsonHttpCallback<String>() {
            @Override
            public void onSuccess(HttpResult<String> response) {
                Logger.debug("pay cancel notify success");
            }
        });
    }

}
