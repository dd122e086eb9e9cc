/*
 * Shows the email and password login form and sends valid credentials to a LoginPresenter, acting
 * as its LoginView. handleViewClick routes clicks on the tagged views to one of four actions:
 * login, opening registration, opening password recovery, or switching password visibility. The
 * presenter drives the loading dialog through showLoading and hideLoading. onLoginSuccess shows
 * the toolbar obtained from the ServiceLocator, then closes the dialog. The register and
 * forgot-password dialogs open on top without closing this one.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import annotations.ServiceLocator;
import app.dialog.PresenterDialog;
import app.sdk.LoginPresenter;
import manager.ToolbarManager;
import util.EmailValidator;
import util.ResourceUtil;
import view.LoginView;

public class LoginDialog extends PresenterDialog<LoginPresenter> implements LoginView {

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    public LoginDialog(Context context) {
        super(context);
        applyWindowAnimation();
    }

    /**
     * These strings must match the tags set in the layout, or the clicks never reach
     * handleViewClick.
     */
    private static final String KEY_LOGIN_BUTTON = "caveman_login_button";
    private static final String KEY_REGISTER_TEXT = "tv_register";
    private static final String KEY_FORGET_PWD_TEXT = "tv_forget_pwd";
    private static final String KEY_SHOW_PWD_BUTTON = "iv_show_pwd";
    private EditText emailField;
    private EditText passwordField;
    private ImageView showPasswordIcon;

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        setTitleText(ResourceUtil.getString("caveman_login"), true);
        bindClick(findTaggedView(KEY_FORGET_PWD_TEXT));
        bindClick(findTaggedView(KEY_SHOW_PWD_BUTTON));
        bindClick(findTaggedView(KEY_REGISTER_TEXT));
        bindClick(findTaggedView(KEY_LOGIN_BUTTON));

        // The field references are found once here and reused by submitLogin and
        // togglePasswordVisibility.
        emailField = findViewByName("edt_email");
        passwordField = findViewByName("edt_pwd");

        // The same name serves as the click tag above and as the view name here, so one view both
        // receives the click and shows the eye icon.
        showPasswordIcon = findViewByName("iv_show_pwd");
    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_lime_login";
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    @Override
    protected void handleViewClick(View view) {
        super.handleViewClick(view);
        // Tags outside the four keys fall through after the base handler has run.
        String tag = view.getTag().toString();
        switch (tag) {
            case KEY_LOGIN_BUTTON:
                submitLogin();
                break;
            case KEY_REGISTER_TEXT:
                showRegisterDialog();
                break;
            case KEY_SHOW_PWD_BUTTON:
                togglePasswordVisibility();
                break;
            case KEY_FORGET_PWD_TEXT:
                showForgetPasswordDialog();
                break;
        }
    }

    private void showForgetPasswordDialog() {
        new ForgetPasswordDialog(activity).show();
    }

    private void togglePasswordVisibility() {
        // Only the exact visible-password variation counts as shown, as in registration.
        if (passwordField.getInputType() == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            showPasswordIcon.setImageResource(ResourceUtil.getDrawableId("caveman_svg_password_hide"));
            passwordField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            // Puts the cursor after the last character after the switch, so typing continues at
            // the end.
            passwordField.setSelection(passwordField.getText().length());
        } else {
            showPasswordIcon.setImageResource(ResourceUtil.getDrawableId("caveman_svg_password_show"));
            passwordField.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordField.setSelection(passwordField.getText().length());
        }
    }

    private void showRegisterDialog() {
        new RegisterDialog(activity).show();
    }

    private void submitLogin() {
        // Email is checked first. A failure shows a toast and returns before the password is read.
        if (EmailValidator.isValid(emailField.getText().toString()) == false) {
            showToastById("caveman_email_invalid");
            return;
        }
        Editable pwdText = passwordField.getText();
        // The length must be 6 to 16 inclusive, so 5 or 17 characters are rejected while 6 and 16
        // pass. The toast fills both bounds into the format string, so that resource needs two
        // integer placeholders.
        if (TextUtils.isEmpty(pwdText) || pwdText.length() < 6 || pwdText.length() > 16) {
            showToast(String.format(ResourceUtil.getString("caveman_pwd_invalid"), 6, 16));
            return;
        }
        getPresenter().loginWithEmail(emailField.getText().toString(), passwordField.getText().toString());
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public void onLoginSuccess() {
        // The toolbar is shown before the dialog is dismissed.
        ServiceLocator.get(ToolbarManager.class).showToolbar();
        dismiss();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
