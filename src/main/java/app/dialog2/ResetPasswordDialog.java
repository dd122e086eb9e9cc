/*
 * Final step of a password reset: it takes an email and passphrase from the caller, asks for the
 * new password twice, and passes all three to ForgotPasswordPresenter.resetPassword. The confirm
 * button checks the password's length and that both fields match before calling the presenter.
 * Each eye icon switches its field between shown and hidden text. onPasswordReset shows a hint and
 * closes the dialog, while the other two PassphraseView callbacks are empty.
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

import app.dialog.PresenterDialog;
import app.sdk.ForgotPasswordPresenter;
import com.dradavik.gamesdk.pojo.CavemanGamePassphrasePojo;
import util.ResourceUtil;
import view.PassphraseView;

public class ResetPasswordDialog extends PresenterDialog<ForgotPasswordPresenter> implements PassphraseView {

    private EditText passwordInput;
    private ImageView showPasswordIcon;
    private EditText verifyPasswordInput;
    private ImageView showVerifyPasswordIcon;
    /**
     * Both email and passphrase stay null when the one-argument constructor is used, and are still
     * sent to the presenter.
     */
    private String email;
    private String passphrase;

    public ResetPasswordDialog(Context context) {
        super(context);
    }

    /**
     * The email and the passphrase from the verify step are passed to the presenter unchanged,
     * ahead of the typed password.
     */
    public ResetPasswordDialog(Context context,String email,String passphrase) {
        this(context);
        this.email = email;
        this.passphrase = passphrase;
    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_reset_pwd";
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        setTitleText(ResourceUtil.getString("caveman_forget_password"), true);
        // Only the confirm button and the two eye icons get clicks; the text fields are read when
        // confirm is tapped.
        bindClick(findTaggedView("btn_confirm"));
        //输入内容
        passwordInput = findViewByName("edt_pwd");
        showPasswordIcon = findTaggedView("iv_show_pwd");
        bindClick(showPasswordIcon);
        verifyPasswordInput = findViewByName("edt_verify_pwd");
        showVerifyPasswordIcon = findTaggedView("iv_show_verify_pwd");
        bindClick(showVerifyPasswordIcon);
    }

    @Override
    protected ForgotPasswordPresenter createPresenter() {
        return new ForgotPasswordPresenter();
    }

    @Override
    protected void handleViewClick(View view) {
        super.handleViewClick(view);
        // Case labels match the tags bound in initLoadingDialog; other tags do nothing.
        switch (view.getTag().toString()) {
            case "iv_show_pwd":
                togglePasswordVisibility();
                break;

            case "iv_show_verify_pwd":
                toggleVerifyPasswordVisibility();
                break;

            case "btn_confirm":
                submitNewPassword();
                break;
        }
    }

    private void submitNewPassword() {
        Editable password = passwordInput.getText();
        // The limits are inclusive: 6 and 16 characters pass, while 5 or 17 show the message, with
        // 6 and 16 filling its placeholders.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            showToast(String.format(ResourceUtil.getString("caveman_pwd_invalid"), 6, 16));
            return;
        }

        // The repeat must match exactly, case included, or the reset is not sent.
        if (!passwordInput.getText().toString().equals(verifyPasswordInput.getText().toString())) {
            showToastById("caveman_pwd_not_match");
            return;
        }

        getPresenter().resetPassword(email,passphrase,passwordInput.getText().toString());
    }

    private void togglePasswordVisibility() {
        // The whole input type is compared with the bare visible variation that the show branch
        // sets, so any other type counts as hidden and the next tap shows the text.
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
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onPasswordReset() {
        // The hint is shown first, since the dialog closes right after.
        showToastById("caveman_reset_pwd_hint");
        dismiss();
    }

    @Override
    public void showPassphrase(CavemanGamePassphrasePojo passphrasePojo) {

    }

    @Override
    public void onRequestSent() {

    }
}
