/*
 * Walks the user center from a logged-out refusal through guest login, Google binding, help
 * feedback and, via the toolbar's menu, a switch to a Facebook account. The center's text views
 * are read by resource id name, and an empty string comes back when the shown page lacks the view,
 * so the waits just keep polling until that page is up. Provider screens are answered as in the
 * other account tests, with RESULT_OK and a token extra on the intent the app started for a
 * result.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;

import app.dialog2.CommAlertDialog;
import app.dialog2.LoginDialog2;
import app.dialog2.UserCenterDialog;
import manager.UserManager;
import util.ClickThrottle;
import util.ResourceUtil;

/**
 * The user center, from the SDK call and from the toolbar's menu.
 */
public class AccountUserCenterTest extends GameTestBase {

    @Test
    public void userCenterShowsAccountBindsHelpsAndSwitches() {
        launch();
        CavemanGameSdk.getInstance().cavemanOpenUserCenter(activity);
        // With no one logged in, opening the center only toasts and shows no dialog.
        assertEquals("请先登录", toast());
        page("onClickLogin", "{}");
        click(awaitDialog(LoginDialog2.class), "guest_login");
        await("guest", () -> lastJs("onUserInfo") != null);
        // The center shows the user id with an "ID:" prefix; this is the expected text.
        String guestId = "ID:" + UserManager.getInstance().getUserId();
        // Lets this open run even though the earlier open came only moments before.
        ClickThrottle.clearThrottle("USER_CENTER");
        CavemanGameSdk.getInstance().cavemanOpenUserCenter(activity);
        UserCenterDialog center = awaitDialog(UserCenterDialog.class);
        await("guest view", () -> guestId.equals(text(center, "tv_user_id")));

        click(center, "btn_bind_account");
        // The Google label reads one way before binding and the other after, so the label shows
        // the bind state.
        assertEquals("绑定", text(center, "tv_bind_google"));
        click(center, "google_bind");
        answer(GoogleSignIn.EXTRA_ID_TOKEN, "google-center");
        awaitToast("google绑定成功");
        assertEquals("已绑定", text(center, "tv_bind_google"));

        click(center, "user_center_help");
        type(center, "edt_email", "snow@player.com");
        type(center, "edt_feedback", "help me");
        click(center, "btn_submit");
        awaitToast("反馈提交成功");

        // the toolbar's menu opens the user center too; switch account from there
        activity.findViewById(ResourceUtil.getViewId("tg_toolbar_layout")).performClick();
        // Gives the toolbar's menu time to open before its user center button is clicked.
        settle(300);
        activity.findViewById(ResourceUtil.getViewId("tg_usercenter_btn")).performClick();
        UserCenterDialog again = awaitDialog(UserCenterDialog.class);
        await("guest view", () -> guestId.equals(text(again, "tv_user_id")));
        click(again, "btn_login_out");
        // Confirming the switch leads to the login dialog, so the login throttle is cleared before
        // it.
        ClickThrottle.clearThrottle("SDK_LOGIN");
        click(awaitDialog(CommAlertDialog.class), "btn_confirm");
        click(awaitDialog(LoginDialog2.class), "facebook_login");
        answer(LoginManager.EXTRA_TOKEN, "facebook-center");
        // The stored user id moving off the guest's shows the Facebook login finished.
        await("facebook user", () -> !guestId.equals("ID:" + UserManager.getInstance().getUserId()));
        ClickThrottle.clearThrottle("USER_CENTER");
        CavemanGameSdk.getInstance().cavemanOpenUserCenter(activity);
        UserCenterDialog account = awaitDialog(UserCenterDialog.class);
        // The Facebook account's user name is expected to start with "facebook".
        await("account view", () -> text(account, "tv_user_name").startsWith("facebook"));
    }

    private String text(UserCenterDialog dialog, String idName) {
        TextView view = dialog.findViewById(ResourceUtil.getViewId(idName));
        // An empty string, not null, keeps equals and startsWith in the waits from throwing while
        // the page is still changing.
        return view == null ? "" : view.getText().toString();
    }

    private void answer(String extra, String token) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(extra, token));
        settle(300);
    }
}
