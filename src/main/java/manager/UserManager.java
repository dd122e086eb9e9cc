/*
 * Holds the signed-in user's id, user token and session token. Each value is written both to
 * memory and to PreferenceStore, and it is read back from the store whenever the in-memory copy is
 * empty, so the values survive process restarts. The login type lives only in the store. Guest
 * credentials are kept separately as Base64-encoded JSON so they outlive clearAll. Activity
 * results are forwarded to the Google and Facebook managers.
 */
package manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dradavik.gamesdk.pojo.CavemanGameGuestInfoPojo;

import util.Base64Util;
import util.JsonUtil;
import util.PreferenceStore;

public class UserManager {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile UserManager instance;
    private String userId;
    private String userToken;
    private String sessionToken;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        PreferenceStore.getInstance().putString("SP_USER_ID_KEY", this.userId);
    }

    public String getSessionToken() {
        // Null and empty both trigger the reload. After clearAll the store also holds "", so the
        // reload returns "" again.
        if (TextUtils.isEmpty(sessionToken)) {
            sessionToken = PreferenceStore.getInstance().getString("SP_SESSION_TOKEN_KEY", "");
        }
        return sessionToken;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = PreferenceStore.getInstance().getString("SP_USER_ID_KEY", "");
        }
        return userId;
    }

    public String getUserToken() {
        if (TextUtils.isEmpty(userToken)) {
            userToken = PreferenceStore.getInstance().getString("SP_USER_TOKEN_KEY", "");
        }
        return userToken;
    }

    /**
     * Goes through the getters, so the check loads from the store after a restart; all three
     * values must be non-empty.
     */
    public boolean isLoggedIn() {
        return !(TextUtils.isEmpty(getUserId()) || TextUtils.isEmpty(getUserToken())
                || TextUtils.isEmpty(getSessionToken()));
    }

    /**
     * Returns null when nothing was saved or after clearGuestInfo. The decode and parse results
     * are returned without a check.
     */
    public CavemanGameGuestInfoPojo getGuestInfo() {
        String base64Str = PreferenceStore.getInstance().getString("SP_KEY_GUEST", "");
        if (TextUtils.isEmpty(base64Str)) {
            return null;
        }
        String content = Base64Util.decodeBase64(base64Str);
        return JsonUtil.fromJson(content, CavemanGameGuestInfoPojo.class);
    }

    /**
     * Ends only the third-party sessions; the stored ids and tokens stay until clearAll.
     */
    public void logoutSessions() {
        GoogleManager.getInstance().signOut();
        FacebookManager.getInstance().logOut();
    }

    public void clearGuestInfo() {
        PreferenceStore.getInstance().putString("SP_KEY_GUEST", "");
    }

    /**
     * Writes empty strings instead of removing keys, which the getters then treat as absent.
     */
    public void clearAll() {
        setUserId("");
        setUserToken("");
        setSessionToken("");
    }

    /**
     * Returns 0 when no login type has ever been stored.
     */
    public int getLoginType() {
        return PreferenceStore.getInstance().getInt("SP_LOGIN_TYPE", 0);
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        PreferenceStore.getInstance().putString("SP_USER_TOKEN_KEY", this.userToken);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        PreferenceStore.getInstance().putString("SP_SESSION_TOKEN_KEY", this.sessionToken);
    }

    public void setLoginType(int loginType) {
        PreferenceStore.getInstance().putInt("SP_LOGIN_TYPE", loginType);
    }

    /**
     * Every result goes to both managers unfiltered.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GoogleManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Stops without writing when serialization or encoding yields nothing, so any previously saved
     * guest stays in place.
     */
    public void saveGuestInfo(CavemanGameGuestInfoPojo guest) {
        String json = JsonUtil.toJson(guest);
        if (TextUtils.isEmpty(json)) {
            Log.e("UserManager", "saveGuestInfo json数据为空");
            return;
        }
        String content = Base64Util.encodeBase64(json);
        if (TextUtils.isEmpty(content)) {
            Log.e("UserManager", "saveGuestInfo base64数据为空");
            return;
        }
        PreferenceStore.getInstance().putString("SP_KEY_GUEST", content);
    }
}
