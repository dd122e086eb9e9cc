/*
 * Lazily built singleton holding game, app and device identity plus session values such as bind
 * info, role, locale, config and zone. The first getInstance needs the application injected and a
 * non-empty game_id resource; otherwise initialization throws, no instance is stored, and the next
 * call tries again. Device id and zone load lazily: the device id from DeviceInfo while empty, the
 * zone from PreferenceStore under TIME_ZONE_KEY, and setTimeZone writes back to that store. Its
 * public fields are mutable without locking.
 */
package sdk.core;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.BindUserInfo;
import com.dradavik.gamesdk.open.RoleInfo;
import com.dradavik.gamesdk.pojo.CavemanGameSdkConfigPojo;

import java.util.Locale;

import util.DeviceInfo;
import util.Logger;
import util.PreferenceStore;
import util.ResourceUtil;

public  final class SdkContext {
    public String gameId = "";
    private String deviceId = "";
    public  String googleAdId = "";
    public String sdkVersion = "";
    public  String packageName = "";
    public  String appVersion = "";
    public String appVersionCode = "";
    public String deviceManufacturer = "";
    public String deviceModel = "";
    public String platform = "";
    public String osVersion = "";
    private  BindUserInfo bindUserInfo;
    public String androidId = "";
    /**
     * Captured from the default at creation; cavemanSwitchLanguage overwrites it.
     */
    public Locale locale = Locale.getDefault();
    public RoleInfo roleInfo;
    /**
     * Starts as a fresh config object, so getSdkConfig returns non-null until setSdkConfig stores
     * something else.
     */
    private CavemanGameSdkConfigPojo sdkConfig = new CavemanGameSdkConfigPojo();
    private String timeZone = "";
    /**
     * Volatile, like the other holders here, and set only once initialize has filled it.
     */
    private static volatile SdkContext instance = null;

    private SdkContext() {}

   public static final SdkContext getInstance() {
        if (instance == null) {
            synchronized (SdkContext.class) {
                if (instance == null) {
                    SdkContext context = new SdkContext();
                    // Runs inside the lock and before publishing, so no other caller gets the
                    // instance before its fields are filled; a failure leaves none.
                    context.initialize();
                    instance = context;
                }
            }
        }
        return instance;
    }

    private void initialize() {
        // Throws NullPointerException if cavemanInjectApplication has not run yet.
        Application application = ApplicationHolder.getInstance().getApplication();
        gameId = ResourceUtil.getString("game_id");
        if (TextUtils.isEmpty(gameId)) {
            throw new RuntimeException("caveman gameID is null");
        }

        // Creates the CavemanGameSdk proxy if needed; its constructor does not touch SdkContext,
        // so this does not recurse.
        sdkVersion = CavemanGameSdk.getInstance().cavemanGetSdkVersion();
        packageName = DeviceInfo.getPackageName(application);
        appVersion = DeviceInfo.getVersionName(application);
        appVersionCode = DeviceInfo.getVersionCode(application);
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        platform = "android";
        osVersion = Build.VERSION.RELEASE;
    }

    public  void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        Logger.debug("device id--->" + deviceId);
    }

    public String getDeviceId() {
        // Cached after the first non-empty lookup; if DeviceInfo also returns empty, the next call
        // asks again.
        if (TextUtils.isEmpty(deviceId)){
           this.deviceId = DeviceInfo.getDeviceId();
        }
        return this.deviceId;
    }

    public  CavemanGameSdkConfigPojo getSdkConfig() {
        return sdkConfig;
    }

    public String getTimeZone() {
        // Read from storage only while the in-memory value is empty; returns an empty string if
        // nothing is stored.
        if (TextUtils.isEmpty(this.timeZone)){
            this.timeZone = PreferenceStore.getInstance().getString("TIME_ZONE_KEY","");
        }
        return this.timeZone;
    }

    public void setSdkConfig(CavemanGameSdkConfigPojo config) {
        this.sdkConfig = config;
    }


    public  BindUserInfo getBindUserInfo() {
        return bindUserInfo;
    }



    public void setBindUserInfo(BindUserInfo bindUserInfo) {
        this.bindUserInfo = bindUserInfo;
    }

    public void setTimeZone(String timeZone) {
        // Null or empty values are ignored, so this method cannot clear the zone and the stored
        // value stays.
        if (TextUtils.isEmpty(timeZone) ) {
            return;
        }
        this.timeZone = timeZone;
        PreferenceStore.getInstance().putString("TIME_ZONE_KEY",timeZone);
    }
}
