/*
 * Shows a titled page in an embedded web view and loads the constructor's URL through the base
 * class's retry loading once the view is ready. The web view, error view and retry button ids are
 * looked up by resource name for BaseWebDialog. The back key closes the whole dialog.
 */
package app.dialog2;

import android.content.Context;

import app.dialog.BaseWebDialog;
import util.ResourceUtil;

public class WebViewDialog extends BaseWebDialog {

    private String title;

    private String url;

    public WebViewDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    public WebViewDialog(Context context, String url, String title) {
        this(context, url);
        this.title = title;
    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_web_view";
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // The URL is passed on exactly as the caller gave it.
        loadUrlWithRetry(url);
    }

    @Override
    public void initLoadingDialog() {
        super.initLoadingDialog();
        // With the two-argument constructor the title is never set, so null is passed here.
        setTitleText(title, true);
    }

    @Override
    public void onBackPressed() {
        // The back key closes the dialog rather than leaving back handling to the base class.
        dismiss();
    }

    @Override
    public int getRetryButtonId() {
        return ResourceUtil.getViewId("content_reload");
    }

    @Override
    public int getErrorViewId() {
        return ResourceUtil.getViewId("reload_view");
    }

    @Override
    public int getWebViewId() {
        return ResourceUtil.getViewId("web_view");
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
