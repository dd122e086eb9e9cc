/*
 * Holds the game's listeners in static fields, one slot per kind, so each setter replaces the
 * previous listener and each notify method delivers to whichever is current. Pay, product, bind
 * and questionnaire notifications are dropped silently when their slot is empty, while login and
 * logout without a listener are logged as errors. Slots are never cleared after delivery, so a
 * callback keeps receiving later notifications until replaced.
 */
package sdk.core;

import com.dradavik.gamesdk.open.LoginUserInfo;
import com.dradavik.gamesdk.open.ProductDetails;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SDKPayListener;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.dradavik.gamesdk.open.SdkLoginListener;

import app.sdk.OtherPresenter;

import java.util.List;

import util.Logger;

public final class SdkCallbackRegistry {
    private static SdkLoginListener loginListener;
    private static SDKPayListener payListener;
    /**
     * Has no setter of its own; it is filled only through setAccountBindCallback.
     */
    private static SdkCallbackListener<String> questionnaireCallback;
    private static SdkCallbackListener<String> accountBindCallback;
    private static SdkCallbackListener<List<ProductDetails>> productListCallback;

    public static void setLoginListener(SdkLoginListener l) { loginListener = l; }

    /**
     * Notices load only after a successful login (code 0) and only when a login listener exists;
     * with none, the login result is only logged as an error.
     */
    public static void notifyLogin(int code, LoginUserInfo info) {
        if (loginListener != null) {
            if (code == SDKCode.SUCCESS) new OtherPresenter().loadNotices();
            loginListener.onLogin(code, info);
        } else {
            Logger.error("SdkLoginListener is null!");
        }
    }

    public static void notifyLogout(int code, String msg) {
        if (loginListener != null) {
            loginListener.onLogout(code, msg);
        } else {
            Logger.error("SdkLoginListener is null!");
        }
    }

    public static void notifyQuestionnaire(int code, String msg) {
        if (questionnaireCallback != null) {
            questionnaireCallback.callback(code, msg);
        }
    }

    public static void setPayListener(SDKPayListener l) { payListener = l; }

    public static void notifyPayFinish() {
        if (payListener != null) {
            payListener.onPayFinish();
        }
    }

    public static void notifyPayFailed(String info) {
        if (payListener != null) {
            payListener.onPayFailed(info);
        }
    }

    /**
     * One callback fills both the account-bind and questionnaire slots, so questionnaire results
     * arrive on the same callback as bind results.
     */
    public static void setAccountBindCallback(SdkCallbackListener<String> cb) { accountBindCallback = cb; questionnaireCallback = cb; }
    /**
     * Reports through whichever callback was last passed to setAccountBindCallback.
     */
    public static void notifyAccountBind(int code, String msg) {
        if (accountBindCallback != null) {
            accountBindCallback.callback(code, msg);
        }
    }

    public static void setProductListCallback(SdkCallbackListener<List<ProductDetails>> cb) { productListCallback = cb; }
    /**
     * Delivers to the callback set by the most recent cavemanQueryProduct call, which may belong
     * to a newer query than the one answering.
     */
    public static void notifyProductList(int code, List<ProductDetails> list) {
        if (productListCallback != null) {
            productListCallback.callback(code, list);
        }
    }
}
