package com.zenmero.snowlegend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.android.billingclient.api.BillingStandIn;
import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.CavemanGameSdkProxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.dialog2.PayDialog;
import sdk.core.SdkContext;
import util.ResourceUtil;

/**
 * Analytics events reach Firebase (stand-in, tag FA) and Adjust (its verbose log of
 * each event package, shown when the test server is used).
 */
public class MiscAnalyticsTest extends GameTestBase {

    @Test
    public void eventsReachFirebaseAndAdjustWithTheirParameters() throws Exception {
        // Android grants the declared INTERNET permission at install (Robolectric does not); Adjust
        // needs it. The test server makes Adjust log each event package verbosely.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The test server is switched on before login, so the init and register events are logged
        // verbosely as well.
        CavemanGameSdkProxy sdk = CavemanGameSdk.getInstance();
        sdk.cavemanUseTestServer();
        loginAsGuest();
        // ids is the device id as it sits in the FA parameter list; device is the same id inside
        // Adjust's JSON callback params.
        String ids = "device_unique_id=" + SdkContext.getInstance().getDeviceId() + ", ";
        String device = "\"device_unique_id\":\"" + SdkContext.getInstance().getDeviceId() + "\"";
        // first device report: init; first guest sign-in: register
        assertTrue(adjust("h3k8wz").contains("callback_params  {" + device + "}"));
        // The expected FA lines list parameters alphabetically, so ids comes before reg_type,
        // role, order_sn and user_id.
        awaitFa("sign_up, params=" + ids + "reg_type=2, user_id=10001");
        // The Adjust JSON has user_id, reg_type, then device, not sorted; the match depends on
        // that order.
        assertTrue(adjust("r7c2pa").contains("{\"user_id\":\"10001\",\"reg_type\":\"2\"," + device + "}"));
        // role level-up (dataType 4), then the role rides along on later events
        page("reportInfo", "{\"dataType\":4,\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":3,"
                + "\"serverName\":\"s1\",\"serverOriginaId\":\"7\",\"guildName\":\"g\"}");
        String role = "role_id=r1, role_level=3, role_name=hero, server_id=7, server_name=s1, user_id=10001";
        awaitFa("level_up, params=" + ids + role);
        assertTrue(adjust("l9s3ub").contains("\"role_name\":\"hero\",\"role_level\":\"3\""));
        // onLevel1 to onLevel8 are called by reflection. Each event's Adjust token is read from
        // the resource adjust_level_n.
        for (int n = 1; n <= 8; n++) {
            CavemanGameSdkProxy.class.getMethod("onLevel" + n).invoke(sdk);
            awaitFa("unlock_level_" + n + ", params=" + ids + role);
            assertTrue(adjust(ResourceUtil.getString("adjust_level_" + n)).contains("\"role_id\":\"r1\""));
        }
        sdk.onOpenPurchaseView();
        awaitFa("open_purchase_view, params=" + ids + role);
        sdk.cavemanOnNewPlayer();
        awaitFa("tutorial_complete, params=" + ids + role);
        assertTrue(adjust("n4c9vx").contains("\"server_name\":\"s1\""));
        // a paid purchase: revenue in USD with the order number
        BillingStandIn.addProduct("gem1", "Gems", "US$1.99", 1990000, "USD");
        BillingStandIn.completeNextPurchase();
        page("onClickPay", "{\"orderID\":\"cp1\",\"productId\":\"gem1\",\"serverId\":\"7\",\"productName\":\"Gems\","
                + "\"roleName\":\"hero\",\"roleId\":\"r1\",\"extension\":\"x\",\"money\":\"1.99\"}");
        PayDialog pay = awaitDialog(PayDialog.class);
        await("channels", () -> pay.findViewById(ResourceUtil.getViewId("ll_pay")).isShown());
        click(pay, "ll_pay_google_choose");
        click(pay, "ll_confirm_btn");
        // The order number is CM plus digits. It is cut out of the FA line so the Adjust package
        // can be checked for the same one.
        String order = awaitFa("purchase, params=currency=USD, " + ids + "order_sn=CM")
                .replaceAll(".*order_sn=(CM\\d+).*", "$1");
        String paid = adjust("p2d6yq");
        // The label padding copies Adjust's log layout, so a change in spacing breaks the match.
        assertTrue(paid, paid.contains("revenue          1.99") && paid.contains("currency         USD"));
        assertTrue(paid, paid.contains("\"order_sn\":\"" + order + "\""));
        // a stored session signs in again: login
        settle(2000);
        page("onClickLogin", "{}");
        awaitFa("login, params=" + ids + "user_id=10001");
        assertTrue(adjust("t5bz1m").contains("{\"user_id\":\"10001\"," + device + "}"));
    }

    /**
     * Returns the first message under the tag that contains part, or null. An earlier event of the
     * same name wins over a later one.
     */
    private static String find(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return item.msg;
            }
        }
        return null;
    }

    /**
     * Matches from name=, so part must start with the event name. The whole line is returned,
     * parameters included.
     */
    private String awaitFa(String part) {
        await("FA " + part, () -> find("FA", "name=" + part) != null);
        return find("FA", "name=" + part);
    }

    /**
     * The event package Adjust logged for that token.
     */
    private String adjust(String token) {
        // The trailing newline keeps a token from matching a longer token that begins with it.
        String part = "event_token      " + token + "\n";
        await("Adjust " + token, () -> find("Adjust", part) != null);
        return find("Adjust", part);
    }
}
