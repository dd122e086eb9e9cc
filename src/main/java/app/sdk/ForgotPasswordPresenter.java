/*
 * Drives a three-step password recovery against the server. sendCode asks for a code to be mailed.
 * verifyCode posts the email and code and hands the returned CavemanGamePassphrasePojo to the
 * view. resetPassword posts the email, passphrase and new password. Each step talks to the view
 * only from its success callback, and each callback is bound to the view's activity; failures are
 * left to DialogHttpCallback.
 */
package app.sdk;

import app.http.DialogHttpCallback;
import app.network.ApiRequests;
import app.network.ApiUrls;
import app.network.HttpResult;
import com.dradavik.gamesdk.pojo.CavemanGamePassphrasePojo;
import presenter.BasePresenter;
import view.PassphraseView;

import java.util.HashMap;

public class ForgotPasswordPresenter extends BasePresenter<PassphraseView> {
    public void sendCode(String email) {
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        // The send-code endpoint is shared with sign-up in LoginPresenter.sendRegisterCode, which
        // posts type "1"; this flow posts "3".
        param.put("type", "3");
        ApiRequests.post(ApiUrls.emailSendCodeUrl, param, new DialogHttpCallback<String>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<String> httpResult) {
                getView().onRequestSent();
            }
        });
    }

    public void verifyCode(String email, String code) {
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("code", code);
        ApiRequests.post(ApiUrls.emailVerifyCodeUrl, param, new DialogHttpCallback<CavemanGamePassphrasePojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGamePassphrasePojo> httpResult) {
                getView().showPassphrase(httpResult.getData());
            }
        });
    }

    public void resetPassword(String email, String passphrase, String password) {
        HashMap<String, String> param = new HashMap<>();
        param.put("email", email);
        param.put("passphrase", passphrase);
        param.put("password", password);
        // The response is parsed as a passphrase object but its data is never read; success alone
        // triggers onPasswordReset.
        ApiRequests.post(ApiUrls.retrievePasswordUrl, param, new DialogHttpCallback<CavemanGamePassphrasePojo>(getView().getActivity(), true) {
            @Override
            public void onSuccess(HttpResult<CavemanGamePassphrasePojo> httpResult) {
                getView().onPasswordReset();
            }
        });
    }

}
