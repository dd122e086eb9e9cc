/*
 * Reports game analytics events to Adjust, and for every event except trackInit's also to Firebase
 * through FirebaseManager. init must run first to start the Adjust SDK from the adjust_token
 * resource; pause and resume forward lifecycle calls only after init has been entered. Each track
 * method reads the Adjust event token from a string resource named after the event and throws a
 * RuntimeException if it is empty. It then attaches user, device and, when SdkContext holds one,
 * role callback parameters before sending. The Firebase call comes first, so it is logged even
 * when the Adjust token lookup then throws.
 */
package manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.dradavik.gamesdk.open.RoleInfo;

import sdk.core.SdkContext;
import sdk.core.SdkFlags;
import util.ResourceUtil;

public class AdjustManager {
    /**
     * Starts true and is cleared by the first init call; it both limits init to one run and tells
     * pause and resume whether init has been entered, with volatile making the change visible
     * across threads.
     */
    private static volatile boolean firstInit = true;

    //初始化adjust
    public static void init(Application application) {
        if (firstInit) {
            // The flag is cleared before the token check, so a missing token throws only on the
            // first call and any later init call does nothing.
            firstInit = false;
            String token = ResourceUtil.getString("adjust_token");
            if (TextUtils.isEmpty(token)) {
                throw new RuntimeException("adjust_token is not set");
            }
            // Defaults to WARN logging and the production environment; SdkFlags.testServer
            // switches to VERBOSE logging and the sandbox environment.
            LogLevel logLevel = LogLevel.WARN;
            String environment;
            if (SdkFlags.testServer) {
                logLevel = LogLevel.VERBOSE;
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            } else {
                environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            }
            AdjustConfig adjustConfig = new AdjustConfig(application, token, environment);
            adjustConfig.setLogLevel(logLevel);
            Adjust.onCreate(adjustConfig);
        }
    }

    //初始化
    public static void trackInit() {
        Log.d("AdjustManager", "onInit");
        // Unlike the other events, this one carries only device_unique_id and is not mirrored to
        // Firebase.
        String token = ResourceUtil.getString("adjust_init");
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("adjust_init is not set");
        }
        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.addCallbackParameter("device_unique_id", SdkContext.getInstance().getDeviceId());
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Each trackLevelN and trackLevelUp logs the matching Firebase event, then sends the Adjust
     * event whose token is stored under the resource key passed to trackEvent, e.g. trackLevel3
     * reads the token from adjust_level_3.
     */
    public static void trackLevel1() {
        FirebaseManager.getInstance().trackLevel1();
        trackEvent("adjust_level_1");
    }

    public static void trackLevel2() {
        FirebaseManager.getInstance().trackLevel2();
        trackEvent("adjust_level_2");
    }

    public static void trackLevel3() {
        FirebaseManager.getInstance().trackLevel3();
        trackEvent("adjust_level_3");
    }

    public static void trackLevel4() {
        FirebaseManager.getInstance().trackLevel4();
        trackEvent("adjust_level_4");
    }

    public static void trackLevel5() {
        FirebaseManager.getInstance().trackLevel5();
        trackEvent("adjust_level_5");
    }

    public static void trackLevel6() {
        FirebaseManager.getInstance().trackLevel6();
        trackEvent("adjust_level_6");
    }

    public static void trackLevel7() {
        FirebaseManager.getInstance().trackLevel7();
        trackEvent("adjust_level_7");
    }

    public static void trackLevel8() {
        FirebaseManager.getInstance().trackLevel8();
        trackEvent("adjust_level_8");
    }

    public static void trackLevelUp() {
        FirebaseManager.getInstance().trackLevelUp();
        trackEvent("adjust_level");
    }

