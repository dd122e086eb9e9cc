/*
 * Backs the SDK's public entry points. login refuses to run before initialisation and reuses
 * stored credentials when all three are present. Otherwise it wipes them and either resumes the
 * last login through the server or shows the login dialog. The user center and feedback dialogs
 * are gated on the in-memory logged-in flag. loadNotices reports the login and shows each returned
 * notice in its own dialog. showExitDialog needs a non-null callback.
 */
package app.sdk;

import android.app.Activity;
import android.util.Log;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.LoginUserInfo;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.dradavik.gamesdk.pojo.CavemanGameNotifiListPojo;
import com.dradavik.gamesdk.pojo.CavemanGameNotificationPojo;

import app.dialog2.ExitGameDialog;
import app.dialog2.FeedbackDialog;
import app.dialog2.LoginDialog2;
import app.dialog2.NotificationDialog;
import app.dialog2.UserCenterDialog;
import app.http.JsonHttpCallback;
import app.network.ApiRequests;
import app.network.ApiUrls;
import app.network.HttpResult;
import annotations.ServiceLocator;
import manager.AdjustManager;
import manager.ToolbarManager;
import manager.UserManager;
import sdk.core.SdkCallbackRegistry;
import sdk.core.SdkFlags;
import util.ResourceUtil;
import util.ToastUtil;

import java.util.Collections;
import java.util.List;

public class OtherPresenter {
    /**
     * autoLogin is unboxed at the branch below, so it must be non-null when no stored login
     * exists.
     */
    public void login(Activity activity, Boolean autoLogin) {
        if (!SdkFlags.sdkInitialized) {
            LoginUserInfo loginUserInfo = new LoginUserInfo();
            loginUserInfo.setErrorMsg(ResourceUtil.getString("caveman_no_init"));
            SdkCallbackRegistry.notifyLogin(SDKCode.FAILURE, loginUserInfo);
            return;
        }
        // Stored tokens survive restarts, so this counts as logged in without any server round
        // trip.
        if (UserManager.getInstance().isLoggedIn()) {
            SdkFlags.loggedIn = true;
            SdkCallbackRegistry.notifyLogin(SDKCode.SUCCESS, LoginUserInfo.getLoginUserInfo());
            ServiceLocator.get(ToolbarManager.class).showToolbar();
            AdjustManager.trackLogin();
        } else {
            // Clears any partial leftovers, such as a single stored token, before a fresh login.
            // The cached guest info is not touched, so a later guest login can still reuse it.
            UserManager.getInstance().clearAll();
            SdkFlags.loggedIn = false;
            if (autoLogin) {
                new GuestLoginPresenter(activity).resumeLastLogin();
            } else {
                new LoginDialog2(activity).show();
            }
        }
    }

    public void showUserCenter(Activity activity) {
        // The flag lives only in memory, so it is false after a restart until login or
        // onLoginSuccess sets it again, even when tokens are stored.
        if (SdkFlags.loggedIn) {
            new UserCenterDialog(activity).show();
        } else {
            ToastUtil.showToast(activity, ResourceUtil.getString("caveman_no_sign_in"));
        }
    }

    public void loadNotices() {
        ApiRequests.post(ApiUrls.loginReportUrl, null, new JsonHttpCallback<CavemanGameNotifiListPojo>() {
            @Override
            public void onSuccess(HttpResult<CavemanGameNotifiListPojo> result) {
                Log.d("login report", "login report success!");
                List<CavemanGameNotificationPojo> noticeList = result.getData().getNotice_list();
                Activity topActivity = CavemanGameSdk.getInstance().getActivity();
                // Without a current activity from CavemanGameSdk, the notices are dropped rather
                // than queued.
                if (topActivity != null) {
                    // Sorts the list in place by the notice type's natural ordering, so the
                    // dialogs are created in that order.
                    Collections.sort(noticeList);
                    for (CavemanGameNotificationPojo noticeItem : noticeList) {
                        NotificationDialog dialog = new NotificationDialog(topActivity);
                        dialog.show();
                        dialog.setTitleText(noticeItem.getTitle())
                                .setNotificationContent(noticeItem.getContent())
                                .startConfirmCountdown(noticeItem.getTime());
                    }
                }
            }
        });
    }

    public void showFeedbackDialog(Activity activity) {
        if (SdkFlags.loggedIn) {
            new FeedbackDialog(activity).show();
        } else {
            ToastUtil.showToast(activity, ResourceUtil.getString("caveman_no_sign_in"));
        }
    }

    public void showExitDialog(Activity activity, SdkCallbackListener<String> exitCallback) {
        // A null callback only logs and shows nothing, so the game gets no exit answer.
        if (exitCallback == null) {
            Log.e("OtherPresenter", "exitCallback is null");
            return;
        }
        new ExitGameDialog(activity, exitCallback).show();
    }
}
