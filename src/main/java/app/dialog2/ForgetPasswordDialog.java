/*
 * Runs the first half of a password reset, acting as the PassphraseView of a
 * ForgotPasswordPresenter. The user enters an email, asks for a verification code, then submits
 * email and code to the presenter. onRequestSent starts a 60-second countdown on the send button.
 * showPassphrase opens a ResetPasswordDialog with the email and the returned passphrase, then
 * closes this one. The countdown timer field is shared with dismiss, which cancels it when the
 * dialog closes.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradavik.gamesdk.pojo.CavemanGamePassphrasePojo;

import app.dialog.PresenterDialog;
import app.sdk.ForgotPasswordPresenter;
import util.CountdownButtonTimer;
import util.EmailValidator;
import util.ResourceUtil;
import view.PassphraseView;

public class ForgetPasswordDialog extends PresenterDialog<ForgotPasswordPresenter> implements PassphraseView {

    private EditText emailField;
    private EditText verifyCodeField;
    private Button sendButton;

    public ForgetPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected ForgotPasswordPresenter createPresenter() {
        return new ForgotPasswordPresenter();
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        setTitleText(ResourceUtil.getString("caveman_forget_password"), true);

        // The send button is kept in a field because the countdown started later in onRequestSent
        // needs it. The input fields are cached here for the click handlers.
        sendButton = findTaggedView("btn_get_verify_code");
        bindClick(sendButton);
        bindClick(findTaggedView("btn_next"));
        emailField = findViewByName("edt_email");
        verifyCodeField = findViewByName("edt_verify_code");
    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_forget_pwd";
    }

    @Override
    protected void handleViewClick(View view) {
        super.handleViewClick(view);
        // btn_next submits the reset and btn_get_verify_code requests a code. Any other tag does
        // nothing after the base handler has run.
        String tag = view.getTag().toString();
        switch (tag) {
            case "btn_next":
                submitReset();
                break;
            case "btn_get_verify_code":
                requestVerifyCode();
                break;
        }
    }

    private void requestVerifyCode() {
        // Only the email is checked before a code request. An invalid one shows a toast and sends
        // nothing.
        if (EmailValidator.isValid(emailField.getText().toString()) == false) {
            showToastById("caveman_email_invalid");
            return;
        }
        getPresenter().sendCode(emailField.getText().toString());
    }

    private void submitReset() {
        if (EmailValidator.isValid(emailField.getText().toString()) == false) {
            showToastById("caveman_email_invalid");
            return;
        }
        // The code must be exactly 4 characters. Its content is not checked here, so "ab12" passes
        // and "12345" is rejected.
        if (verifyCodeField.getText().length() != 4) {
            showToastById("caveman_captcha_invalid");
            return;
        }
        getPresenter().verifyCode(emailField.getText().toString(), verifyCodeField.getText().toString());
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    private CountdownButtonTimer countDownTimer;

    @Override
    public void onRequestSent() {
        // 60000 ms in total with a 1000 ms interval. startCountdown disables the button while the
        // seconds count down, and the finish text is set back when it ends.
        countDownTimer = new CountdownButtonTimer(sendButton, 60000, 1000);
        countDownTimer.setFinishText(ResourceUtil.getString("caveman_send"));
        countDownTimer.startCountdown();
    }

    @Override
    public void onPasswordReset() {

    }

    @Override
    public void showPassphrase(CavemanGamePassphrasePojo response) {
        // The email is read from the field at this moment, so any edit after requesting the code
        // changes what is passed on. The reset dialog is shown before this one is dismissed.
        new ResetPasswordDialog(activity, emailField.getText().toString(), response.getPassphrase()).show();
        dismiss();
    }

    @Override
    public void dismiss() {
        // countDownTimer stays null until a code request has succeeded, hence the check before
        // cancelling.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }
}
