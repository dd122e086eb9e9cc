/*
 * Drives account binding and the account screens for an AccountView. A Google or Facebook sign-in
 * yields a token, which is posted to the server to bind that provider, and the result goes to the
 * view, the SDK bind flags and the registered SDK callbacks. The two listener fields are handed to
 * the provider managers by the login methods, so those methods must run before any sign-in result
 * can reach this presenter. It also loads user info and submits feedback, adding the role data
 * cached in SdkContext once a role has been reported. Detaching the view releases both provider
 * managers.
 */
package app.sdk;

import com.dradavik.gamesdk.open.RoleInfo;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.pojo.CavemanGameUserInfoPojo;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import java.util.HashMap;
import java.util.Map;

import app.http.DialogHttpCallback;
import app.network.ApiRequests;
import app.network.ApiUrls;
import app.network.HttpResult;
import manager.FacebookManager;
import manager.GoogleManager;
import manager.UserManager;
import presenter.BasePresenter;
import sdk.core.SdkCallbackRegistry;
import sdk.core.SdkContext;
import util.Base64Util;
import util.Logger;
import util.ResourceUtil;
import view.AccountView;

public class AccountPresenter extends BasePresenter<AccountView> {

    /**
     * Receives the Google sign-in result; a success passes the ID token straight to bindGoogle, so
     * binding starts only after Google has returned an account.
     */
    private GoogleManager.GoogleSignInListener googleSignInListener = new GoogleManager.GoogleSignInListener() {
        @Override
        public void onStart() {
            super.onStart();
            getView().hideLoading();
        }

        @Override
        public void onSuccess(GoogleSignInAccount account) {
            super.onSuccess(account);
            getView().showLoading();

            bindGoogle(account.getIdToken());
        }

        // Errors reach the view twice, once as a toast and once through onError, and no bind
        // request is sent.
        @Override
        public void onError(ApiException e, String error) {
            super.onError(e, error);

            getView().showLoading();
            getView().showToast(error);
            getView().onError(error);
        }
    };

