package view;

import presenter.BaseView;

/**
 * Callbacks a presenter uses during the email login flow.
 */
public interface LoginView extends BaseView {
    void showLoading();

    void onLoginCancel();

    void dismissView();

    void onLoginSuccess();
}
