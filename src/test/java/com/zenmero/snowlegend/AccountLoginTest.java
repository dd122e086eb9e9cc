/*
 * After a guest login and logout, a second guest login must give the same onUserInfo payload as
 * the first. Once signed in, a page login click must sign in at once with that payload. It shows
 * no login dialog, makes the view with id 4471 visible again and shows two more notification
 * dialogs.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.dradavik.gamesdk.CavemanGameSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.LoginDialog2;
import app.dialog2.NotificationDialog;
import util.ClickThrottle;

/**
 * Login with the cached guest and the stored session.
 */
public class AccountLoginTest extends GameTestBase {

    @Test
    public void cachedGuestIsReusedAndStoredSessionSignsInAtOnce() {
        loginAsGuest();
        String first = lastJs("onUserInfo");
        CavemanGameSdk.getInstance().cavemanSdkLoginOut();
        ClickThrottle.clearThrottle("SDK_LOGIN");
        page("onClickLogin", "{}");
        engine().calls.clear();
        click(awaitDialog(LoginDialog2.class), "guest_login");
        // same user and the same session: the cache answered, not the server
        assertEquals(first, lastJs("onUserInfo"));

        // Hidden first, so the test can tell that the direct sign-in makes it visible again.
        View toolbar = activity.findViewById(4471);
        toolbar.setVisibility(View.GONE);
        // Counts notices so far, so the await below can check that exactly two more appear.
        long notices = notices();
        engine().calls.clear();
        ClickThrottle.clearThrottle("SDK_LOGIN");
        page("onClickLogin", "{}");
        assertEquals(first, lastJs("onUserInfo"));
        assertNull(dialog(LoginDialog2.class));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        await("notices", () -> notices() == notices + 2);
    }

    /**
     * Counts the NotificationDialog instances among all dialogs shown during the test.
     */
    private long notices() {
        return ShadowDialog.getShownDialogs().stream().filter(NotificationDialog.class::isInstance).count();
    }
}
