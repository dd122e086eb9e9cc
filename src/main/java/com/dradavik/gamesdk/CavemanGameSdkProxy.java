/*
 * Public entry point the game calls for login, payment, binding, zones and analytics, handing each
 * request to presenters, dialogs or managers. Most calls that need a player first pass
 * ensureLoggedIn, which reads SdkFlags.loggedIn, and user-triggered ones also pass a ClickThrottle
 * key. Callbacks given to login, pay, bind and product calls are stored in SdkCallbackRegistry's
 * static slots, so a later call replaces an earlier callback. cavemanInjectApplication must run
 * before anything touches SdkContext, whose first creation reads the injected application and
 * throws without it, and the login listener should be set before login so results are delivered.
 */
package com.dradavik.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import sdk.billing.ProductQueryManager;
import sdk.core.ApplicationHolder;
import sdk.core.SdkCallbackRegistry;
import sdk.core.SdkContext;
import sdk.core.SdkFlags;

import com.dradavik.gamesdk.adapter.GameActivityLifecycleCallbacks;
import com.dradavik.gamesdk.open.BindUserInfo;
import com.dradavik.gamesdk.open.ProductDetails;
import com.dradavik.gamesdk.open.RoleInfo;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SDKPayListener;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.dradavik.gamesdk.open.SdkLoginListener;
import com.dradavik.gamesdk.open.SdkPayInfo;
import com.dradavik.gamesdk.open.TimeZoneList;

import manager.AdjustManager;
import manager.FirebaseManager;
import manager.ToolbarManager;
import manager.UserManager;

import annotations.ServiceLocator;

import app.dialog2.GameAccountDialog;
import app.dialog2.PayDialog;
import app.network.ApiUrls;
import app.sdk.GameExtraPresenter;
import app.sdk.InitPresenter;
import app.sdk.OtherPresenter;

