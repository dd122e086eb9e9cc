/*
 * Reads device and package identifiers. The methods that catch a failed lookup return an empty
 * string instead of throwing. getDeviceId keeps a random UUID in PreferenceStore under DEVICE_ID,
 * making and saving it on the first call and returning the same value on later calls.
 * PreferenceStore.init must have run first, because getInstance returns null before that.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {

    public static String getAndroidId(Context context) {
        String result = "";
        try {
            // Any exception, as well as a null or empty id, leaves the result empty.
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                result = "";
            } else {
                result = androidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getPackageName(Context context) {
        String result = "";
        try {
            String pkg = context.getPackageName();
            // Looks up the package info for the context's own package and returns its packageName.
            // A NameNotFoundException gives an empty string.
            result = context.getPackageManager().getPackageInfo(pkg, 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getVersionCode(Context context) {
        String result = "";
        try {
            String pkg = context.getApplicationContext().getPackageName();
            int versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(pkg, 0).versionCode;
            // The integer version code becomes a string, so 42 turns into "42". On a lookup
            // failure the result stays empty.
            result = "" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getVersionName(Context context) {
        String result;
        try {
            String pkg = context.getApplicationContext().getPackageName();
            // versionName is returned as PackageInfo holds it. Only a missing package gives an
            // empty string.
            result = context.getApplicationContext().getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public static String getDeviceId() {
        String deviceUuid = PreferenceStore.getInstance().getString("DEVICE_ID", "");
        // An empty stored value counts as missing, so a new UUID is generated and saved.
        if (!TextUtils.isEmpty(deviceUuid)) {
            return deviceUuid;
        }
        deviceUuid = generateUuid();
        PreferenceStore.getInstance().putString("DEVICE_ID", deviceUuid);
        return deviceUuid;
    }
}
