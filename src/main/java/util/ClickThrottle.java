/*
 * Tells whether an action, keyed by a string, repeats within two seconds of its previous call. The
 * last call time for each key is kept in a static map created on first use.
 */
package util;

import java.util.HashMap;

public class ClickThrottle {
    private static HashMap<String, Long> timestamps;

    public static boolean isRapidRepeat(String key) {

        if (timestamps == null) {
            timestamps = new HashMap<>();
        }

        if (!timestamps.containsKey(key)) {
            timestamps.put(key, System.currentTimeMillis());
            return false;
        }
        // The time is stored on every call, even a rapid one, so taps every 1.5 s stay rapid for
        // as long as they continue. The first call for a key is never rapid.
        boolean isRapid = (System.currentTimeMillis() - timestamps.get(key) < 2000L);
        timestamps.put(key, System.currentTimeMillis());
        return isRapid;
    }

    /**
     * Removing the key makes the next isRapidRepeat call for it count as a first call.
     */
    public static void clearThrottle(String key) {
        if (timestamps == null) {
            return;
        }
        timestamps.remove(key);
    }
}
