/*
 * Reports role activity to the server and runs time-zone requests for the game SDK. reportRoleData
 * caches the RoleInfo in SdkContext and, for a game start, stores the start time under a
 * preference key. reportGameDuration later reads both to compute play time, and a successful
 * duration report resets the stored time to -1 so the same session is not sent twice.
 * Questionnaire visibility is checked on each game start and pushed to the SDK callbacks.
 * requestTimeZoneList and switchRegion retry on error using one shared counter.
 */
package app.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dradavik.gamesdk.open.RoleInfo;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.dradavik.gamesdk.open.TimeZoneList;
import com.dradavik.gamesdk.pojo.CavemanGameQuestionnairePojo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.http.DialogHttpCallback;
import app.http.JsonHttpCallback;
import app.network.ApiRequests;
import app.network.ApiUrls;
import app.network.HttpResult;
import manager.AdjustManager;
import manager.UserManager;
import sdk.core.SdkCallbackRegistry;
import sdk.core.SdkContext;
import util.Logger;
import util.PreferenceStore;

/**
 * 页面内，还需要录制游戏时长，报点接口
 */
public class GameExtraPresenter {

    /**
     * Retry counter shared by requestTimeZoneList and switchRegion; it is created when null and
     * set back to null after a success, so the next request starts counting from 0.
     */
    private AtomicInteger retryCount;

    /**
     * 记录角色打开游戏时间
     */
    public void recordRoleStartTime() {
        long time = System.currentTimeMillis();
        // Overwrites any earlier start time, so duration is measured from the most recent call.
        PreferenceStore.getInstance().putLong("SP_ROLE_START_GAME_TIME", time);

        Logger.debug("startRecordRoleTime time--->" + time);
    }

    /**
     * 上报角色数据
     *
     * @param activity
     * @param roleInfo
     */
    public void reportRoleData(Activity activity, RoleInfo roleInfo) {
        // Invalid role data is dropped before anything is cached, tracked or sent.
        if (!roleInfo.isValid()) {
            return;
        }

        // Cached before the type check, so feedback, duration reporting and later calls see this
        // role even for report types other than start or update.
        SdkContext.getInstance().roleInfo = roleInfo;

        if (roleInfo.getReportType() == RoleInfo.START_GAME) {
            // The tag is the simple class name of the calling activity, e.g. com.x.MainActivity
            // gives MainActivity.
            SdkContext.getInstance().roleInfo.setTag(activity.getClass().getSimpleName());
            recordRoleStartTime();
            openQuestionnaire(roleInfo);
        } else if (roleInfo.getReportType() == RoleInfo.ROLE_UPDATE) {
            AdjustManager.trackLevelUp();
        }

        Map<String, String> map = new HashMap<>();
        map.put("server_id", roleInfo.getServerID());
        map.put("server_name", roleInfo.getServerName());
        map.put("role_id", roleInfo.getRoleId());
        map.put("role_name", roleInfo.getRoleName());
        map.put("role_level", roleInfo.getRoleLevel() + "");
        map.put("power", roleInfo.getPower());
        map.put("union", roleInfo.getUnion());
        map.put("server_start_time", roleInfo.getServerStartTime() + "");
        // Numeric fields such as level, server start time and report type are sent as decimal text
        // through string concatenation.
        map.put("type", roleInfo.getReportType() + "");

        ApiRequests.post(ApiUrls.roleReportUrl, map, new JsonHttpCallback<String>() {
            @Override
            public void onSuccess(HttpResult<String> response) {
                Log.d("OtherPresenter", "reportRoleData success!");
            }
        });
    }

