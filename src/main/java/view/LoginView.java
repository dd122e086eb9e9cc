/*
 * Callbacks from the login presenter: loading display, code sent and login success.
 */
package view;

import presenter.BaseView;

public interface LoginView extends BaseView {
    void hideLoading();

    void onCodeSent();

    void showLoading();

    void onLoginSuccess();
}
