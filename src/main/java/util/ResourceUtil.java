/*
 * Looks up resource ids by name in the application package through Resources.getIdentifier, which
 * returns 0 for an unknown name. It also returns localized strings. The context comes from
 * ApplicationHolder, and the package name is fetched once and cached.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import sdk.core.ApplicationHolder;
import sdk.core.SdkContext;
import sdk.core.SdkFlags;

public class ResourceUtil {
    private static String packageName = "";

    private static Context getAppContext() {
        return ApplicationHolder.getInstance().getApplication();
    }

    private static String getPackageName() {
        // An empty value means not fetched yet, so the first call stores the application's package
        // name.
        if (TextUtils.isEmpty(packageName)) {
            packageName = getAppContext().getPackageName();
        }
        return packageName;
    }

    public static int getDrawableId(String resName) {
        // Each call searches by name again, since only the package name is cached.
        return getAppContext().getResources().getIdentifier(resName, "drawable", getPackageName());
    }

    public static int getViewId(String resName) {
        return getAppContext().getResources().getIdentifier(resName, "id", getPackageName());
    }

    public static int getLayoutId(String resName) {
        return getAppContext().getResources().getIdentifier(resName, "layout", getPackageName());
    }

    public static String getString(String resName) {
        // A missing string resource yields an empty string instead of an exception.
        if (getStringId(resName) == 0) {
            return "";
        }
        // When SdkFlags.localeChanged is set, the application's resource configuration is switched
        // to the SdkContext locale before each read. Strings then come back in that language. The
        // change applies to the shared application resources, not just to this call.
        if (SdkFlags.localeChanged) {
            Resources res = getAppContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(SdkContext.getInstance().locale);
            res.updateConfiguration(conf, dm);
            return res.getString(getStringId(resName));
        } else {
            return getAppContext().getString(getStringId(resName));
        }
    }

    public static int getStringId(String resName) {
        return getAppContext().getResources().getIdentifier(resName, "string", getPackageName());
    }

    public static int getStyleId(String resName) {
        return getAppContext().getResources().getIdentifier(resName, "style", getPackageName());
    }

    public static int getColorId(String resName) {
        return getAppContext().getResources().getIdentifier(resName, "color", getPackageName());
    }

    public static int getDimenId(String resName) {
        return getAppContext().getResources().getIdentifier(resName, "dimen", getPackageName());
    }
}
