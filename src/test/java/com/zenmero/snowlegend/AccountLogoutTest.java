/*
 * Signs in with a Facebook token, reports START_GAME for role r1 and lets time pass. It then
 * switches account. The page must get onLogout with an empty argument, and the Facebook access
 * token must be cleared. The view with id 4471 must be gone, and the stored start-game time must
 * become -1. Login is then offered again.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.RoleInfo;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Test;

import app.dialog2.LoginDialog2;
import util.PreferenceStore;

/**
 * Switching account logs out (play time, session, provider, toolbar, listener) and
 * logs in again.
 */
public class AccountLogoutTest extends GameTestBase {

    @Test
    public void switchLoginLogsOutEverywhereThenOffersLogin() {
        launch();
        page("onClickLogin", "{}");
        click(awaitDialog(LoginDialog2.class), "facebook_login");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "facebook-out"));
        await("signed in", () -> lastJs("onUserInfo") != null);
        View toolbar = activity.findViewById(4471);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        CavemanGameSdk.getInstance().cavemanReportRoleData(activity,
                new RoleInfo().setReportType(RoleInfo.START_GAME).setServerID("s1").setRoleId("r1"));
        // Lets play time accrue after START_GAME before the switch.
        settle(6000);

        CavemanGameSdk.getInstance().cavemanSdkSwitchLogin(activity);
        // An empty string means the page's onLogout was called with an empty argument, not that it
        // was missing.
        assertEquals("", lastJs("onLogout"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(View.GONE, toolbar.getVisibility());
        // Play time is reported asynchronously, so the test awaits the stored start time turning
        // to -1.
        await("play time reported",
                () -> PreferenceStore.getInstance().getLong("SP_ROLE_START_GAME_TIME", 0) == -1);
        // the stored session is gone, so login asks again
        awaitDialog(LoginDialog2.class);
    }
}
