/*
 * Callbacks for the password reset flow: code request sent, passphrase returned, password reset
 * done.
 */
package view;

import com.dradavik.gamesdk.pojo.CavemanGamePassphrasePojo;

import presenter.BaseView;

public interface PassphraseView extends BaseView {
    void showPassphrase(CavemanGamePassphrasePojo response);

    void onRequestSent();

    void onPasswordReset();
}
