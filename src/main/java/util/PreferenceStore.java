/*
 * Holds one application-wide SharedPreferences file and a single shared editor, both set up once
 * by init. init must run before getInstance, which returns null until then. Every put commits at
 * once, so the next get sees the new value.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static PreferenceStore instance = null;

    private static String PREFERENCES_NAME = "SharedPreferences";

    private static SharedPreferences preferences;

    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        // The second check inside the lock means concurrent first calls create one instance. Later
        // calls, even with another context, change nothing.
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                    // Mode 0 is Context.MODE_PRIVATE.
                    preferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
                    editor = preferences.edit();

                }
            }
        }
    }

    private PreferenceStore() {
    }

    public void putString(String key, String value) {
        // commit writes on the calling thread and returns only when the write is finished.
        editor.putString(key, value).commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
