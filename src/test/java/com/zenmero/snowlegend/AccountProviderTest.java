/*
 * Drives the login dialog's Google and Facebook buttons, then answers the provider screen the app
 * started for a result with a token, a cancel or an error extra, and checks what reaches the page
 * or the toast. Each attempt starts from openLogin, which logs out, empties the engine's recorded
 * calls and the toast record, and clears the login throttle key, so lastJs and toast only see the
 * newest attempt.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.dialog2.LoginDialog2;
import util.ClickThrottle;

/**
 * Google and Facebook sign-in through their screens' results.
 */
public class AccountProviderTest extends GameTestBase {

    @Test
    public void googleAndFacebookTokensSignIn() {
        launch();
        click(openLogin(), "google_sign_in_button");
        answer(Activity.RESULT_OK, GoogleSignIn.EXTRA_ID_TOKEN, "google-token");
        // openLogin emptied the recorded calls, so lastJs stays null until this sign-in has
        // answered and cannot match an earlier user.
        await("google user", () -> lastJs("onUserInfo") != null);
        String google = lastJs("onUserInfo");
        click(openLogin(), "facebook_login");
        answer(Activity.RESULT_OK, LoginManager.EXTRA_TOKEN, "facebook-token");
        await("facebook user", () -> lastJs("onUserInfo") != null);
        // A different token must give a different user payload, so the Facebook login really
        // replaced the Google one.
        assertNotEquals(google, lastJs("onUserInfo"));
    }

    @Test
    public void cancelAndErrorsShowTheirText() {
        launch();
        LoginDialog2 login = openLogin();
        click(login, "google_sign_in_button");
        // Only the result code matters for a cancel, so the extra is a dummy name with a null
        // value.
        answer(Activity.RESULT_CANCELED, "none", null);
        assertEquals("用户取消了操作", toast());
        click(login, "facebook_login");
        answer(Activity.RESULT_CANCELED, "none", null);
        // The same dialog stays open after a cancel, and the toast record was reset only once, so
        // two toasts means one per cancel.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("用户取消了操作", toast());
        click(login, "facebook_login");
        // A RESULT_OK that carries an error extra toasts the error text itself instead of signing
        // in.
        answer(Activity.RESULT_OK, LoginManager.EXTRA_ERROR, "facebook is down");
        assertEquals("facebook is down", toast());
    }

    private LoginDialog2 openLogin() {
        CavemanGameSdk.getInstance().cavemanSdkLoginOut();
        engine().calls.clear();
        ShadowToast.reset();
        // Without this, a second login open soon after the first could be taken as a rapid repeat
        // and ignored.
        ClickThrottle.clearThrottle("SDK_LOGIN");
        page("onClickLogin", "{}");
        return awaitDialog(LoginDialog2.class);
    }

    /**
     * The provider's screen answers the activity it was started for.
     */
    private void answer(int result, String extra, String value) {
        // Answers the exact intent the app started, so the result reaches the request that asked
        // for it.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, result, new Intent().putExtra(extra, value));
        settle(300);
    }
}
