package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks made before a page loads and before HttpClient delivers a result.
 */
public class ConfigChecker {

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * HttpClient reports every result as "no network" when this is false.
     */
    public static boolean isEnabled(Context context) {
        // Mirrors isNetworkConnected; there is no separate switch.
        return isNetworkConnected(context);
    }
}
