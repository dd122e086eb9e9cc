/*
 * Types bad and then good values into the login, register, forgot-password, reset-password and
 * feedback dialogs, expecting each bad input to raise exactly one specific toast. rejects resets
 * the toast record, clicks, waits and requires a single toast, so a request that slipped through
 * to the server would show up as a second toast. The order of the cases also pins the order of the
 * checks: email before code, code before password length, length before the match. Only the login
 * case is pushed past every check, to the server's wrong-password answer.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.dradavik.gamesdk.CavemanGameSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.dialog2.FeedbackDialog;
import app.dialog2.ForgetPasswordDialog;
import app.dialog2.LoginDialog;
import app.dialog2.LoginDialog2;
import app.dialog2.RegisterDialog;
import app.dialog2.ResetPasswordDialog;
import util.ClickThrottle;

/**
 * The input checks of the account dialogs: each failed check toasts and sends nothing (a request
 * would end in the server's own toast).
 */
public class AccountRulesTest extends GameTestBase {
    /**
     * Passes every dialog's email check; used once the bad-email cases are done.
     */
    private static final String EMAIL = "rules@player.com";
    private static final String BAD_EMAIL = "请输入正确的邮箱地址";
    private static final String BAD_CODE = "请输入 4 位验证码";
    private static final String BAD_PASSWORD = "密码长度须为 6 到 16 位";
    private static final String NOT_MATCHING = "两次输入的密码不一致";

    @Test
    public void loginChecksEmailAndPasswordLength() {
        LoginDialog login = openLogin();
        // The password here is a valid six characters, so the toast can only come from the email
        // check.
        type(login, "edt_email", "rules@player");
        type(login, "edt_pwd", "123456");
        rejects(login, "caveman_login_button", BAD_EMAIL);
        type(login, "edt_email", EMAIL);
        // Five and seventeen characters both fail and sixteen passes, which pins the bounds named
        // in BAD_PASSWORD.
        type(login, "edt_pwd", "12345");
        rejects(login, "caveman_login_button", BAD_PASSWORD);
        type(login, "edt_pwd", "12345678901234567");
        rejects(login, "caveman_login_button", BAD_PASSWORD);
        type(login, "edt_pwd", "1234567890123456");
        click(login, "caveman_login_button");
        // Every local check now passes, so the server is reached; its reply arrives later, hence
        // awaitToast instead of toast().
        awaitToast("邮箱或密码错误 (wrong email or password)");
    }

    @Test
    public void registerChecksEmailCodePasswordAndMatch() {
        openLogin();
        click(dialog(LoginDialog.class), "tv_register");
        RegisterDialog register = awaitDialog(RegisterDialog.class);
        type(register, "edt_email", "rules.player.com");
        // Asking for a code checks the email before anything is sent.
        rejects(register, "btn_get_verify_code", BAD_EMAIL);
        type(register, "edt_verify_code", "1234");
        type(register, "edt_pwd", "123456");
        type(register, "edt_verify_pwd", "123456");
        // Code, password and confirmation are all valid here, so the email check must run first on
        // submit too.
        rejects(register, "caveman_login_button", BAD_EMAIL);
        type(register, "edt_email", EMAIL);
        type(register, "edt_verify_code", "12345");
        // Five digits fail the code check even though the email is now valid.
        rejects(register, "caveman_login_button", BAD_CODE);
        type(register, "edt_verify_code", "1234");
        type(register, "edt_pwd", "12345");
        type(register, "edt_verify_pwd", "12345");
        // Both fields match at five characters, so the length check fires before the match check.
        rejects(register, "caveman_login_button", BAD_PASSWORD);
        type(register, "edt_pwd", "123456");
        type(register, "edt_verify_pwd", "123457");
        // Valid lengths that differ by one character reach the match check.
        rejects(register, "caveman_login_button", NOT_MATCHING);
    }

    @Test
    public void resetChecksEmailCodePasswordAndMatch() {
        openLogin();
        click(dialog(LoginDialog.class), "tv_forget_pwd");
        ForgetPasswordDialog forget = awaitDialog(ForgetPasswordDialog.class);
        type(forget, "edt_email", "rules@");
        rejects(forget, "btn_get_verify_code", BAD_EMAIL);
        type(forget, "edt_verify_code", "1234");
        // The next button checks the email before the code.
        rejects(forget, "btn_next", BAD_EMAIL);
        type(forget, "edt_email", EMAIL);
        type(forget, "edt_verify_code", "123");
        rejects(forget, "btn_next", BAD_CODE);
        // the reset dialog the verified code leads to
        ResetPasswordDialog reset = new ResetPasswordDialog(activity, EMAIL, "passphrase");
        reset.show();
        type(reset, "edt_pwd", "12345678901234567");
        type(reset, "edt_verify_pwd", "12345678901234567");
        // Seventeen characters in both fields fail on length, not on matching.
        rejects(reset, "btn_confirm", BAD_PASSWORD);
        type(reset, "edt_pwd", "1234567890123456");
        type(reset, "edt_verify_pwd", "123456789012345");
        // Sixteen and fifteen characters are both valid lengths, so only the mismatch is left to
        // report.
        rejects(reset, "btn_confirm", NOT_MATCHING);
    }

    @Test
    public void feedbackChecksEmailAndText() {
        openLogin();
        click(dialog(LoginDialog2.class), "guest_login");
        // LoginDialog2 closing is the sign that the guest login finished, which feedback needs.
        await("guest", () -> dialog(LoginDialog2.class) == null);
        CavemanGameSdk.getInstance().cavemanOpenFeedBack(activity);
        FeedbackDialog feedback = awaitDialog(FeedbackDialog.class);
        type(feedback, "edt_email", "rules");
        type(feedback, "edt_feedback", "text");
        rejects(feedback, "btn_submit", BAD_EMAIL);
        type(feedback, "edt_email", EMAIL);
        // An empty text fails even with a valid email.
        type(feedback, "edt_feedback", "");
        rejects(feedback, "btn_submit", "请输入反馈内容");
    }

    private LoginDialog openLogin() {
        launch();
        // Logging out after launch lets onClickLogin open the dialog again.
        CavemanGameSdk.getInstance().cavemanSdkLoginOut();
        ClickThrottle.clearThrottle("SDK_LOGIN");
        page("onClickLogin", "{}");
        click(awaitDialog(LoginDialog2.class), "lime_login");
        return awaitDialog(LoginDialog.class);
    }

    /**
     * The check's toast shows and no server answer replaces it.
     */
    private void rejects(Dialog dialog, String button, String text) {
        // Resetting first makes the count of one below refer to this click only.
        ShadowToast.reset();
        click(dialog, button);
        // Longer than the usual settle, so a request sent by mistake has time to answer and add a
        // second toast.
        settle(700);
        assertEquals(text, toast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
