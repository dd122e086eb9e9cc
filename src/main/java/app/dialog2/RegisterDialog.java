/*
 * An email sign-up form that collects an email, a 4-character code, a password and a repeat of it,
 * checks them locally and hands them to LoginPresenter. Requesting a code and registering are
 * separate presenter calls. onCodeSent puts a 60-second countdown on the get-code button, and
 * onLoginSuccess closes the form. Two eye icons switch their password fields between shown and
 * hidden, and dismiss cancels any running countdown.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.dialog.PresenterDialog;
import app.sdk.LoginPresenter;
import util.CountdownButtonTimer;
import util.EmailValidator;
import util.ResourceUtil;
import view.LoginView;

public class RegisterDialog extends PresenterDialog<LoginPresenter> implements LoginView {

    private Button getCodeButton;
    private EditText emailInput;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private ImageView showPasswordIcon;
    private EditText verifyPasswordInput;
    private ImageView showVerifyPasswordIcon;
    /**
     * A new timer is made on each onCodeSent; dismiss cancels the current one.
     */
    private CountdownButtonTimer countDownTimer;

    public RegisterDialog(Context context) {
        super(context);
        applyWindowAnimation();
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    /**
     * 让用户输入邮箱和验证密码，完成注册。
     */
    @Override
    protected String getLayoutName() {
        return "caveman_layout_lime_register";
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        setTitleText(ResourceUtil.getString("caveman_sign_up"), true);
        getCodeButton = findTaggedView("btn_get_verify_code");
        bindClick(getCodeButton);
        bindClick(findTaggedView("caveman_login_button"));
        //输入内容
        emailInput = findViewByName("edt_email");
        verifyCodeInput = findViewByName("edt_verify_code");
        passwordInput = findViewByName("edt_pwd");
        showPasswordIcon = findTaggedView("iv_show_pwd");
        bindClick(showPasswordIcon);
        verifyPasswordInput = findViewByName("edt_verify_pwd");
        showVerifyPasswordIcon = findTaggedView("iv_show_verify_pwd");
        bindClick(showVerifyPasswordIcon);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    @Override
    protected void handleViewClick(View view) {
        super.handleViewClick(view);
        // The case labels must match the tags used in initLoadingDialog; other tags are ignored.
        switch (view.getTag().toString()) {
            case "btn_get_verify_code":
                requestVerifyCode();
                break;

            case "iv_show_pwd":
                togglePasswordVisibility();
                break;

            case "iv_show_verify_pwd":
                toggleVerifyPasswordVisibility();
                break;

            case "caveman_login_button":
                submitRegistration();
                break;
        }
    }

    /**
     * 验证用户输入的邮箱、验证密码等信息，并向服务器发起注册请求。
     */
    private void submitRegistration() {
        //验证输入
        String email = emailInput.getText().toString();
        // Checks run in a fixed order: email, code length, password length, then match. The first
        // failure shows a toast and returns, so only one message is shown at a time.
        if (!EmailValidator.isValid(email)) {
            showToastById("caveman_email_invalid");
            return;
        }

        String code = verifyCodeInput.getText().toString();
        // Only the length is checked, so any 4 characters pass, for example "12a4".
        if (code.length() != 4) {
            showToastById("caveman_captcha_invalid");
            return;
        }

        Editable password = passwordInput.getText();
        // The limits are inclusive: 5 characters is rejected, 6 and 16 pass, and 17 is rejected.
        // The same 6 and 16 fill the placeholders of the message.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            showToast(String.format(ResourceUtil.getString("caveman_pwd_invalid"), 6, 16));
            return;
        }

        // A plain, case-sensitive string comparison of the two fields.
        if (!passwordInput.getText().toString().equals(verifyPasswordInput.getText().toString())) {
            showToastById("caveman_pwd_not_match");
            return;
        }

        // The presenter takes email, password and code, in that order, which differs from the
        // order they appear on the form.
        getPresenter().registerWithEmail(emailInput.getText().toString(),passwordInput.getText().toString(),verifyCodeInput.getText().toString());
    }

    /**
     * 校验用户输入的邮箱，并请求发送验证码。
     */
    private void requestVerifyCode() {
        String email = emailInput.getText().toString();
        if (!EmailValidator.isValid(email)) {
            showToastById("caveman_email_invalid");
            return;
        }
        // Only the email is needed to ask for a code; the code itself is checked in
        // submitRegistration.
        getPresenter().sendRegisterCode(emailInput.getText().toString());
    }

    /**
     * 切换密码输入框的显示状态，允许用户查看或隐藏已输入的密码。
     */
    private void togglePasswordVisibility() {
        // The whole input type is compared with the bare visible variation, which is what the show
        // branch sets. Any other type, such as the class-plus-password type set on hide, counts as
        // hidden, so the first tap shows the text.
        if (passwordInput.getInputType() == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            showPasswordIcon.setImageResource(ResourceUtil.getDrawableId("caveman_svg_password_hide"));
            passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type can move the cursor, so it is put back after the last
            // character.
            passwordInput.setSelection(passwordInput.getText().length());
        } else {
            showPasswordIcon.setImageResource(ResourceUtil.getDrawableId("caveman_svg_password_show"));
            passwordInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }

    /**
     * 切换验证密码输入框的显示状态，允许用户查看或隐藏已输入的验证密码。
     */
    private void toggleVerifyPasswordVisibility() {
        if (verifyPasswordInput.getInputType() == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            showVerifyPasswordIcon.setImageResource(ResourceUtil.getDrawableId("caveman_svg_password_hide"));
            verifyPasswordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            verifyPasswordInput.setSelection(verifyPasswordInput.getText().length());
        } else {
            showVerifyPasswordIcon.setImageResource(ResourceUtil.getDrawableId("caveman_svg_password_show"));
            verifyPasswordInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            verifyPasswordInput.setSelection(verifyPasswordInput.getText().length());
        }
    }

    @Override
    public void onCodeSent() {
        // A 60000 ms timer with 1000 ms ticks gives 60 updates on the button, after which the
        // button shows the send text.
        countDownTimer = new CountdownButtonTimer(getCodeButton, 60000, 1000);
        countDownTimer.setFinishText(ResourceUtil.getString("caveman_send"));
        countDownTimer.startCountdown();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void dismiss() {
        // The timer is cancelled before the base dismiss so that it stops updating the button once
        // the form is closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    public void onLoginSuccess() {
        // A successful registration arrives as a login success, and the form only closes.
        dismiss();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }
}
