/*
 * Static hooks to be forwarded from an app's Activity lifecycle; only resume, pause and stop do
 * any work. Every resume calls AdjustManager.resume and every pause calls AdjustManager.pause.
 * When the Activity's simple class name equals the tag in SdkContext's current RoleInfo, resume
 * stores the current time under SP_ROLE_START_GAME_TIME and stop creates a GameExtraPresenter to
 * report game duration.
 */
package com.dradavik.gamesdk.adapter;

import android.app.Activity;
import android.os.Bundle;

import sdk.core.SdkContext;

import com.dradavik.gamesdk.open.RoleInfo;

import manager.AdjustManager;

import util.Logger;
import util.PreferenceStore;

import app.sdk.GameExtraPresenter;

/**
 * app: 游戏具体跳转的Activity
 * sdk：根据Activity 的变化状态记录用户在线时长
 */
public class GameActivityLifecycleCallbacks {


    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public static void onActivityStarted(Activity activity) {

    }

    public static void onActivityResumed(Activity activity) {
        AdjustManager.resume();

        // roleInfo is read fresh on each call. Null means no role has been set, so the timestamp
        // is skipped, while AdjustManager.resume above has already run.
        RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
        if (roleInfo == null) return;
        // Matching is by simple class name, so an Activity with the same simple name in another
        // package also matches.
        if (activity.getClass().getSimpleName().equals(roleInfo.getTag())) {
            long time = System.currentTimeMillis();
            PreferenceStore.getInstance().putLong("SP_ROLE_START_GAME_TIME", time);
            Logger.debug("onActivityResumed time--->" + time);
        }
    }

    public static void onActivityPaused(Activity activity) {
        AdjustManager.pause();
    }

    public static void onActivityStopped(Activity activity) {
        RoleInfo roleInfo = SdkContext.getInstance().roleInfo;
        if (roleInfo == null) return;
        // This is the same name check as in onActivityResumed, so duration is reported only for
        // the Activity whose resume recorded a start time.
        if (activity.getClass().getSimpleName().equals(roleInfo.getTag())) {
            GameExtraPresenter presenter = new GameExtraPresenter();
            presenter.reportGameDuration();
        }
    }

    public static void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public static void onActivityDestroyed(Activity activity) {

    }


}