    public static void trackLogin() {
        FirebaseManager.getInstance().trackLogin();
        Log.d("AdjustManager", "onLogin");
        String token = ResourceUtil.getString("adjust_login");
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("adjust_login is not set");
        }
        AdjustEvent adjustEvent = new AdjustEvent(token);
        // Carries user_id and device_unique_id but no role fields, unlike trackEvent.
        adjustEvent.addCallbackParameter("user_id", UserManager.getInstance().getUserId());
        adjustEvent.addCallbackParameter("device_unique_id", SdkContext.getInstance().getDeviceId());
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackNewPlayer() {
        FirebaseManager.getInstance().trackNewPlayer();
        Log.d("AdjustManager", "onNewPlayer");
        String token = ResourceUtil.getString("adjust_new_player");
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("adjust_new_player is not set");
        }
        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.addCallbackParameter("user_id", UserManager.getInstance().getUserId());
        adjustEvent.addCallbackParameter("device_unique_id", SdkContext.getInstance().getDeviceId());
        // Role fields are added only when a role has been set on SdkContext; unlike trackEvent,
        // role_level is not sent.
        RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
        if (roleInfo != null) {
            adjustEvent.addCallbackParameter("server_id", roleInfo.getServerID());
            adjustEvent.addCallbackParameter("server_name", roleInfo.getServerName());
            adjustEvent.addCallbackParameter("role_id", roleInfo.getRoleId());
            adjustEvent.addCallbackParameter("role_name", roleInfo.getRoleName());
        }
        Adjust.trackEvent(adjustEvent);
    }

    //生命周期回调
    public static void pause() {
        // Skips the lifecycle call while firstInit is still true, so Adjust is not paused or
        // resumed before init has been entered.
        if (firstInit) return;
        Adjust.onPause();
    }

    public static void resume() {
        if (firstInit) return;
        Adjust.onResume();
    }

    public static String getAdid() {
        // Pass-through to Adjust; no init check is made here.
        return Adjust.getAdid();
    }

    public static void fetchGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        // The result arrives asynchronously through onDeviceIdsRead, not as a return value.
        Adjust.getGoogleAdId(context, onDeviceIdsRead);
    }

    //注册
    public static void trackRegister(int regType) {
        FirebaseManager.getInstance().trackRegister(regType);
        Log.d("AdjustManager", "onRegister");
        String token = ResourceUtil.getString("adjust_register");
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("adjust_register is not set");
        }
        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.addCallbackParameter("user_id", UserManager.getInstance().getUserId());
        // regType is sent as its decimal string, e.g. 2 becomes "2".
        adjustEvent.addCallbackParameter("reg_type", regType + "");
        adjustEvent.addCallbackParameter("device_unique_id", SdkContext.getInstance().getDeviceId());
        Adjust.trackEvent(adjustEvent);
    }


    /**
     * Shared body of the level events: name is both the log message and the string resource key of
     * the Adjust token. user_id and device_unique_id are always added, and server, role and
     * role_level fields only when SdkContext has a RoleInfo.
     */
    private static void trackEvent(String name) {
        Log.d("AdjustManager", name);
        String token = ResourceUtil.getString(name);
        // An empty token throws with the key in the message, e.g. "adjust_level_5 is not set".
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException(name + " is not set");
        }
        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.addCallbackParameter("user_id", UserManager.getInstance().getUserId());
        adjustEvent.addCallbackParameter("device_unique_id", SdkContext.getInstance().getDeviceId());
        RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
        if (roleInfo != null) {
            adjustEvent.addCallbackParameter("server_id", roleInfo.getServerID());
            adjustEvent.addCallbackParameter("server_name", roleInfo.getServerName());
            adjustEvent.addCallbackParameter("role_id", roleInfo.getRoleId());
            adjustEvent.addCallbackParameter("role_name", roleInfo.getRoleName());
            adjustEvent.addCallbackParameter("role_level", roleInfo.getRoleLevel() + "");
        }
        Adjust.trackEvent(adjustEvent);
    }

    //订单支付
    public static void trackPayment(String money, String gameTransId) {
        // Firebase receives the raw money string and parses it itself, so its purchase event is
        // logged even if the token check below throws.
        FirebaseManager.getInstance().trackPayment(money, gameTransId);
        Log.d("AdjustManager", "payment");
        String token = ResourceUtil.getString("adjust_payment");
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("adjust_payment is not set");
        }
        // The token check sits outside the try and still throws to the caller; inside it, a money
        // value such as "abc" makes parseFloat throw, the exception is printed and no Adjust event
        // is sent, while "4.99" becomes revenue 4.99 in USD.
        try {
            float amount = Float.parseFloat(money);
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.setRevenue(amount, "USD");
            // The game transaction id is both the Adjust order id and the order_sn callback
            // parameter.
            adjustEvent.setOrderId(gameTransId);
            adjustEvent.addCallbackParameter("user_id", UserManager.getInstance().getUserId());
            adjustEvent.addCallbackParameter("order_sn", gameTransId);
            adjustEvent.addCallbackParameter("device_unique_id", SdkContext.getInstance().getDeviceId());
            RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
            if (roleInfo != null) {
                adjustEvent.addCallbackParameter("server_id", roleInfo.getServerID());
                adjustEvent.addCallbackParameter("server_name", roleInfo.getServerName());
                adjustEvent.addCallbackParameter("role_id", roleInfo.getRoleId());
                adjustEvent.addCallbackParameter("role_name", roleInfo.getRoleName());
            }
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
