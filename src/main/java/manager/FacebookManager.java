/*
 * Wraps Facebook login for an activity. login registers the shared callback and starts the login
 * flow. The host activity must then forward onActivityResult here so the CallbackManager can
 * deliver the result. The callback turns that result into calls on the single
 * FacebookLoginListener set beforehand. release drops the listener and the activity reference and
 * unregisters the callback; a later login registers it again.
 */
package manager;

import android.app.Activity;
import android.content.Intent;

import app.error.ApiException2;
import app.network.ApiUrls;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import util.ResourceUtil;

public class FacebookManager {

    /**
     * Held weakly so the singleton does not keep a finished activity alive; replaced on login and
     * on each forwarded result.
     */
    private WeakReference<Activity> activityRef;
    private CallbackManager callbackManager;
    private FacebookLoginListener loginListener;
    private static volatile FacebookManager instance;

    public static FacebookManager getInstance() {
        if (instance == null) {
            synchronized (FacebookManager.class) {
                if (instance == null) {
                    instance = new FacebookManager();
                    instance.createCallbackManager();
                }
            }
        }
        return instance;
    }

    private void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Routes Facebook login results to loginListener; with no listener set, results are dropped.
     */
    private FacebookCallback loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (loginListener != null) {
                loginListener.onSuccess(loginResult);
            }
        }

        @Override
        public void onCancel() {
            if (loginListener != null) {
                // A cancel is reported through onError with an exception whose message is the
                // caveman_cancel_handler string, so listeners handle one failure path.
                loginListener.onError(new Exception(ResourceUtil.getString("caveman_cancel_handler")));
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (loginListener != null) {
                // String.valueOf turns a null message into "null", so the contains check cannot
                // throw. A message containing ERR_TIMED_OUT is replaced by ApiException2 with code
                // -102 and the network-timeout tip, and any other error passes through unchanged.
                if (String.valueOf(error.getLocalizedMessage()).contains("ERR_TIMED_OUT")) {
                    loginListener.onError(new ApiException2(-102, ApiUrls.netConnectTimeoutTip));
                } else {
                    loginListener.onError(error);
                }
            }
        }
    };

    private void createCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
    }

    public void setLoginListener(FacebookLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Activity activity) {
        setActivity(activity);
        if (loginListener != null) {
            loginListener.onStart();
        }

        // The callback is registered before logIn so the result forwarded through onActivityResult
        // reaches loginCallback.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        // Requests the email and public_profile permissions.
        LoginManager.getInstance().logIn(activity, Arrays.asList("email", "public_profile"));
    }

    public void logOut() {
        LoginManager.getInstance().logOut();

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        setActivity(activity);
        // callbackManager is created in getInstance and never cleared, so forwarding still works
        // after release, though no listener is then told.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        loginListener = null;
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }

    /**
     * Empty defaults let callers override only the events they need.
     */
    public static abstract class FacebookLoginListener {
        public void onStart() {

        }

        public void onSuccess(LoginResult loginResult) {

        }

        public void onError(Exception error) {

        }
    }


    private SdkCallbackListener<String> shareListener;

    public FacebookManager() {
        // 分享回调，创建后未被使用
        new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                if (shareListener != null) {
                    shareListener.callback(SDKCode.SUCCESS, ResourceUtil.getString("caveman_share_success"));
                }
            }

            @Override
            public void onCancel() {
                if (shareListener != null) {
                    shareListener.callback(SDKCode.CANCLE, ResourceUtil.getString("caveman_share_cancel"));
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (shareListener != null) {
                    shareListener.callback(SDKCode.FAILURE, ResourceUtil.getString("caveman_share_failed"));
                }
            }
        };
    }

}
