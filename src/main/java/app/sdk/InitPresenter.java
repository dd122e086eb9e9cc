/*
 * Runs SDK start-up once per process. init recreates the toolbar on the given activity and answers
 * success at once if an earlier init finished. Otherwise it starts Adjust and calls checkConfig,
 * which fails when no game id is set. On success checkConfig reports success and then races two
 * triggers into startInit: the Google ad id callback and a 2000 ms timer. The initPending gate
 * lets only the first trigger through. startInit stores device ids, then loads the SDK config with
 * retries, reports the device to get the time zone, and starts billing.
 */
package app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.adjust.sdk.OnDeviceIdsRead;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.dradavik.gamesdk.open.TimeZoneItem;
import com.dradavik.gamesdk.pojo.CavemanGameSdkConfigPojo;

import annotations.ServiceLocator;
import app.http.JsonHttpCallback;
import app.network.ApiRequests;
import app.network.ApiUrls;
import app.network.HttpResult;
import manager.AdjustManager;
import manager.GoogleBillingManager;
import manager.ToolbarManager;
import sdk.core.SdkContext;
import sdk.core.SdkFlags;
import util.DeviceInfo;
import util.Logger;
import util.ResourceUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class InitPresenter {
    /**
     * True until startInit first runs; whichever trigger comes second finds it false and only
     * logs.
     */
    private volatile boolean initPending = true;
    private SdkCallbackListener<String> callbackListener;
    private Activity activity;
    /**
     * Created lazily on the first loadSdkConfig call and never reset, so the retry budget is
     * shared by every call on this presenter.
     */
    private AtomicInteger retryCount;

    private void checkConfig() {
        SdkContext sdkContext = SdkContext.getInstance();
        if (TextUtils.isEmpty(sdkContext.gameId)) {
            callbackListener.callback(SDKCode.FAILURE, ResourceUtil.getString("caveman_platform_config_error"));
        } else {
            // Set before the success callback so that a later init call takes the early return in
            // init.
            SdkFlags.sdkInitialized = true;
            callbackListener.callback(SDKCode.SUCCESS, "init success!");
            // 获取googleAdId
            AdjustManager.fetchGoogleAdId(activity.getApplication(), new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String s) {
                    Logger.info("googleAdId--->" + s);
                    // An empty ad id leaves any value already in SdkContext in place, but start-up
                    // still proceeds.
                    if (!TextUtils.isEmpty(s)) {
                        SdkContext.getInstance().googleAdId = s;
                    }
                    startInit();
                }
            });

            // Fallback so that start-up is not held up when the ad id is slow or never arrives.
            // The no-argument Handler binds to the calling thread's Looper, so checkConfig must
            // run on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("after 2000");
                    startInit();
                }
            }, 2000);
        }
    }

    private void startInit() {
        if (!initPending) {
            Logger.debug("初始化已经完成");
            return;
        }
        Logger.debug("开始初始化操作");
        // Cleared before the work below, so a trigger arriving while the requests are being posted
        // returns early instead of repeating them.
        initPending = false;
        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.setDeviceId(DeviceInfo.getDeviceId());
        sdkContext.androidId = DeviceInfo.getAndroidId(activity);
        loadSdkConfig();
        loadTimeZone();
        startBilling(activity);
    }

    private void loadTimeZone() {
        ApiRequests.post(ApiUrls.deviceReportUrl, null, new JsonHttpCallback<TimeZoneItem>() {
            @Override
            public void onSuccess(HttpResult<TimeZoneItem> result) {
                // The Adjust init event is tracked only when ext equals "1"; the time zone key is
                // stored either way.
                if ("1".equals(result.getData().getExt())) {
                    AdjustManager.trackInit();
                }
                SdkContext.getInstance().setTimeZone(result.getData().getKey());
            }
        });
    }

    /**
     * 初始化
     */
    public void init(Activity activity, SdkCallbackListener<String> callbackListener) {
        this.activity = activity;
        ServiceLocator.get(ToolbarManager.class).createToolbar(this.activity);
        // The toolbar above is recreated even on this early return, and the new callbackListener
        // is not kept, because only the first init path needs it.
        if (SdkFlags.sdkInitialized) {
            callbackListener.callback(SDKCode.SUCCESS, "init success!");
            return;
        }
        this.callbackListener = callbackListener;
        AdjustManager.init(activity.getApplication());
        checkConfig();
    }

    private void startBilling(Activity activity) {
        GoogleBillingManager.getInstance().start(activity);
    }

    public void loadSdkConfig() {
        if (retryCount == null) {
            retryCount = new AtomicInteger(0);
        }
        ApiRequests.post(ApiUrls.configUrl, null, new JsonHttpCallback<CavemanGameSdkConfigPojo>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Retries re-post while the count is below 5, and the count rises after each
                // re-post is issued. Trace: errors at counts 0, 1, 2, 3 and 4 each re-post, and
                // the fifth raises the count to 5, so a sixth error stops. That gives at most six
                // attempts in all. A success does not reset the count.
                if (retryCount.get() < 5) {
                    loadSdkConfig();
                    retryCount.incrementAndGet();
                }
            }

            @Override
            public void onSuccess(HttpResult<CavemanGameSdkConfigPojo> result) {
                SdkContext sdkContext = SdkContext.getInstance();
                sdkContext.setSdkConfig(result.getData());
            }
        });
    }
}