    /**
     * 判断服务端是否允许展示问卷
     *
     * @param roleInfo
     */
    public void openQuestionnaire(final RoleInfo roleInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("server_id", roleInfo.getServerID());
        map.put("role_id", roleInfo.getRoleId());

        ApiRequests.post(ApiUrls.questionnaireCheckWriteUrl, map, new JsonHttpCallback<CavemanGameQuestionnairePojo>() {
            @Override
            public void onSuccess(HttpResult<CavemanGameQuestionnairePojo> response) {
                CavemanGameQuestionnairePojo pojo = response.getData();
                // A null payload or one marked invalid hides the questionnaire, and errors do the
                // same, so every response leads to exactly one SHOW or HIDE notification.
                if (pojo != null && !pojo.isInvalid()) {
                    // The show URL is the server URL followed by four query parameters, e.g. URL u
                    // with game 7, role r1, server s2 and token t gives
                    // u?game_id=7&role_id=r1&server_id=s2&token=t; the values are appended as they
                    // are.
                    SdkCallbackRegistry.notifyQuestionnaire(SDKCode.QUESTION_SHOW, new StringBuilder(pojo.getUrl())
                            .append("?game_id=" + SdkContext.getInstance().gameId)
                            .append("&role_id=" + roleInfo.getRoleId())
                            .append("&server_id=" + roleInfo.getServerID())
                            .append("&token=" + UserManager.getInstance().getUserToken())
                            .toString());
                } else {
                    SdkCallbackRegistry.notifyQuestionnaire(SDKCode.QUESTION_HIDE, "");
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                SdkCallbackRegistry.notifyQuestionnaire(SDKCode.QUESTION_HIDE, "");
            }
        });
    }

    /**
     * 汇报游戏时间
     */
    public void reportGameDuration() {
        RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
        if (roleInfo == null) {
            return;
        }

        // -1 marks that no start time is recorded or that the last duration was already reported.
        long startTime = PreferenceStore.getInstance().getLong("SP_ROLE_START_GAME_TIME", -1L);
        if (startTime == -1L) {
            return;
        }

        // Elapsed milliseconds are truncated to whole seconds: a start 6,900 ms ago gives 6 and is
        // reported, while 5,999 ms gives 5 and is skipped, because only durations above 5 seconds
        // are sent.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        Logger.error("game duration time 秒--->" + duration);
        if (duration > 5) {
            reportRoleDuration(roleInfo, duration);
        }
    }

    /**
     * 角色游戏时长上报
     *
     * @param roleInfo
     * @param duration
     */
    public void reportRoleDuration(RoleInfo roleInfo, long duration) {
        Map<String, String> map = new HashMap<>();
        map.put("server_id", roleInfo.getServerID());
        map.put("role_id", roleInfo.getRoleId());
        map.put("duration", duration + "");
        map.put("report_time", System.currentTimeMillis() + "");

        String userToken = UserManager.getInstance().getUserToken();

        // Without a user token nothing is sent and the start time is kept, so a later call can
        // still report the session.
        if (TextUtils.isEmpty(userToken)) {
            Logger.error("token无效，角色时间不上报");
            return;
        }

        // The token travels in the URL query rather than in the form map.
        ApiRequests.post(ApiUrls.roleDurationUrl + "?token=" + userToken, map, new JsonHttpCallback<String>() {
            @Override
            public void onSuccess(HttpResult<String> response) {
                Log.d("OtherPresenter", "reportRoleDuration success!");
                //完成上报后，将上报时间设定为初值
                PreferenceStore.getInstance().putLong("SP_ROLE_START_GAME_TIME", -1L);
            }
        });
    }

    /**
     * 获取时区列表
     */
    public void requestTimeZoneList(final Activity activity, final boolean showDialog, final SdkCallbackListener<TimeZoneList> callback) {
        // Creating the counter only when it is null lets each retry reuse the same counter instead
        // of starting a new one.
        if (retryCount == null) {
            retryCount = new AtomicInteger(0);
        }

        ApiRequests.post(ApiUrls.zoneListUrl, null, new DialogHttpCallback<TimeZoneList>(activity, showDialog) {
            @Override
            public void onSuccess(HttpResult<TimeZoneList> response) {
                TimeZoneList zoneList = response.getData();
                // The server's default zone becomes the SDK time zone before the caller is
                // notified.
                SdkContext.getInstance().setTimeZone(zoneList.getDefaultZone());

                callback.callback(SDKCode.SUCCESS, zoneList);
                retryCount = null;
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);

                // A retry is issued before the counter is incremented. After 5 failures the
                // caller's callback gets code 1 with no list.
                if (retryCount.get() < 5) {
                    requestTimeZoneList(activity, showDialog, callback);
                    retryCount.incrementAndGet();
                } else {
                    callback.callback(SDKCode.FAILURE, null);
                }
            }
        });
    }

    /**
     * 切换时区
     */
    public void switchRegion(final Activity activity, final String regionCode, final boolean showDialog, final SdkCallbackListener<String> callback) {
        if (retryCount == null) {
            retryCount = new AtomicInteger(0);
        }

        Map<String, String> map = new HashMap<>(25);
        map.put("regional_code", regionCode);

        ApiRequests.post(ApiUrls.changeZoneUrl, map, new DialogHttpCallback<String>(activity, showDialog) {
            @Override
            public void onSuccess(HttpResult<String> response) {
                // On success the requested region code itself is stored as the SDK time zone.
                SdkContext.getInstance().setTimeZone(regionCode);

                callback.callback(SDKCode.SUCCESS, "switch success");
                retryCount = null;
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // This method allows at most 3 retries. On final failure the callback gets code 1
                // with the error message, and the time zone stays unchanged.
                if (retryCount.get() < 3) {
                    switchRegion(activity, regionCode, showDialog, callback);
                    retryCount.incrementAndGet();
                } else {
                    callback.callback(SDKCode.FAILURE, e.getLocalizedMessage());
                }
            }
        });
    }
}
