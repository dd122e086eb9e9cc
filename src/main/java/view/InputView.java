package view;

import presenter.BaseView;

/**
 * Callbacks the order presenter uses during a payment: order created or failed, purchase
 * confirmed by the server or not.
 */
public interface InputView extends BaseView{
    void onOrderCreated(String orderSn);
    void onPurchaseConfirmed(String purchaseToken);
    void onOrderFailed(String message);
    void onPurchaseUnconfirmed();
}
