/*
 * Base callback that prepares signed request parameters and decodes the server's JSON envelope
 * into a typed HttpResult. onBeforeRequest renames every parameter with a prefix and signs the map
 * in place; this matters because ApiRequests then sends that same map object. onResponse sends
 * malformed JSON, any code other than 200 and undecodable data to onError; otherwise it calls the
 * subclass's onSuccess. onError treats code 402 as an expired session and resets login state.
 */
package app.http;

import android.app.Activity;
import android.text.TextUtils;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.pojo.CavemanGameUserInfoPojo;
import com.dradavik.gamesdk.tools.SignUtils;

import app.error.ApiException2;
import app.network.HttpResult;

import manager.DialogManager;
import manager.UserManager;

import util.ClickThrottle;
import util.JsonUtil;
import util.Logger;
import util.ResourceUtil;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class JsonHttpCallback<T> implements HttpCallback {
    @Override
    public void onBeforeRequest(String url, Map<String, String> params) {
        // A null map goes straight to the signer without renaming, and the map the signer returns
        // is discarded here.
        if (params == null) {
            SignUtils.buildSignedParams(params);
            return;
        }
        // Keys are copied into a new map, and the original is then cleared and refilled, because
        // the caller's map object is what gets sent. Example: {uid=7} becomes {caveman_uid=7}
        // before signing.
        Map<String, String> req = new HashMap<>();
        for (String key : params.keySet()) {
            String newKey = "caveman_" + key;
            req.put(newKey, params.get(key));
        }

        params.clear();
        params.putAll(req);

        SignUtils.buildSignedParams(params);
    }

    @Override
    public void onError(Exception e) {
        Logger.error(e.getLocalizedMessage());
        // token过期: 清除用户信息并重新登录
        if(e instanceof ApiException2){
            ApiException2 error = (ApiException2) e;
            // Clears stored user data, and guest data too for a guest login. It then closes
            // dialogs and resets the login click throttle. Finally it logs out when the SDK has no
            // activity, or starts a login switch on that activity otherwise.
            if(error.getCode() == 402){
                UserManager.getInstance().clearAll();
                if(UserManager.getInstance().getLoginType() == CavemanGameUserInfoPojo.GUEST){
                    UserManager.getInstance().clearGuestInfo();
                }
                DialogManager.getInstance().dismissAll();
                ClickThrottle.clearThrottle("SDK_LOGIN");
                Activity activity = CavemanGameSdk.getInstance().getActivity();
                if(activity == null){
                    CavemanGameSdk.getInstance().cavemanSdkLoginOut();
                }else {
                    CavemanGameSdk.getInstance().cavemanSdkSwitchLogin(activity);
                }
            }
        }
    }

    @Override
    public void onResponse(String response) {
        Logger.debug("onResponse--->" + response);
        HttpResult<T> result = new HttpResult<>();
        try {
            JSONObject object = JsonUtil.toJsonObject(response);
            if (object == null) {
                onError(new ApiException2(1002, ResourceUtil.getString("caveman_json_format_error")));
                return;
            }
            int code = object.getInt("code");
            String message = object.getString("message");
            result.setCode(code);
            result.setMessage(message);

            if (code != 200) {
                onError(new ApiException2(code, message));
                return;
            }

            // The type argument is read from the subclass's generic superclass, so a subclass must
            // fix T to a concrete class. Otherwise this cast throws, and the catch below reports
            // the exception through onError.
            Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];

            if (clazz == null) {
                onError(new ApiException2(1001, ResourceUtil.getString("caveman_content_is_null")));
                return;
            }

            String dataContent = object.isNull("data") ? "" : object.getString("data");

            T data = null;
            // A null or absent data, an empty string, [] or {} all mean no data. onSuccess then
            // gets null data, not an error.
            if (TextUtils.isEmpty(dataContent) || dataContent.equals("[]") || dataContent.equals("{}")) {
                data = null;
            } else if (clazz == String.class) {
                data = (T) dataContent;
            } else {
                data = JsonUtil.fromJson(dataContent, clazz);

                // Non-empty data that fromJson cannot turn into an object is reported as code 1000
                // rather than delivered as success.
                if (data == null) {
                    onError(new ApiException2(1000, ResourceUtil.getString("caveman_content_is_null")));
                    return;
                }
            }
            result.setData(data);
            onSuccess(result);
        } catch (Exception e) {
            // Missing code or message fields and failed casts arrive here as the raw exception,
            // not as an ApiException2.
            onError(e);
        }
    }

    public abstract void onSuccess(HttpResult<T> result);
}
