/*
 * Asks the player to confirm leaving the game, using a fixed layout, and reports the answer to the
 * listener given at construction. initLoadingDialog wires the back, cancel and confirm views by
 * tag. handleViewClick maps back and cancel to EXIT_CANCLE and confirm to EXIT_GAME, then
 * dismisses.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;

import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SdkCallbackListener;

import app.dialog.BaseDialog;
import app.sdk.GameExtraPresenter;

public class ExitGameDialog extends BaseDialog {

    private static final String KEY_CONFIRM_BUTTON = "btn_confirm";
    private static final String KEY_CANCEL_BUTTON = "btn_cancel";
    private static final String KEY_BACK_BUTTON = "img_back";
    private SdkCallbackListener<String> callback;

    public ExitGameDialog(Context context, SdkCallbackListener<String> callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        bindClick(findTaggedView(KEY_BACK_BUTTON));
        bindClick(findTaggedView(KEY_CANCEL_BUTTON));
        bindClick(findTaggedView(KEY_CONFIRM_BUTTON));
    }

    @Override
    protected void handleViewClick(View view) {
        // Untagged views are ignored. Any tag other than the three keys falls through the switch
        // with no effect.
        if (view.getTag() == null) {
            return;
        }
        String tag = view.getTag().toString();
        switch (tag) {
            case KEY_BACK_BUTTON:
            case KEY_CANCEL_BUTTON:
                // Only the cancel path records the role start time, on a presenter made just for
                // this call. Confirming exit skips it.
                new GameExtraPresenter().recordRoleStartTime();
                callback.callback(SDKCode.EXIT_CANCLE, "user cancel");
                this.dismiss();
                break;
            case KEY_CONFIRM_BUTTON:
                callback.callback(SDKCode.EXIT_GAME, "exit game");
                this.dismiss();
                break;
        }
    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_exit_game_hint";
    }
}
