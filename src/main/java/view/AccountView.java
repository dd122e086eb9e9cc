/*
 * Callbacks that an account presenter sends back to its dialog for binding, user info lookup and
 * feedback submission, plus loading display.
 */
package view;

import com.dradavik.gamesdk.pojo.CavemanGameUserInfoPojo;

import presenter.BaseView;

public interface AccountView extends BaseView {
    void showLoading();

    void onGoogleBindSuccess(CavemanGameUserInfoPojo response);

    void onError(String message);

    void onFacebookBindSuccess(CavemanGameUserInfoPojo response);

    void hideLoading();

    void onUserInfoFetched(CavemanGameUserInfoPojo response);

    void onFeedbackSubmitted();

    void onUserInfoError();
}
