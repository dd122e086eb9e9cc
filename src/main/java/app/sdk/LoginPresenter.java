/*
 * Covers every sign-in path of the login screen, and each path ends in onLoginSuccess. Google and
 * Facebook go through their managers' sign-in screens and then post the returned token to the
 * server. A guest login reuses cached credentials or asks the server for new ones. Email sign-in
 * and sign-up post the form fields. Every path records its login type in UserManager before
 * onLoginSuccess. onLoginSuccess stores the ids and tokens, tracks the register or login event,
 * sets the logged-in flag, tells the view, dismisses the dialogs and notifies the SDK callbacks.
 * detachView releases both third-party managers.
 */
package app.sdk;

import com.dradavik.gamesdk.open.LoginUserInfo;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.pojo.CavemanGameGuestInfoPojo;
import com.dradavik.gamesdk.pojo.CavemanGameLoginPojo;
import com.dradavik.gamesdk.pojo.CavemanGameUserInfoPojo;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import app.http.DialogHttpCallback;
import app.network.ApiRequests;
import app.network.ApiUrls;
import app.network.HttpResult;
import manager.AdjustManager;
import manager.DialogManager;
import manager.FacebookManager;
import manager.GoogleManager;
import manager.UserManager;
import presenter.BasePresenter;
import sdk.core.SdkCallbackRegistry;
import sdk.core.SdkFlags;
import util.ResourceUtil;
import view.LoginView;

import java.util.HashMap;

public class LoginPresenter extends BasePresenter<LoginView> {

    /**
     * One listener instance per presenter; loginWithGoogle registers it on the shared
     * GoogleManager before each sign-in.
     */
    private GoogleManager.GoogleSignInListener googleCallback = new GoogleManager.GoogleSignInListener() {
        @Override
        public void onStart() {
            super.onStart();
            // The spinner shows while the third-party screen is up, and hides when that screen
            // answers; the server step then shows its own progress.
            getView().showLoading();
        }

        @Override
        public void onSuccess(GoogleSignInAccount account) {
            super.onSuccess(account);
            getView().hideLoading();
            // The ID token, not the account itself, is what the server verifies, under the key
            // "id_token".
            loginWithGoogleToken(account.getIdToken());
        }

        @Override
        public void onError(ApiException error, String errorMsg) {
            super.onError(error, errorMsg);
            // hideLoading also runs on errors, and the message is shown as a toast.
            getView().hideLoading();
            getView().showToast(errorMsg);
        }
    };

    private FacebookManager.FacebookLoginListener facebookCallback = new FacebookManager.FacebookLoginListener() {
        @Override
        public void onStart() {
            super.onStart();
            getView().showLoading();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            super.onSuccess(loginResult);
            getView().hideLoading();
            // The Facebook access token is posted under the same "id_token" key as Google's; only
            // the endpoint differs.
            loginWithFacebookToken(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onError(Exception error) {
            super.onError(error);
            getView().hideLoading();
            getView().showToast(error.getLocalizedMessage());
        }
    };

    /**
     * The listener is registered before login starts so the result callbacks reach this presenter
     * rather than a listener set earlier.
     */
    public void loginWithFacebook() {
        FacebookManager.getInstance().setLoginListener(facebookCallback);
        FacebookManager.getInstance().login(getView().getActivity());
    }

    public void loginWithGoogle() {
        GoogleManager.getInstance().setSignInListener(googleCallback);
        GoogleManager.getInstance().signIn(getView().getActivity());
    }

    /**
     * A cached, valid guest signs in locally with no request. The login object is rebuilt with the
     * login flag, so onLoginSuccess tracks a login rather than a registration. If the cache is
     * missing or invalid, the server creates a guest account and the result is cached for next
     * time.
     */
    public void loginGuestFromCache() {
        CavemanGameGuestInfoPojo guest = UserManager.getInstance().getGuestInfo();
        if (guest != null && !guest.isInvalid()) {
            CavemanGameLoginPojo login = new CavemanGameLoginPojo();
            // The cache stores game_user_token as userToken and access_token as sessionToken, and
            // this rebuild maps them back to the same fields. onLoginSuccess therefore sees the
            // values the server first returned.
            login.setUser_id(guest.getUserID());
            login.setGame_user_token(guest.getUserToken());
            login.setAccess_token(guest.getSessionToken());
            login.setUser_flag(CavemanGameLoginPojo.USER_FLAG_LOGIN);
            UserManager.getInstance().setLoginType(CavemanGameUserInfoPojo.GUEST);
            onLoginSuccess(login);
        } else {
            // Posts no parameters; whatever identifies the device to the server is added outside
            // this method.
            ApiRequests.post(ApiUrls.guestSignInUrl, null, new DialogHttpCallback<CavemanGameLoginPojo>(getView().getActivity(), true) {
                @Override
                public void onSuccess(HttpResult<CavemanGameLoginPojo> httpResult) {
                    CavemanGameLoginPojo content = httpResult.getData();
                    // 保存游客信息
                    CavemanGameGuestInfoPojo guest = new CavemanGameGuestInfoPojo();
                    guest.setUserID(content.getUser_id());
                    guest.setUserToken(content.getGame_user_token());
                    guest.setSessionToken(content.getAccess_token());
                    UserManager.getInstance().saveGuestInfo(guest);
                    UserManager.getInstance().setLoginType(CavemanGameUserInfoPojo.GUEST);
                    onLoginSuccess(content);
                }
            });
        }
    }

    private void loginWithFacebookToken(String facebookToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put("id_token", facebookToken);
        ApiRequests.post(ApiUrls.facebookSignInUrl, param, new DialogHttpCallback<CavemanGameLoginPojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameLoginPojo> httpResult) {
                UserManager.getInstance().setLoginType(CavemanGameUserInfoPojo.FACEBOOK);
                onLoginSuccess(httpResult.getData());
            }
        });
    }