    private FacebookManager.FacebookLoginListener facebookLoginListener = new FacebookManager.FacebookLoginListener() {
        @Override
        public void onStart() {
            super.onStart();
            getView().hideLoading();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            super.onSuccess(loginResult);
            getView().showLoading();
            bindFacebook(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // An authorization failure while a Facebook access token is still cached logs that
            // session out through LoginManager before the error is reported.
            if (e instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }

            getView().showLoading();
            getView().showToast(e.getLocalizedMessage());
            getView().onError(e.getLocalizedMessage());
        }
    };

    /**
     * 通过facebook登录
     */
    public void loginWithFacebook() {
        // The listener is set before login because the manager reports the login result to it;
        // logOut runs before login, so any earlier session is ended before the new login starts.
        FacebookManager.getInstance().setLoginListener(facebookLoginListener);
        FacebookManager.getInstance().logOut();
        FacebookManager.getInstance().login(getView().getActivity());
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        Map<String, String> map = new HashMap<>();
        // The login type is sent as decimal text, built by concatenating it with an empty string.
        map.put("login_type", UserManager.getInstance().getLoginType() + "");

        ApiRequests.get(ApiUrls.accountInfoUrl, map, new DialogHttpCallback<CavemanGameUserInfoPojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameUserInfoPojo> response) {
                getView().onUserInfoFetched(response.getData());
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                getView().onUserInfoError();
            }
        });
    }

    /**
     * 通过google账号登陆
     */
    public void loginWithGoogle() {
        // Same order as loginWithFacebook: register the listener, sign out, then sign in, so a
        // previously signed-in Google account is signed out before the new sign-in begins.
        GoogleManager.getInstance().setSignInListener(googleSignInListener);
        GoogleManager.getInstance().signOut();
        GoogleManager.getInstance().signIn(getView().getActivity());
    }

    /**
     * 绑定google
     *
     * @param idToken googleID token
     */
    private void bindGoogle(String idToken) {
        Map<String, String> map = new HashMap<>();
        map.put("id_token", idToken);

        ApiRequests.post(ApiUrls.bindGoogleUrl, map, new DialogHttpCallback<CavemanGameUserInfoPojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameUserInfoPojo> response) {
                // The stored login type switches to Google before the view and the callbacks are
                // notified, so anything they read from UserManager already sees the new type.
                UserManager.getInstance().setLoginType(CavemanGameUserInfoPojo.GOOGLE);
                getView().showToast(ResourceUtil.getString("caveman_bind_success"));
                getView().onGoogleBindSuccess(response.getData());

                // The bind flag is updated only when SdkContext holds bind info; otherwise that
                // step is skipped while the callbacks still fire.
                if (SdkContext.getInstance().getBindUserInfo() != null) {
                    SdkContext.getInstance().getBindUserInfo().setGoogleBind(true);
                }

                Logger.info("google bind success");
                SdkCallbackRegistry.notifyAccountBind(SDKCode.BIND_GOOGLE_SUCCESS, "google bind success");
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);

                String errorMsg = e.getLocalizedMessage();
                Logger.info("google bind error--->" + errorMsg);
                getView().onError(errorMsg);

                // Failures report the shared BIND_FAILURE code with the localized message, so SDK
                // callbacks cannot tell a failed Google bind from a failed Facebook bind by code
                // alone.
                SdkCallbackRegistry.notifyAccountBind(SDKCode.BIND_FAILURE, errorMsg);
            }
        });
    }

    @Override
    public void detachView() {
        // Both managers are released before the base class detaches the view, since the listener
        // fields call getView() on every event.
        GoogleManager.getInstance().release();
        FacebookManager.getInstance().release();
        super.detachView();
    }

    /**
     * Mirrors bindGoogle for Facebook; the access token from the login result is sent under the
     * same id_token key.
     */
    private void bindFacebook(String idToken) {
        Map<String, String> map = new HashMap<>();
        map.put("id_token", idToken);

        ApiRequests.post(ApiUrls.bindFacebookUrl, map, new DialogHttpCallback<CavemanGameUserInfoPojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameUserInfoPojo> response) {
                UserManager.getInstance().setLoginType(CavemanGameUserInfoPojo.FACEBOOK);
                getView().showToast(ResourceUtil.getString("caveman_bind_success"));
                getView().onFacebookBindSuccess(response.getData());

                if (SdkContext.getInstance().getBindUserInfo() != null) {
                    SdkContext.getInstance().getBindUserInfo().setFacebookBind(true);
                }

                Logger.info("facebook bind success");
                SdkCallbackRegistry.notifyAccountBind(SDKCode.BIND_FACEBOOK_SUCCESS, "facebook bind success");
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);

                String errorMsg = e.getLocalizedMessage();
                Logger.info("facebook bind error--->" + errorMsg);
                getView().onError(errorMsg);

                SdkCallbackRegistry.notifyAccountBind(SDKCode.BIND_FAILURE, errorMsg);
            }
        });
    }

    public void submitFeedback(String email, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        // Only the content is Base64-encoded; the email is sent as given.
        map.put("content", Base64Util.encodeBase64(content));

        // Role fields come from the RoleInfo that GameExtraPresenter.reportRoleData stores in
        // SdkContext; if no role has been reported yet, feedback is sent without them.
        RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
        if (roleInfo != null) {
            map.put("server_id", roleInfo.getServerID());
            map.put("server_name", roleInfo.getServerName());
            map.put("role_id", roleInfo.getRoleId());
            map.put("role_name", roleInfo.getRoleName());
        }

        // Only success is handled here; a failed submission falls to DialogHttpCallback's default
        // error handling and onFeedbackSubmitted is not called.
        ApiRequests.post(ApiUrls.feedbackUrl, map, new DialogHttpCallback<String>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<String> response) {
                getView().onFeedbackSubmitted();
            }
        });
    }
}
