/*
 * Extends the JSON callback with an optional progress dialog that is shown while a request runs.
 * onBeforeRequest creates the dialog through obtainDialog and shows it. onResponse and onError
 * dismiss it after the parent's handling has run. onError also shows a toast: a timeout text when
 * an ApiException2 message contains "timeout", that message itself for other ApiException2 errors,
 * and a generic failure string for any other exception. A callback instance builds its dialog once
 * and reuses it.
 */
package app.http;

import android.app.Activity;
import android.content.DialogInterface;

import app.error.ApiException2;

import webview.ProgressDialog;

import java.util.Map;

import util.Logger;
import util.ResourceUtil;
import util.ToastUtil;

public abstract class DialogHttpCallback<T> extends JsonHttpCallback<T> {

    protected Activity activity;
    private boolean showDialog = true;

    private ProgressDialog dialog = null;

    public DialogHttpCallback(Activity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    /**
     * Returns the cached dialog, or builds one only while the activity is still usable. It returns
     * null if the activity is null, finishing or destroyed, or if construction throws, so callers
     * must check the result.
     */
    public ProgressDialog obtainDialog() {
        if (dialog != null) {
            return dialog;
        }
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Logger.warn("DialogHttpCallBack Activity is finishing");
                return null;
            }
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DialogHttpCallback.this.dialog.dismiss();
                }
            });
        } catch (Exception e) {
            dialog = null;
            Logger.warn(e.getMessage());
        }
        return dialog;
    }

    @Override
    public void onBeforeRequest(String url, Map<String, String> params) {
        super.onBeforeRequest(url, params);

        // Skips showing when dialogs are turned off or none could be built, so dialog is non-null
        // past this point.
        if (!showDialog || obtainDialog() == null) {
            return;
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        if (showDialog) {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (e instanceof ApiException2) {
            ApiException2 error = (ApiException2) e;
            // A message containing "timeout" is replaced by the localized timeout text; other API
            // messages are shown unchanged.
            if (error.getMessage().contains("timeout")) {
                ToastUtil.showToast(activity, ResourceUtil.getString("caveman_net_connect_time_out"));
            } else {
                ToastUtil.showToast(activity, error.getMessage());
            }
        } else {
            ToastUtil.showToast(activity, ResourceUtil.getStringId("caveman_operate_failed"));
        }
    }

    @Override
    public void onResponse(String response) {
        super.onResponse(response);
        if (showDialog) {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