    /**
     * Releases the shared managers before the view is cleared. Afterwards, view calls from
     * responses still in flight only log an error.
     */
    @Override
    public void detachView() {
        GoogleManager.getInstance().release();
        FacebookManager.getInstance().release();
        super.detachView();
    }

    private void loginWithGoogleToken(String googleToken) {
        HashMap<String, String> param = new HashMap<>();
        param.put("id_token", googleToken);
        ApiRequests.post(ApiUrls.googleSignInUrl, param, new DialogHttpCallback<CavemanGameLoginPojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameLoginPojo> result) {
                UserManager.getInstance().setLoginType(CavemanGameUserInfoPojo.GOOGLE);
                onLoginSuccess(result.getData());
            }
        });
    }

    public void loginWithEmail(String email, String password) {
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("password", password);
        ApiRequests.post(ApiUrls.emailSignInUrl, param, new DialogHttpCallback<CavemanGameLoginPojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameLoginPojo> result) {
                UserManager.getInstance().setLoginType(CavemanGameUserInfoPojo.EMAIL);
                onLoginSuccess(result.getData());
            }
        });
    }

    /**
     * The code is the one mailed by sendRegisterCode. The sign-up response is treated as a login,
     * so onLoginSuccess tracks a registration when the server marks the user flag as such.
     */
    public void registerWithEmail(String email, String password, String code) {
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("password", password);
        param.put("code", code);
        ApiRequests.post(ApiUrls.emailSignUpUrl, param, new DialogHttpCallback<CavemanGameLoginPojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameLoginPojo> result) {
                UserManager.getInstance().setLoginType(CavemanGameUserInfoPojo.EMAIL);
                getView().showToast(ResourceUtil.getString("caveman_sign_up_success"));
                onLoginSuccess(result.getData());
            }
        });
    }

    public void sendRegisterCode(String email) {
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        // Type "1" marks a sign-up code; the password recovery flow posts "3" to the same
        // endpoint.
        param.put("type", "1");
        ApiRequests.post(ApiUrls.emailSendCodeUrl, param, new DialogHttpCallback<String>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<String> httpResult) {
                // The view starts its countdown once the code is sent.
                getView().onCodeSent();
            }
        });
    }

    /**
     * Stores the credentials so that UserManager.isLoggedIn holds on later launches. Note the
     * cross-mapping: userToken takes access_token and sessionToken takes game_user_token.
     * isLoggedIn needs all three values to be non-empty.
     */
    public void onLoginSuccess(CavemanGameLoginPojo content) {
        // 保存登录信息
        UserManager userManager = UserManager.getInstance();
        userManager.setUserId(content.getUser_id());
        userManager.setUserToken(content.getAccess_token());
        userManager.setSessionToken(content.getGame_user_token());
        // A user flag that is neither the register nor the login value is tracked as neither, but
        // the login still completes.
        if (content.getUser_flag() == CavemanGameLoginPojo.USER_FLAG_REG) {
            AdjustManager.trackRegister(content.getReg_type());
        } else if (content.getUser_flag() == CavemanGameLoginPojo.USER_FLAG_LOGIN) {
            AdjustManager.trackLogin();
        }
        // This in-memory flag is what OtherPresenter checks before opening the user center or the
        // feedback dialog.
        SdkFlags.loggedIn = true;
        getView().onLoginSuccess();
        DialogManager.getInstance().dismissAll();
        // The SDK callback goes out last, after the stored user fields above have been written.
        SdkCallbackRegistry.notifyLogin(SDKCode.SUCCESS, LoginUserInfo.getLoginUserInfo());
    }
}
