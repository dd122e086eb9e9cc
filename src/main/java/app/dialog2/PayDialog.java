/*
 * Runs one in-app payment. It creates a server order for the given SdkPayInfo, then either buys
 * through the billing library or opens a web order page, and reports the outcome through
 * SdkCallbackRegistry. onViewReady registers a BillingListener with ProductQueryManager and asks
 * OrderPresenter for the order. onOrderCreated stores the returned payload and then either shows
 * the channel picker or starts the purchase at once. BillingListener hands the purchase token to
 * the presenter, and onPurchaseConfirmed consumes it. dismiss removes the listener that
 * onViewReady registered.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.dialog.PresenterDialog;
import app.network.ApiUrls;
import app.sdk.OrderPresenter;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dradavik.gamesdk.open.SdkPayInfo;
import com.dradavik.gamesdk.pojo.CavemanGameOrderRequestPojo;
import manager.UserManager;
import sdk.billing.BillingResultHandler;
import sdk.billing.ProductQueryManager;
import sdk.core.SdkCallbackRegistry;
import sdk.core.SdkContext;
import util.Logger;
import util.PreferenceStore;
import util.ResourceUtil;
import view.InputView;

public class PayDialog extends PresenterDialog<OrderPresenter> implements InputView {

    private ImageView myCardIcon;
    private ImageView googlePayIcon;
    /**
     * selectedDrawable and normalDrawable are swapped between the two channel icons to mark which
     * channel is chosen.
     */
    private Drawable selectedDrawable;
    private BillingListener billingListener;
    /**
     * The server order id from onOrderCreated. It is sent as the payload of a billing purchase and
     * is also placed in the web order URL.
     */
    private String payload;
    private SdkPayInfo payInfo;
    private Drawable normalDrawable;
    /**
     * Starts as "MyCard", so confirming without tapping either icon opens the web order page.
     */
    private String paymentChannel = "MyCard";

    public PayDialog(Context context) {
        super(context);
    }

    public PayDialog(Context context, SdkPayInfo payInfo) {
        this(context);
        this.payInfo = payInfo;
        // Only this constructor makes the dialog cancelable; the one-argument form keeps whatever
        // the base sets.
        this.setCancelable(true);
    }


    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    public String getLayoutName() {
        return "caveman_layout_pay";
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        // Both drawables are loaded once here and reused on every channel tap.
        selectedDrawable = getActivity().getResources().getDrawable(ResourceUtil.getDrawableId("caveman_pay_selected"));
        normalDrawable = getActivity().getResources().getDrawable(ResourceUtil.getDrawableId("caveman_pay_normal"));
        myCardIcon = findTaggedView("ll_pay_mycard_choose");
        googlePayIcon = findTaggedView("ll_pay_google_choose");
        bindClick(myCardIcon);
        bindClick(googlePayIcon);
        bindClick(findTaggedView("ll_back_btn"));
        bindClick(findTaggedView("ll_confirm_btn"));
    }

    @Override
    protected OrderPresenter createPresenter() {
        return new OrderPresenter();
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        billingListener = new BillingListener();
        // The listener is added under the key "PayDialog" but is removed by object in dismiss.
        ProductQueryManager.getInstance().addListener("PayDialog", billingListener);
        // The order is created as soon as the view is ready; its payload comes back through
        // onOrderCreated.
        getPresenter().createOrder(payInfo);
    }

    /**
     * 处理用户点击事件：切换支付方式、确认支付或返回。
     */
    @Override
    protected void handleViewClick(View view) {
        super.handleViewClick(view);
        switch (view.getTag().toString()) {
            case "ll_pay_mycard_choose":
                googlePayIcon.setImageDrawable(normalDrawable);
                myCardIcon.setImageDrawable(selectedDrawable);
                paymentChannel = "MyCard";
                break;
            case "ll_pay_google_choose":
                myCardIcon.setImageDrawable(normalDrawable);
                googlePayIcon.setImageDrawable(selectedDrawable);
                paymentChannel = "Google";
                break;

            case "ll_confirm_btn":
                // Both paths use payload, which is set only in onOrderCreated, so confirming
                // before the order returns passes null.
                if(paymentChannel.equals("Google")){

                    // The result of this purchase comes back through billingListener, not through
                    // this method.
                    ProductQueryManager.getInstance().purchase(activity, payInfo.getSkuId(), payload, SdkContext.getInstance().packageName);

                }else if(paymentChannel.equals("MyCard")){
                    // The URL is webOrderUrl followed by payload, "/" and the user id; for
                    // example, payload "A1" and user id "42" end the URL with "A1/42". Closing the
                    // web page also closes this dialog, so the payment flow ends with it.
                    WebViewDialog webDialog  = new WebViewDialog(activity, ApiUrls.webOrderUrl + payload + "/" + UserManager.getInstance().getUserId(), ResourceUtil.getString("caveman_pay_title"));
                    webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismiss();
                        }
                    });
                    webDialog.show();

                }

                break;

            case "ll_back_btn":
                dismiss();
                break;

        }
    }

    /**
     * 支付成功后显示消息，通知支付完成并关闭对话框。
     */
    @Override
    public void onPurchaseConfirmed(String purchaseToken) {
        // The token is consumed before the caller is told the payment finished, and only then does
        // the dialog close.
        ProductQueryManager.getInstance().consumeConfirmed(activity, purchaseToken);
        SdkCallbackRegistry.notifyPayFinish();
        dismiss();
    }

    @Override
    public void onOrderCreated(String payload) {
        this.payload = payload;
        // An API version above 0 lets the user pick a channel; otherwise the purchase starts at
        // once through billing, with no choice shown.
        if (SdkContext.getInstance().getSdkConfig().getApiVersion() > 0) {
            findTaggedView("ll_pay").setVisibility(View.VISIBLE);
        } else {
            ProductQueryManager.getInstance().purchase(activity, payInfo.getSkuId(), payload, SdkContext.getInstance().packageName);
        }
    }

    @Override
    public void onOrderFailed(String message) {
        // The failure message goes to the SDK caller unchanged, and the dialog closes.
        SdkCallbackRegistry.notifyPayFailed(message);
        dismiss();
    }



    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * 关闭对话框并移除BillingClient的监听器，在关闭对话框前执行必要的清理工作。
     */
    @Override
    public void dismiss() {
        ProductQueryManager.getInstance().removeListener(billingListener);
        super.dismiss();
    }

    @Override
    public void onPurchaseUnconfirmed() {
        // The purchase went through but the server was not notified, so the caller gets a failure
        // instead of a finish.
        Log.e("PayDialog", "支付成功，但是补单失败");
        SdkCallbackRegistry.notifyPayFailed("notify sdk server failed");
        dismiss();
    }


    /**
     * Bridges ProductQueryManager results into this dialog. onFailure and onError each report a
     * failure and close the dialog; the success callbacks only log.
     */
    public class BillingListener extends BillingResultHandler {


        @Override
        public boolean isConsumable(Purchase purchase, boolean ownRequest) {
            // The loading indicator is hidden as soon as billing hands back a purchase, before the
            // server is told.
            dismissLoadingDialog();
            CavemanGameOrderRequestPojo requestPojo = new CavemanGameOrderRequestPojo();
            // For the test product, the game order is read from PreferenceStore under the same
            // key, falling back to the current time in milliseconds as a string. The package name
            // comes from SdkContext.
            if ("android.test.purchased".equals(purchase.getSku())) {
                requestPojo.setGameOrder(PreferenceStore.getInstance().getString("android.test.purchased", System.currentTimeMillis() + ""));
                requestPojo.setPackageName(SdkContext.getInstance().packageName);
                requestPojo.setGoogleToken(purchase.getPurchaseToken());
            } else {
                // For real products, the game order and package name are read from the purchase's
                // account identifiers.
                requestPojo.setGameOrder(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                requestPojo.setPackageName(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                requestPojo.setGoogleToken(purchase.getPurchaseToken());
            }
            getPresenter().notifyPurchase(requestPojo);
            // Returns false and leaves consumption to consumeConfirmed, which onPurchaseConfirmed
            // calls.
            return false;
        }

        @Override
        public void onConsumeSuccess(String purchaseToken, boolean ownRequest) {
            Logger.debug("PayDialog onConsumeSuccess---->" + purchaseToken);
        }

        @Override
        public void onAcknowledgeSuccess(boolean ownRequest) {
            Logger.debug("PayDialog onAcknowledgePurchaseSuccess");
        }

        @Override
        public void onFailure(ProductQueryManager.ErrorType tag, BillingResult result, boolean ownRequest) {
            String message;

            // Known response codes map to localized messages; any other code gets a message built
            // from the error tag and the code.
            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    message = ResourceUtil.getString("caveman_pay_cancel");
                    break;

                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    // Network connection is down
                    message = ResourceUtil.getString("caveman_net_connect_time_out");
                    break;

                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    // Billing API version is not supported for the type requested
                    message = ResourceUtil.getString("caveman_billing_unavailable");
                    break;

                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    // Requested product is not available for purchase
                    message = ResourceUtil.getString("caveman_item_unavailable");
                    break;

                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    message = ResourceUtil.getString("caveman_item_already_owned");
                    // Besides reporting the failure, this asks billing to restore purchases so the
                    // owned item is picked up again.
                    ProductQueryManager.getInstance().restorePurchases(activity);
                    break;

                default:
                    // For example, response code 6 gives "tag: " plus the tag, then two spaces and
                    // "code: 6".
                    message = "tag: " + tag.toString()
                            + "  code: " + result.getResponseCode();
            }
            Logger.error("PayDialog onFail--->" + message);
            SdkCallbackRegistry.notifyPayFailed(message);
            // Both the SDK caller and the presenter get the same message before the dialog closes.
            getPresenter().notifyPayCancel(message);
            dismiss();
        }

        @Override
        public void onError(ProductQueryManager.ErrorType tag, boolean ownRequest) {
            Logger.error("PayDialog onError");
            SdkCallbackRegistry.notifyPayFailed("connect google failed");
            dismiss();
        }
    }
}
