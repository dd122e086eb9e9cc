/*
 * Resumes the account last used on this device by asking the server, with no parameters, for its
 * last login. The result is recorded in UserManager and then finished through
 * LoginPresenter.onLoginSuccess.
 */
package app.sdk;

import android.app.Activity;

import app.http.DialogHttpCallback;
import app.network.ApiRequests;
import app.network.ApiUrls;
import app.network.HttpResult;
import com.dradavik.gamesdk.pojo.CavemanGameGuestInfoPojo;
import com.dradavik.gamesdk.pojo.CavemanGameLoginPojo;
import com.dradavik.gamesdk.pojo.CavemanGameUserInfoPojo;
import manager.UserManager;

public class GuestLoginPresenter {

    /**
     * Held only to bind the request's DialogHttpCallback to this activity.
     */
    private Activity activity;

    public GuestLoginPresenter(Activity activity) {
        this.activity = activity;
    }

    public void resumeLastLogin() {

        ApiRequests.post(ApiUrls.lastLoginUrl, null, new DialogHttpCallback<CavemanGameLoginPojo>(activity, true) {
            @Override
            public void onSuccess(HttpResult<CavemanGameLoginPojo> httpResult) {
                CavemanGameLoginPojo content = httpResult.getData();
                // 保存游客信息
                CavemanGameGuestInfoPojo guest = new CavemanGameGuestInfoPojo();
                guest.setUserID(content.getUser_id());
                guest.setUserToken(content.getGame_user_token());
                guest.setSessionToken(content.getAccess_token());
                // Only a guest account refreshes the cached guest credentials; other account types
                // leave any earlier guest cache as it was, though the login type below is stored
                // for every type.
                if (content.getReg_type() == CavemanGameUserInfoPojo.GUEST) {
                    UserManager.getInstance().saveGuestInfo(guest);
                }
                UserManager.getInstance().setLoginType(content.getReg_type());
                // The new LoginPresenter has no view attached, so its view calls inside
                // onLoginSuccess only log an error; the token saving, Adjust tracking, dialog
                // dismissal and SDK login notification still run.
                new LoginPresenter().onLoginSuccess(content);
            }
        });
    }
}
