package com.zenmero.snowlegend;

import static org.junit.Assert.assertFalse;

import android.view.View;

import app.dialog2.PayDialog;

import com.android.billingclient.api.BillingStandIn;

import org.junit.Test;

import util.PreferenceStore;
import util.ResourceUtil;

/**
 * JS onClickPay -> SDK pay; the failure reaches the player as a toast.
 */
public class AppPayTest extends GameTestBase {

    @Test
    public void payOpensChannelPickerAndGoogleFailureToasts() {
        loginAsGuest();
        // The price is in micros, so 990000 is 0.99. Registering the sku is what lets the store
        // answer for gem_60.
        BillingStandIn.addProduct("gem_60", "60 gems", "US$0.99", 990000, "USD");
        page("onClickPay", "{\"orderID\":\"cp-1\",\"productId\":\"gem_60\",\"serverId\":\"7\",\"productName\":\"60 gems\","
                + "\"roleName\":\"hero\",\"roleId\":\"r1\",\"extension\":\"x\",\"money\":\"0.99\"}");
        PayDialog pay = awaitDialog(PayDialog.class);
        View picker = pay.findViewById(ResourceUtil.getViewId("ll_pay"));
        // The picker shows only once the order is created, and by then SDK_ORDER_SN is stored.
        await("order", () -> picker.getVisibility() == View.VISIBLE);
        assertFalse(PreferenceStore.getInstance().getString("SDK_ORDER_SN", "").isEmpty());
        click(pay, "ll_pay_google_choose");
        click(pay, "ll_confirm_btn");
        // the store knows gem_60 and answers unpaid: a cancel, not an unknown product
        awaitToast("支付失败-->支付已取消");
    }
}
