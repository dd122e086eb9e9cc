/*
 * Checks both ways a stale session token is handled. After the guest token outlives its lifetime,
 * a bind-info call still answers code 0 for the same user, and the stored token has changed. Once
 * the stored token is replaced by an unknown value, a role report ends with the login dialog
 * shown, the logged-in flag cleared, an empty stored token and an onLogout call to the page.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.RoleInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.LoginDialog2;
import manager.UserManager;
import sdk.core.SdkFlags;

/**
 * An expired token is refreshed; an unknown one sends the player to login.
 */
public class SdkTokenTest extends GameTestBase {

    @Override
    protected long tokenLifetimeMillis() {
        // 1500 ms is shorter than the 2000 ms the test settles for after logging in, so the guest
        // token has outlived it by the bind-info call.
        return 1500;
    }

    @Test
    public void expiredTokenIsRefreshedAndUnknownTokenLogsOut() {
        loginAsGuest();
        String token = UserManager.getInstance().getUserToken();
        settle(2000);
        List<String> answers = new ArrayList<>();
        CavemanGameSdk.getInstance().cavemanGetBindUserInfo(activity,
                (code, info) -> answers.add(code + " " + info.getUserID()));
        await("bind info", () -> answers.size() == 1);
        assertEquals("0 " + UserManager.getInstance().getUserId(), answers.get(0));
        assertNotEquals(token, UserManager.getInstance().getUserToken());
        // refresh fails: session cleared, game told, login shown
        UserManager.getInstance().setUserToken("bogus");
        CavemanGameSdk.getInstance().cavemanReportRoleData(activity, new RoleInfo().setReportType(1));
        awaitDialog(LoginDialog2.class);
        assertFalse(SdkFlags.loggedIn);
        assertEquals("", UserManager.getInstance().getUserToken());
        assertNotNull(lastJs("onLogout"));
    }
}
