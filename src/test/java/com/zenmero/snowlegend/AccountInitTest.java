/*
 * Uses a plain activity the SDK has not been initialised with. Login there answers code 1 with its
 * error message and shows no dialog. Two inits each answer 0, and login then offers LoginDialog2.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.LoginUserInfo;
import com.dradavik.gamesdk.open.SdkLoginListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.LoginDialog2;
import util.ClickThrottle;

/**
 * Init and login before init: a game's own activity, where init has not run yet.
 */
public class AccountInitTest extends GameTestBase {

    @Test
    public void loginBeforeInitAnswersNoInitThenInitAnswersZeroAndLoginOffersDialog() {
        // Built separately, so no init has run for this activity, as the null getActivity check
        // confirms.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        CavemanGameSdk.getInstance().cavemanSetSdkLoginListener(new SdkLoginListener() {
            @Override
            public void onLogin(int code, LoginUserInfo userInfo) {
                got.add(code + " " + userInfo.getErrorMsg());
            }

            @Override
            public void onLogout(int code, String msg) {
                got.add("logout " + code);
            }
        });
        assertNull(CavemanGameSdk.getInstance().getActivity());
        CavemanGameSdk.getInstance().cavemanSdkLogin(host);
        // no notices load for the failed login, so no 401 turns into a logout and a new login
        settle(1500);
        // Exactly one event: neither a logout nor a second login followed the failed attempt.
        assertEquals(List.of("1 SDK 尚未初始化"), got);
        assertNull(dialog(LoginDialog2.class));

        List<Integer> inits = new ArrayList<>();
        CavemanGameSdk.getInstance().cavemanSdkInit(host, (code, info) -> inits.add(code));
        // A repeated init must also answer 0.
        CavemanGameSdk.getInstance().cavemanSdkInit(host, (code, info) -> inits.add(code));
        assertEquals(List.of(0, 0), inits);
        // Cleared so the second login is not held back by the throttle left from the first
        // attempt.
        ClickThrottle.clearThrottle("SDK_LOGIN");
        CavemanGameSdk.getInstance().cavemanSdkLogin(host);
        awaitDialog(LoginDialog2.class);
    }
}
