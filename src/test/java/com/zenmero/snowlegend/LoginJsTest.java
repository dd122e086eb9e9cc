/*
 * Logs in as a guest and checks that the page's last onUserInfo call carries type 1, a uid
 * starting with 1, and a session.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * JS onClickLogin -> SDK login -> JS onUserInfo.
 */
public class LoginJsTest extends GameTestBase {

    @Test
    public void guestLoginReachesPageAsUserInfo() {
        loginAsGuest();
        String info = lastJs("onUserInfo");
        assertTrue(info, info.contains("\"type\":1"));
        assertTrue(info, info.contains("\"uid\":\"1"));
        assertTrue(info, info.contains("\"session\""));
    }
}
