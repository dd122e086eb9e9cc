/*
 * Shows a confirm-or-cancel dialog and reports the user's choice to the listener passed to the
 * constructor. The caller picks the layout by resource name. The name is checked when the dialog
 * is built, so a bad layout fails before the dialog can be shown. getLayoutName then hands that
 * same name back to the base dialog.
 */
package app.dialog2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SdkCallbackListener;

import app.dialog.BaseDialog;
import util.ResourceUtil;

public class CommAlertDialog extends BaseDialog {

    private String layoutName;
    private SdkCallbackListener<String> callback;

    private static final String KEY_CONFIRM_BUTTON = "btn_confirm";
    private static final String KEY_CANCEL_BUTTON = "btn_cancel";

    public CommAlertDialog(Context context, String layoutName, SdkCallbackListener<String> callback) {
        super(context);
        this.layoutName = layoutName;
        // getLayoutId returns 0 when no layout resource has this name, so an empty or unknown name
        // throws here.
        if (TextUtils.isEmpty(layoutName) || ResourceUtil.getLayoutId(layoutName) == 0) {
            throw new RuntimeException("CommAlertDialog layoutName is null");
        }
        this.callback = callback;
    }

    @Override
    protected String getLayoutName() {
        return this.layoutName;
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        // The layout must tag its back, cancel and confirm views with exactly these strings, or
        // their clicks never reach handleViewClick.
        bindClick(findTaggedView("img_back"));
        bindClick(findTaggedView(KEY_CANCEL_BUTTON));
        bindClick(findTaggedView(KEY_CONFIRM_BUTTON));
    }

    @Override
    protected void handleViewClick(View view) {
        // Views without a tag are ignored. Back and cancel both report COMM_ALERT_CANCEL, and
        // confirm reports COMM_ALERT_CONFIRM, each with an empty message. The listener always runs
        // before the dialog is dismissed.
        if (view.getTag() == null) {
            return;
        }
        String tag = view.getTag().toString();
        switch (tag) {
            case KEY_CANCEL_BUTTON:
            case "img_back":
                callback.callback(SDKCode.COMM_ALERT_CANCEL, "");
                dismiss();
                break;
            case KEY_CONFIRM_BUTTON:
                callback.callback(SDKCode.COMM_ALERT_CONFIRM, "");
                dismiss();
                break;
        }
    }
}
