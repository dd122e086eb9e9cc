/*
 * Drives account binding and bound-account lookup through an AccountPresenter, showing only a
 * progress-style loading dialog and no input of its own. bindFacebook and bindGoogle show the
 * loading dialog and start a login on the presenter, and each bind success or error ends by
 * dismissing. fetchUserInfo answers from the BindUserInfo cached in SdkContext when one exists.
 * Otherwise it stores the listener and asks the presenter, and onUserInfoFetched builds and caches
 * that object before replying.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;

import com.dradavik.gamesdk.open.BindUserInfo;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.dradavik.gamesdk.pojo.CavemanGameUserInfoPojo;

import app.dialog.PresenterDialog;
import app.sdk.AccountPresenter;
import sdk.core.SdkContext;
import util.ResourceUtil;
import view.AccountView;

public class GameAccountDialog extends PresenterDialog<AccountPresenter> implements AccountView {

    /**
     * Set only by fetchUserInfo when nothing is cached. It stays null during the bind flows, so
     * the fetched and error callbacks check it before use.
     */
    private SdkCallbackListener<BindUserInfo> callback;

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    public GameAccountDialog(Context context) {
        super(context, ResourceUtil.getStyleId("caveman_progrss_dialog"));
    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_game_account";
    }

    @Override
    protected AccountPresenter createPresenter() {
        return new AccountPresenter();
    }

    public void bindFacebook() {
        showLoadingDialog();
        getPresenter().loginWithFacebook();
    }

    public void bindGoogle() {
        showLoadingDialog();
        getPresenter().loginWithGoogle();
    }

    public void fetchUserInfo(SdkCallbackListener<BindUserInfo> callback) {
        BindUserInfo bindUserInfo = SdkContext.getInstance().getBindUserInfo();
        // A cached value wins: the listener gets SUCCESS at once and the presenter is never
        // called.
        if (bindUserInfo == null) {
            this.callback = callback;
            getPresenter().loadUserInfo();
        } else {
            callback.callback(SDKCode.SUCCESS, bindUserInfo);
            dismiss();
        }
    }

    @Override
    public void onUserInfoFetched(CavemanGameUserInfoPojo response) {
        showLoading();
        // Each bind flag is true only when the response field equals BIND_TAG. Any other value
        // counts as not bound.
        BindUserInfo bindUserInfo = new BindUserInfo();
        bindUserInfo.setUserID(response.getUser_id());
        bindUserInfo.setGoogleBind(response.getIs_bind_google() == CavemanGameUserInfoPojo.BIND_TAG);
        bindUserInfo.setFacebookBind(response.getIs_bind_facebook() == CavemanGameUserInfoPojo.BIND_TAG);
        // Caching here lets the next fetchUserInfo answer without a request.
        SdkContext.getInstance().setBindUserInfo(bindUserInfo);
        if (callback != null) {
            callback.callback(SDKCode.SUCCESS, bindUserInfo);
        }
        dismiss();
    }

    /**
     * In this dialog showLoading closes the loading dialog and hideLoading opens it.
     * onUserInfoFetched calls showLoading to close the spinner before it replies.
     */
    @Override
    public void showLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void hideLoading() {
        showLoadingDialog();
    }

    @Override
    public void onGoogleBindSuccess(CavemanGameUserInfoPojo response) {
        dismiss();
    }

    @Override
    public void onError(String message) {
        dismiss();
    }

    @Override
    public void onFacebookBindSuccess(CavemanGameUserInfoPojo response) {
        dismiss();
    }

    @Override
    public void onFeedbackSubmitted() {

    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onUserInfoError() {
        // Reports FAILURE with a null value when a listener is waiting, then closes the dialog in
        // every case.
        if (callback != null) {
            callback.callback(SDKCode.FAILURE, null);
        }
        dismiss();
    }
}
