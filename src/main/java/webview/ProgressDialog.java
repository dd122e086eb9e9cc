/*
 * Shows a centered, cancelable loading dialog whose circular animation runs only while it is
 * shown: show looks up the view if needed and starts it, hide stops and hides it, and dismiss
 * stops it and drops the reference so the next show looks it up again.
 */
package webview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dradavik.gamesdk.view.LVCircular;

import util.ResourceUtil;

/**
 * 进度Dialog
 */
public class ProgressDialog extends Dialog {

    private LVCircular loadingView;

    public ProgressDialog(Context context) {
        super(context, ResourceUtil.getStyleId("caveman_progrss_dialog"));
        setContentView(ResourceUtil.getLayoutId("caveman_view_progress_dialog"));
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Touches outside are ignored here, but the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView = null;
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        // The view is looked up again after dismiss has cleared the reference; the content view
        // comes from the constructor, so the lookup works on every show.
        if (loadingView == null) {
            loadingView = findViewById(ResourceUtil.getViewId("caveman_progress_dialog_loading"));
        }
        loadingView.startAnimation();
        loadingView.setVisibility(View.VISIBLE);
    }
}
