/*
 * First signs in with the Google token "google-taken", so that account already exists, then
 * switches to a guest. As the guest it binds the same token, which fails, then a fresh Google
 * token, then Facebook. The codes must arrive as exactly 40, 41, 42, with no extra events. answer
 * fakes each provider's activity result.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.CavemanGameSdkProxy;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.LoginDialog2;
import util.ClickThrottle;

/**
 * Binding Google and Facebook, with no bind info ever fetched by the game.
 */
public class AccountBindTest extends GameTestBase {

    @Test
    public void bindsReachListenerAndTokenOfAnotherAccountFails() {
        CavemanGameSdkProxy sdk = CavemanGameSdk.getInstance();
        launch();
        page("onClickLogin", "{}");
        click(awaitDialog(LoginDialog2.class), "google_sign_in_button");
        answer(GoogleSignIn.EXTRA_ID_TOKEN, "google-taken");
        await("google account", () -> lastJs("onUserInfo") != null);
        ClickThrottle.clearThrottle("SDK_LOGIN");
        sdk.cavemanSdkSwitchLogin(activity);
        // Clears recorded page calls, so the next lastJs("onUserInfo") comes from the guest login
        // and not the earlier Google one.
        engine().calls.clear();
        click(awaitDialog(LoginDialog2.class), "guest_login");
        await("guest", () -> lastJs("onUserInfo") != null);

        List<Integer> codes = new ArrayList<>();
        sdk.cavemanSetAccountBindListener((code, message) -> codes.add(code));
        sdk.cavemanBindGoogle(activity);
        answer(GoogleSignIn.EXTRA_ID_TOKEN, "google-taken");
        // 40 follows the token already held by the other account, together with the toast awaited
        // next.
        await("bind failed", () -> codes.contains(40));
        awaitToast("该账号已绑定其他用户 (already bound to another account)");
        // Clears the bind throttle so the next bind starts without it. The Facebook bind repeats
        // this.
        ClickThrottle.clearThrottle("BIND_ACCOUNT");
        sdk.cavemanBindGoogle(activity);
        answer(GoogleSignIn.EXTRA_ID_TOKEN, "google-mine");
        await("google bound", () -> codes.contains(41));
        ClickThrottle.clearThrottle("BIND_ACCOUNT");
        sdk.cavemanBindFacebook(activity);
        answer(LoginManager.EXTRA_TOKEN, "facebook-mine");
        await("facebook bound", () -> codes.contains(42));
        assertEquals(List.of(40, 41, 42), codes);
    }

    /**
     * Takes the next activity started for a result, answers it RESULT_OK with the token under the
     * given extra, then lets the app settle.
     */
    private void answer(String extra, String token) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(extra, token));
        settle(300);
    }
}