import util.ClickThrottle;
import util.Logger;
import util.ResourceUtil;
import util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CavemanGameSdkProxy {
    /**
     * Held weakly so the proxy does not keep a finished Activity alive; only the two login entry
     * points set it.
     */
    private WeakReference<Activity> activityRef;


    /**
     * Resets user data, the login flag and bind info; afterwards ensureLoggedIn rejects every
     * guarded call until loggedIn is true again.
     */
    private void clearSession() {
        UserManager.getInstance().clearAll();
        SdkFlags.loggedIn = false;
        SdkContext.getInstance().setBindUserInfo(null);
    }


    /**
     * Also copied into SdkContext.sdkVersion when SdkContext is first created.
     */
    public String cavemanGetSdkVersion() {
        return "1.0";
    }


    /**
     * 注入activity
     */
    private void setActivity(@NonNull Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }


    /**
     * 绑定账号
     */
    public void cavemanBindFacebook(@NonNull Activity activity) {
        // The throttle key is the same one cavemanBindGoogle uses.
        if (ClickThrottle.isRapidRepeat("BIND_ACCOUNT")) {
            Logger.warn("bind account");
            return;
        }

        // When not logged in the player sees a toast and nothing else happens.
        if (!ensureLoggedIn(activity)) {
            return;
        }
        GameAccountDialog gameAccountDialog = new GameAccountDialog(activity);
        gameAccountDialog.show();
        // Opens the account dialog and starts the Facebook bind; the Google variant starts Google's.
        gameAccountDialog.bindFacebook();
    }

    /**
     * 绑定账号
     */
    public void cavemanBindGoogle(@NonNull Activity activity) {
        if (ClickThrottle.isRapidRepeat("BIND_ACCOUNT")) {
            Logger.warn("bind account");
            return;
        }

        if (!ensureLoggedIn(activity)) {
            return;
        }
        GameAccountDialog gameAccountDialog = new GameAccountDialog(activity);
        gameAccountDialog.show();
        gameAccountDialog.bindGoogle();

    }

    /**
     * 退出游戏
     */
    public void cavemanExitGame(@NonNull Activity activity, @NonNull SdkCallbackListener<String> callback) {
        // Reports play time first, whether or not anyone is logged in, then shows the exit dialog
        // that receives the callback.
        new GameExtraPresenter().reportGameDuration();
        new OtherPresenter().showExitDialog(activity, callback);
    }


    /**
     * 获取账号绑定信息
     */
    public void cavemanGetBindUserInfo(@NonNull Activity activity, SdkCallbackListener<BindUserInfo> callback) {
        // If not logged in the callback is never invoked, so a caller waiting on it gets no
        // answer.
        if (!ensureLoggedIn(activity)) {
            return;
        }
        GameAccountDialog gameAccountDialog = new GameAccountDialog(activity);
        gameAccountDialog.show();
        gameAccountDialog.fetchUserInfo(callback);
    }

    /**
     * 获取当前区服
     *
     * @return zoneKey 区服的名称 ，对应列表中的字段
     */
    public String cavemanGetCurrentZoneKey() {
        // Falls back to the value persisted under TIME_ZONE_KEY when none is held in memory;
        // returns an empty string if none was ever stored.
        return SdkContext.getInstance().getTimeZone();
    }

    /**
     * 获取隐私政策的web链接
     */
    public String cavemanGetPrivacyPolicyUrl() {
        // The game id is appended directly to the base URL; the first SdkContext access here needs
        // the application already injected.
        return  ApiUrls.privacyPolicyUrl+SdkContext.getInstance().gameId;
    }

    /**
     * 获取区服列表
     */
    public void cavemanGetZoneList(@NonNull Activity activity, boolean isParamSwitch, SdkCallbackListener<TimeZoneList> callback) {
        if (!ensureLoggedIn(activity)) {
            return;
        }
        // isParamSwitch is passed through unchanged to the presenter.
        new GameExtraPresenter().requestTimeZoneList(activity, isParamSwitch, callback);
    }

    /**
     * 注入application
     */
    public void cavemanInjectApplication( Application application) {
        // Only the first non-null application is kept; later calls change nothing.
        ApplicationHolder.getInstance().setApplication(application);
    }

    /**
     * 成功注册新用户，记录分析
     */
    public void cavemanOnNewPlayer() {
        AdjustManager.trackNewPlayer();
    }

    /**
     * 打开游戏客服页面
     */
    public void cavemanOpenFeedBack(@NonNull Activity activity) {
        if (!ensureLoggedIn(activity)) {

            return;
        }
        new OtherPresenter().showFeedbackDialog(activity);
    }

    /**
     * 开启调试日志
     *
     * @param enable 开启调试日志功能
     */
    public void cavemanOpenLog(boolean enable) {
        // A static flag, so it affects all logging from then on.
        Logger.debugEnabled = enable;
    }

    /**
     * 打开玩家中心页面
     */
    public void cavemanOpenUserCenter(@NonNull Activity activity) {
        if (ClickThrottle.isRapidRepeat("USER_CENTER")) {
            Logger.warn("double user center");
            return;
        }
        if (!ensureLoggedIn(activity)) {

            return;
        }
        new OtherPresenter().showUserCenter(activity);
    }

    /**
     *商品查询，回调方法返回内包含List<ProductDetails>
     */
    public void cavemanQueryProduct(@NonNull Activity activity,
                                    @NonNull ArrayList<String> productList ,
                                    @NonNull SdkCallbackListener<List<ProductDetails>> callback){
        // A null or empty list fails at once with SDKCode.FAILURE and a null list, leaving the
        // previously registered product callback in place.
        if (productList==null||productList.isEmpty()){
            callback.callback(SDKCode.FAILURE,null);
            return;
        }
        // Registered before the query starts; a second query before the first answers replaces it,
        // so results go to the newest callback.
        SdkCallbackRegistry.setProductListCallback(callback);
        ProductQueryManager.getInstance().queryProducts(activity,productList);

    }
    /**
     * 上报角色数据
     */
    public void cavemanReportRoleData(@NonNull Activity activity, RoleInfo roleInfo) {
        if (!ensureLoggedIn(activity)) {

            return;
        }
        new GameExtraPresenter().reportRoleData(activity, roleInfo);
    }

    /**
     * sdk初始化
     */
    public void cavemanSdkInit(@NonNull Activity activity, @NonNull SdkCallbackListener<String> callback) {
        // No throttle or login check; initialization is left wholly to InitPresenter.
        new InitPresenter().init(activity, callback);
    }

    /**
     * sdk登录
     */
    public void cavemanSdkLogin(@NonNull Activity activity) {
        // Shares the SDK_LOGIN key with cavemanSdkSilentLogin, so a normal and a silent login in
        // quick succession use one throttle key.
        if (ClickThrottle.isRapidRepeat("SDK_LOGIN")) {
            Logger.warn("double login");
            return;
        }
        // Recorded only after the throttle passes, so getActivity reflects the last accepted login
        // call.
        setActivity(activity);
        // false selects the normal login; the silent variant passes true.
        new OtherPresenter().login(activity,false);
    }

    /**
     * 退出登录
     */
    public void cavemanSdkLoginOut() {
        Logger.info("SdkLogic Login");
        // Order is: report play time, clear local session state, log out user sessions, hide the
        // toolbar, then report onLogout with SUCCESS, which is only logged as an error when no
        // login listener is set.
        new GameExtraPresenter().reportGameDuration();
        clearSession();
        UserManager.getInstance().logoutSessions();
        ToolbarManager toolbarManager = ServiceLocator.get(ToolbarManager.class);
        toolbarManager.hideToolbar();
        SdkCallbackRegistry.notifyLogout(SDKCode.SUCCESS, "登出成功");
    }

    /**
     * sdk支付
     */
    public void cavemanSdkPay(@NonNull Activity activity, SdkPayInfo payInfo, @NonNull SDKPayListener callback) {
        if (ClickThrottle.isRapidRepeat("SDK_PAY")) {
            Logger.warn("double pay");
            return;
        }
        if (!ensureLoggedIn(activity)) {
            return;
        }
        // Replaces any earlier pay listener before the dialog opens, so the pay results reach this
        // callback.
        SdkCallbackRegistry.setPayListener(callback);
        PayDialog payDialog = new PayDialog(activity, payInfo);
        payDialog.show();
    }

    /**
     * sdk静默登录
     */
    public void cavemanSdkSilentLogin(@NonNull Activity activity) {
        if (ClickThrottle.isRapidRepeat("SDK_LOGIN")) {
            Logger.warn("double login");
            return;
        }
        setActivity(activity);
        new OtherPresenter().login(activity,true);

    }


    /**
     * 切换登录
     */
    public void cavemanSdkSwitchLogin(@NonNull Activity activity) {
        // The listener sees onLogout before the new login; if the SDK_LOGIN throttle rejects the
        // login, the player ends up logged out with no new login started.
        cavemanSdkLoginOut();
        cavemanSdkLogin(activity);
    }

    /**
     * 设置账号绑定结果的回调
     */
    public void cavemanSetAccountBindListener(@NonNull SdkCallbackListener<String> callback) {
        // A null callback is logged and ignored, keeping the previous one; the registry also uses
        // this callback for questionnaire results.
        if (callback == null) {
            Logger.error("setAccountBindListener 不能为空");
            return;
        }
        SdkCallbackRegistry.setAccountBindCallback(callback);
    }

    public void cavemanSetSdkLoginListener(@NonNull SdkLoginListener listener) {
        if (listener == null) {
            Logger.error("SdkLoginListener 不能为空");
            return;
        }
        // Login and logout results both go to this single listener, replacing any earlier one.
        SdkCallbackRegistry.setLoginListener(listener);
    }

    /**
     * 切换语言
     */
    public void cavemanSwitchLanguage(@NonNull Locale locale) {
        // Only stores the locale and raises SdkFlags.localeChanged; nothing here applies it.
        SdkContext.getInstance().locale = locale;
        SdkFlags.localeChanged = true;
    }

    /**
     * 切换区
     */
    public void cavemanSwitchZone(@NonNull Activity activity, @NonNull String key, boolean isParamSwitch, @NonNull SdkCallbackListener<String> callback) {
        if (!ensureLoggedIn(activity)) {
            return;
        }
        new GameExtraPresenter().switchRegion(activity, key, isParamSwitch, callback);
    }


    public void cavemanUseTestServer() {
        // Only raises the flag; it takes effect wherever SdkFlags.testServer is read.
        SdkFlags.testServer = true;
    }

    /**
     * Returns null when no Activity was set yet, or it was collected, destroyed or finishing.
     */
    public Activity getActivity() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isDestroyed() ||
                activity.isFinishing() ) {
            return null;
        }
        return activity;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.info("CavemanGameSdkProxy--->onActivityResult");
        // Forwards the result to UserManager, which receives every result regardless of
        // requestCode.
        UserManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }



    /**
     * One method per level, 1 to 8, each forwarding a fixed level event to AdjustManager.
     */
    public void onLevel1() {
        AdjustManager.trackLevel1();
    }

    public void onLevel2() {
        AdjustManager.trackLevel2();
    }

    public void onLevel3() {
        AdjustManager.trackLevel3();
    }

    public void onLevel4() {
        AdjustManager.trackLevel4();
    }

    public void onLevel5() {
        AdjustManager.trackLevel5();
    }

    public void onLevel6() {
        AdjustManager.trackLevel6();
    }

    public void onLevel7() {
        AdjustManager.trackLevel7();
    }

    public void onLevel8() {
        AdjustManager.trackLevel8();
    }

    /**
     * 打开充值页面
     */
    public void onOpenPurchaseView() {
        FirebaseManager.getInstance().trackOpenPurchaseView();
    }

    public void onPause(@NonNull Activity activity) {
        GameActivityLifecycleCallbacks.onActivityPaused(activity);
    }

    public void onResume(@NonNull Activity activity) {
        // The toolbar is created on each resume and released in onStop, so these two calls should
        // be paired by the host Activity.
        GameActivityLifecycleCallbacks.onActivityResumed(activity);
        ToolbarManager toolbarManager = ServiceLocator.get(ToolbarManager.class);
        toolbarManager.createToolbar(activity);
    }

    public void onStop(@NonNull Activity activity) {
        GameActivityLifecycleCallbacks.onActivityStopped(activity);
        ToolbarManager toolbarManager = ServiceLocator.get(ToolbarManager.class);
        toolbarManager.releaseToolbar(activity);
    }

    /**
     * Returns true only when SdkFlags.loggedIn is set; otherwise shows the localized
     * caveman_no_sign_in text and returns false, and callers return without calling their
     * callbacks.
     */
    private boolean ensureLoggedIn(Activity activity) {
        if (SdkFlags.loggedIn) {
            return true;
        }
        ToastUtil.showToast(activity, ResourceUtil.getString("caveman_no_sign_in"));
        return false;
    }
}
