/*
 * Builds the common request parameters and signs them. buildSignedParams adds locale, app, device
 * and time values from SdkContext to a map. It then joins every entry in key order with
 * sortAndJoin and stores the native getString result of that text under caveman_signature. The
 * static initializer must load the native library before getString can be called.
 */
package com.dradavik.gamesdk.tools;

import android.util.Log;

import sdk.core.SdkContext;

import manager.AdjustManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SignUtils {
    static {
        // Runs once when the class is initialized; if the library cannot be loaded it throws
        // UnsatisfiedLinkError and the class is unusable.
        System.loadLibrary("CavemanGames");
    }

    public static native String getString(String content);

    /**
     * Fills and returns the caller's map, or a new HashMap when given null. Caller values for the
     * fixed keys below are overwritten, while a caveman_regional_code already present is kept.
     */
    public static Map<String, String> buildSignedParams(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>(25);
        }
        SdkContext sdkContext = SdkContext.getInstance();

        Locale locale = SdkContext.getInstance().locale;
        // Example: an English, United States locale gives "en_US"; a locale without a country
        // gives "en_".
        map.put("caveman_lang", locale.getLanguage() + "_" + locale.getCountry());

        //caveman_game_id(下列都会到加密字符串)
        map.put("caveman_game_id", sdkContext.gameId);
        //包名 : caveman_package_name
        map.put("caveman_package_name", sdkContext.packageName);
        //sdk版本 : caveman_sdk_version
        map.put("caveman_sdk_version", sdkContext.sdkVersion);
        //平台 : caveman_os
        map.put("caveman_os", sdkContext.platform);
        //平台版本 : caveman_os_version
        map.put("caveman_os_version", sdkContext.osVersion);
        //应用版本名 : caveman_apk_version_name
        map.put("caveman_apk_version_name", sdkContext.appVersion);
        //应用版本号 : caveman_apk_version_code
        map.put("caveman_apk_version_code", sdkContext.appVersionCode);
        //caveman_adjust_id : adjust_id
        map.put("caveman_adjust_id", AdjustManager.getAdid());
        //Google 广告 ID caveman_adid
        map.put("caveman_adid", sdkContext.googleAdId);
        //设备唯一ID
        map.put("caveman_device_unique_id", sdkContext.getDeviceId());
        //型号 : caveman_device_version
        map.put("caveman_device_version", sdkContext.deviceModel);
        //制造商 : caveman_device_name
        map.put("caveman_device_name", sdkContext.deviceManufacturer);
        //ANDROID_ID caveman_android_id
        map.put("caveman_android_id", sdkContext.androidId);
        map.put("caveman_device_type", "1");
        //时间 : 毫秒时间拼接为字符串
        map.put("caveman_time", System.currentTimeMillis() + "");
        //caveman_platform_id
        map.put("caveman_platform_id", "1");
        // Every parameter, including the caveman_time millisecond stamp that changes on each call,
        // must be put before the signature line, because the signature covers only the entries
        // present when sortAndJoin runs.
        map.put("sdk_tag", "caveman");
        //时区： caveman_regional_code，未传入时才补上
        if (!map.containsKey("caveman_regional_code")) {
            map.put("caveman_regional_code", sdkContext.getTimeZone());
        }
        //签名 : 排序并拼接为字符串后交给本地库计算
        map.put("caveman_signature", getString(sortAndJoin(map)));
        return map;
    }

    /**
     * 按键排序后拼接为 key=value&key=value 形式的字符串
     */
    public static String sortAndJoin(Map<String, String> paramMap) {
        // The early return also keeps the deleteCharAt call below from running on an empty
        // builder, where it would throw.
        if (paramMap == null || paramMap.size() == 0) {
            Log.e("********", "HashMapKeyValueSort  paramHashMap为空");
            return "";
        }

        List<Map.Entry<String, String>> entries = new ArrayList<>(paramMap.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> item : entries) {
            // Null values become empty and nothing is escaped; for example, {b=2, a=1, c=null}
            // joins to "a=1&b=2&c=" once the trailing '&' is removed.
            stringBuilder.append(item.getKey()).append("=").append(item.getValue() == null ? "" : item.getValue()).append("&");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }
}
