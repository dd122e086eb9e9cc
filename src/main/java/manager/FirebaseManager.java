/*
 * Logs analytics events to Firebase Analytics; AdjustManager calls most of these methods before
 * sending its own Adjust event. getInstance creates the analytics handle from the application held
 * by ApplicationHolder, so that holder must be filled before first use. Level, new-player and
 * purchase-view events go through logEvent, which adds user, device and optional role parameters.
 * Login, sign-up and purchase build their own bundles with Firebase's predefined event names.
 */
package manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradavik.gamesdk.open.RoleInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import sdk.core.ApplicationHolder;
import sdk.core.SdkContext;

public class FirebaseManager {

    /**
     * Set in getInstance right after construction; every track method uses it without a null
     * check.
     */
    private FirebaseAnalytics analytics;
    private static volatile FirebaseManager instance;

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                    instance.initAnalytics(ApplicationHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    //关卡
    public void trackLevel1() {
        // The level methods differ only in the event name: trackLevelN logs unlock_level_N and
        // trackLevelUp logs level_up.
        Log.d("FirebaseAnalytics", "onLevel1");
        logEvent("unlock_level_1");

    }

    public void trackLevel2() {
        Log.d("FirebaseAnalytics", "onLevel2");
        logEvent("unlock_level_2");

    }

    public void trackLevel3() {
        Log.d("FirebaseAnalytics", "onLevel3");
        logEvent("unlock_level_3");
    }

    public void trackLevel4() {
        Log.d("FirebaseAnalytics", "onLevel4");
        logEvent("unlock_level_4");

    }

    public void trackLevel5() {
        Log.d("FirebaseAnalytics", "onLevel5");
        logEvent("unlock_level_5");
    }

    public void trackLevel6() {
        Log.d("FirebaseAnalytics", "onLevel6");
        logEvent("unlock_level_6");

    }

    public void trackLevel7() {
        Log.d("FirebaseAnalytics", "onLevel7");
        logEvent("unlock_level_7");

    }

    public void trackLevel8() {
        Log.d("FirebaseAnalytics", "onLevel8");
        logEvent("unlock_level_8");
    }

    public void trackLevelUp() {
        Log.d("FirebaseAnalytics", "onLevelUp");
        logEvent("level_up");
    }

    //登录
    public void trackLogin() {
        Log.d("FirebaseAnalytics", "onLogin");
        //user_id
        //device_unique_id
        Bundle bundle = new Bundle();
        bundle.putString("user_id", UserManager.getInstance().getUserId());
        bundle.putString("device_unique_id", SdkContext.getInstance().getDeviceId());
        // Uses Firebase's predefined LOGIN event; no role fields are attached.
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

    }

    //新用户
    public void trackNewPlayer() {
        Log.d("FirebaseAnalytics", "onNewPlayer");
        // Logged under the tutorial_complete event name through logEvent, so role fields are
        // included when a role is set.
        logEvent("tutorial_complete");

    }

    //内购 展示内购界面
    public void trackOpenPurchaseView() {
        Log.d("FirebaseAnalytics", "onOpenPurchaseView");
        logEvent("open_purchase_view");

    }

    private void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    //注册
    public void trackRegister(int regType) {
        Log.d("FirebaseAnalytics", "onRegister");
        //user_id
        //reg_type 注册方式
        //device_unique_id 设备唯一码
        Bundle bundle = new Bundle();
        bundle.putString("user_id", UserManager.getInstance().getUserId());
        // reg_type goes in as a string, e.g. 1 becomes "1", matching the Adjust parameter.
        bundle.putString("reg_type", regType + "");
        bundle.putString("device_unique_id", SdkContext.getInstance().getDeviceId());
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    /**
     * Common path for custom events: user_id and device_unique_id are always set, and server, role
     * and role_level only when SdkContext holds a RoleInfo. Events sent before a role is set
     * therefore carry only the first two.
     */
    private void logEvent(String event) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", UserManager.getInstance().getUserId());
        bundle.putString("device_unique_id", SdkContext.getInstance().getDeviceId());
        RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
        if (roleInfo != null) {
            bundle.putString("server_id", roleInfo.getServerID());
            bundle.putString("server_name", roleInfo.getServerName());
            bundle.putString("role_id", roleInfo.getRoleId());
            bundle.putString("role_name", roleInfo.getRoleName());
            bundle.putString("role_level", roleInfo.getRoleLevel() + "");
        }
        analytics.logEvent(event, bundle);
    }

    /**
     * A money string that does not parse, such as "", makes parseDouble throw; the exception is
     * printed and no purchase event is logged. Unlike logEvent, role_level is not included.
     */
    public void trackPayment(String money, String gameTransId) {
        Log.d("FirebaseAnalytics", "payment");
        try {
            double amount = Double.parseDouble(money);
            Bundle bundle = new Bundle();
            // Parsed as a double, so "4.99" is stored as 4.99.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            // gameTransId fills both the standard transaction id and the order_sn parameter.
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, gameTransId);
            bundle.putString("user_id", UserManager.getInstance().getUserId());
            bundle.putString("order_sn", gameTransId);
            bundle.putString("device_unique_id", SdkContext.getInstance().getDeviceId());
            RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
            if (roleInfo != null) {
                bundle.putString("server_id", roleInfo.getServerID());
                bundle.putString("server_name", roleInfo.getServerName());
                bundle.putString("role_id", roleInfo.getRoleId());
                bundle.putString("role_name", roleInfo.getRoleName());
            }
            analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
