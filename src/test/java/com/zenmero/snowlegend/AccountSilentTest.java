/*
 * Signs in with Google through the login dialog, logs out, then calls silent login and expects the
 * listener to receive the same code and user id with no login dialog shown. The listener records
 * each onLogin as "code userId" and empties the list on logout, so a size of one after each step
 * means exactly one login since the last logout.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.LoginUserInfo;
import com.dradavik.gamesdk.open.SdkLoginListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.LoginDialog2;
import util.ClickThrottle;

/**
 * Silent login resumes the server's last account for this device.
 */
public class AccountSilentTest extends GameTestBase {

    @Test
    public void silentLoginSignsInLastAccountWithoutDialog() {
        launch();
        List<String> got = new ArrayList<>();
        CavemanGameSdk.getInstance().cavemanSetSdkLoginListener(new SdkLoginListener() {
            @Override
            public void onLogin(int code, LoginUserInfo userInfo) {
                got.add(code + " " + userInfo.getUserID());
            }

            @Override
            public void onLogout(int code, String msg) {
                // Emptying the list on logout lets the same size-one wait detect the silent login.
                got.clear();
            }
        });
        page("onClickLogin", "{}");
        click(awaitDialog(LoginDialog2.class), "google_sign_in_button");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-last"));
        await("google sign-in", () -> got.size() == 1);
        String google = got.get(0);

        CavemanGameSdk.getInstance().cavemanSdkLoginOut();
        ClickThrottle.clearThrottle("SDK_LOGIN");
        CavemanGameSdk.getInstance().cavemanSdkSilentLogin(activity);
        await("silent sign-in", () -> got.size() == 1);
        // The same code and id show that silent login resumed the Google account, not a new one.
        assertEquals(google, got.get(0));
        // No login dialog may be left showing after a silent login.
        assertNull(dialog(LoginDialog2.class));
    }
}
