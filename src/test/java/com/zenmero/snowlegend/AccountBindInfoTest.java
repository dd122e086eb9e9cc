/*
 * Logs in as a guest and binds Google through a faked sign-in result, then asks for bind info
 * three times. Online, the answer is fetched. Offline for the same session, the same answer comes
 * back at once. Offline after logging out and in again as a guest, the call fails with code 1 and
 * no info.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.CavemanGameSdkProxy;
import com.dradavik.gamesdk.open.BindUserInfo;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.LoginDialog2;
import manager.UserManager;
import util.ClickThrottle;

/**
 * Bind info fetched from the server, then cached; a failed fetch answers 1.
 */
public class AccountBindInfoTest extends GameTestBase {

    @Test
    public void bindInfoIsFetchedThenCachedAndFailedFetchAnswersOne() {
        CavemanGameSdkProxy sdk = CavemanGameSdk.getInstance();
        loginAsGuest();
        sdk.cavemanBindGoogle(activity);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the sign-in activity the bind started with RESULT_OK and an id token extra.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-info"));
        awaitToast("google绑定成功");

        List<String> got = new ArrayList<>();
        // Folds each answer into one string, "code userId google facebook", or just the code when
        // info is null, so a single assertEquals checks all fields.
        SdkCallbackListener<BindUserInfo> callback = (code, info) -> got.add(code + (info == null ? ""
                : " " + info.getUserID() + " " + info.isGoogleBind() + " " + info.isFacebookBind()));
        sdk.cavemanGetBindUserInfo(activity, callback);
        await("fetched", () -> got.size() == 1);
        // Code 0 with Google bound and Facebook not, matching the one bind above.
        assertEquals("0 " + UserManager.getInstance().getUserId() + " true false", got.get(0));

        // offline from here: the cache still answers, a fetch fails
        shadowOf(activity.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Asserted with no await, so the cached answer must arrive synchronously.
        sdk.cavemanGetBindUserInfo(activity, callback);
        assertEquals(got.get(0), got.get(1));
        // Logging out and signing in again gives a new session, for which the cache does not
        // answer.
        sdk.cavemanSdkLoginOut();
        ClickThrottle.clearThrottle("SDK_LOGIN");
        page("onClickLogin", "{}");
        click(awaitDialog(LoginDialog2.class), "guest_login");
        sdk.cavemanGetBindUserInfo(activity, callback);
        await("failed", () -> got.size() == 3);
        // Code 1 and null info, since the fetch runs offline.
        assertEquals("1", got.get(2));
    }
}
