/*
 * Shows the login choice dialog and routes each tapped option either to LoginPresenter or to a
 * separate account dialog. initLoadingDialog binds four tagged views, and handleViewClick
 * dispatches on the tapped view's tag string. The presenter reports back through the LoginView
 * callbacks. In onLoginSuccess the toolbar is revealed through ServiceLocator and the dialog
 * closes, which is the only place this class closes it.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import annotations.ServiceLocator;
import app.dialog.PresenterDialog;
import app.sdk.LoginPresenter;
import manager.ToolbarManager;
import view.LoginView;

public class LoginDialog2 extends PresenterDialog<LoginPresenter> implements LoginView {

    public LoginDialog2(Context context) {
        super(context);
        // Clearing the dim flag leaves the screen behind the dialog undarkened; any exception from
        // the window is printed and construction carries on.
        try{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    /**
     * This dialog never requests a code, so the callback is left empty.
     */
    @Override
    public void onCodeSent() {

    }

    /**
     * 提供多种登录方式选择，包括Google、Facebook、游客登录和普通账号登录。
     */
    @Override
    public String getLayoutName() {
        return "caveman_layout_main_login";
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        bindClick(findTaggedView("google_sign_in_button"));
        bindClick(findTaggedView("facebook_login"));
        bindClick(findTaggedView("lime_login"));
        bindClick(findTaggedView("guest_login"));
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void handleViewClick(View view) {
        super.handleViewClick(view);
        // Each case label must equal the tag string used to look the view up in initLoadingDialog;
        // a tag that matches no case does nothing.
        switch (view.getTag().toString()) {
            case "google_sign_in_button":
                getPresenter().loginWithGoogle();
                break;

            case "facebook_login":
                getPresenter().loginWithFacebook();
                break;

            // Unlike the other options this does not go through the presenter: it opens a separate
            // LoginDialog on the same activity and leaves this dialog open underneath.
            case "lime_login":
                showLimeLoginDialog();
                break;

            case "guest_login":
                getPresenter().loginGuestFromCache();
                break;

        }

    }

    private void showLimeLoginDialog() {
        LoginDialog loginDialog = new LoginDialog(getActivity());
        loginDialog.show();
    }

    /**
     * The empty override stops the back key from closing the login choice.
     */
    @Override
    public void onBackPressed() {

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
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess() {
        // The toolbar is shown first, so it is already visible as the dialog goes away.
        ServiceLocator.get(ToolbarManager.class).showToolbar();
        dismiss();

    }

}
