/*
 * Runs a whole email-account cycle against SdkServerStub, reading each verification code from the
 * stub with lastCode. It registers with "first1", logs out, verifies a forgot-password code, and
 * resets to "second2". The old password is then rejected and the new one signs in.
 * openAccountDialog reaches each dialog through the login page and the email login dialog.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.dradavik.gamesdk.CavemanGameSdk;

import org.junit.Test;

import app.dialog2.ForgetPasswordDialog;
import app.dialog2.LoginDialog;
import app.dialog2.LoginDialog2;
import app.dialog2.RegisterDialog;
import app.dialog2.ResetPasswordDialog;
import stubserver.SdkServerStub;
import util.ClickThrottle;
import util.ResourceUtil;

/**
 * Email accounts: register, forget the password, reset it, sign in with the new one.
 */
public class AccountEmailTest extends GameTestBase {
    /**
     * One address throughout, so lastCode returns the codes sent to it.
     */
    private static final String EMAIL = "snow@player.com";

    @Test
    public void registerResetForgottenPasswordAndSignInWithTheNewOne() {
        launch();
        RegisterDialog register = openAccountDialog("tv_register", RegisterDialog.class);
        type(register, "edt_email", EMAIL);
        click(register, "btn_get_verify_code");
        TextView send = register.findViewById(ResourceUtil.getViewId("btn_get_verify_code"));
        // Either "60 s" or "59 s" is accepted, since a second may pass before the check runs. The
        // button must also be disabled.
        await("countdown", () -> !send.isEnabled() && send.getText().toString().matches("(60|59) s"));
        type(register, "edt_verify_code", SdkServerStub.get().lastCode(EMAIL));
        type(register, "edt_pwd", "first1");
        type(register, "edt_verify_pwd", "first1");
        click(register, "caveman_login_button");
        awaitToast("注册成功");
        await("signed up", () -> lastJs("onUserInfo") != null);

        CavemanGameSdk.getInstance().cavemanSdkLoginOut();
        ForgetPasswordDialog forget = openAccountDialog("tv_forget_pwd", ForgetPasswordDialog.class);
        type(forget, "edt_email", EMAIL);
        click(forget, "btn_get_verify_code");
        await("code sent", () -> !forget.findViewById(ResourceUtil.getViewId("btn_get_verify_code")).isEnabled());
        type(forget, "edt_verify_code", SdkServerStub.get().lastCode(EMAIL));
        click(forget, "btn_next");
        ResetPasswordDialog reset = awaitDialog(ResetPasswordDialog.class);
        // Moving to the reset dialog must close the forgot-password dialog.
        assertFalse(forget.isShowing());
        type(reset, "edt_pwd", "second2");
        type(reset, "edt_verify_pwd", "second2");
        click(reset, "btn_confirm");
        awaitToast("密码已重置，请重新登录");

        // Taken without awaiting, since the reset is expected to leave the login dialog showing.
        LoginDialog login = dialog(LoginDialog.class);
        type(login, "edt_email", EMAIL);
        type(login, "edt_pwd", "first1");
        click(login, "caveman_login_button");
        awaitToast("邮箱或密码错误 (wrong email or password)");
        // Cleared so the awaited onUserInfo can only come from the "second2" login, not from
        // registration.
        engine().calls.clear();
        type(login, "edt_pwd", "second2");
        click(login, "caveman_login_button");
        await("signed in", () -> lastJs("onUserInfo") != null);
    }

    /**
     * Clears the login throttle so repeated page clicks go through. It then follows login page,
     * "lime_login", and the given link on LoginDialog, and awaits the dialog of the given type.
     */
    private <D extends Dialog> D openAccountDialog(String link, Class<D> type) {
        ClickThrottle.clearThrottle("SDK_LOGIN");
        page("onClickLogin", "{}");
        click(awaitDialog(LoginDialog2.class), "lime_login");
        click(awaitDialog(LoginDialog.class), link);
        return awaitDialog(type);
    }
}
