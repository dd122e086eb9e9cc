/*
 * Adds a WebView page to BaseDialog, plus an error view that is shown instead when there is no
 * network. The WebView is set up inside the initLoadingDialog override, which BaseDialog.onCreate
 * calls after inflating the layout, so the ids from getWebViewId and getErrorViewId must exist in
 * that layout. dismiss releases the client and destroys the WebView before the base dismissal
 * runs.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import util.ConfigChecker;
import util.ToastUtil;

import webview.WebViewLoadClient;

public abstract class BaseWebDialog extends BaseDialog {
    protected WebView webView;
    protected View errorView;
    private WebViewLoadClient webViewClient;

    public BaseWebDialog(Context context) {
        super(context);
    }

    public abstract int getErrorViewId();

    public abstract int getRetryButtonId();

    public abstract int getWebViewId();

    private void initWebView() {
        webViewClient = new WebViewLoadClient(activity);
        webView = findViewById(getWebViewId());
        WebSettings setting = webView.getSettings();

        //允许执行JS
        setting.setJavaScriptEnabled(true);
        //关闭页面上的缩放按钮
        setting.setSupportZoom(false);
        //关闭应用缓存
        setting.setAppCacheEnabled(false);
        //不使用缓存，直接从网络加载
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //网页支持javascript 自动打开窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //使WebView支持DOM storage API
        setting.setDomStorageEnabled(true);
        //设置此属性，可任意比例缩放
        setting.setUseWideViewPort(true);
        //设置此属性，页面加载时会缩放页面以适应目标窗口
        setting.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, an HTTPS page may not load HTTP resources.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void handleViewClick(View v) {
        // Back clicks go to the subclass's onBackPressed instead of dismissing directly.
        if (v.getTag() != null && v.getTag().toString() == "img_back") {
            onBackPressed();
        }
    }


    @Override
    public abstract void onBackPressed();

    @Override
    public void dismiss() {
        webViewClient.release();
        releaseWebView();
        super.dismiss();
    }

    protected void loadUrlWithRetry(final String url) {
        // Connectivity is checked on each call; offline, a toast and the error view appear and the
        // retry button calls this method again with the same url, so each retry repeats the check.
        if (ConfigChecker.isNetworkConnected(activity)) {
            errorView.setVisibility(View.GONE);
            webView.loadUrl(url);
        } else {
            ToastUtil.showToast(activity, "网络连接失败，请检查网络设置");
            errorView.setVisibility(View.VISIBLE);
            View btn = findViewById(getRetryButtonId());
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadUrlWithRetry(url);
                    }
                });
            }

        }
    }

    @Override
    public void initLoadingDialog() {
        // The base setup runs first so any loading dialog is kept; the error view and WebView are
        // then taken from the inflated layout.
        super.initLoadingDialog();
        errorView = findViewById(getErrorViewId());
        initWebView();
    }

    protected void releaseWebView() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
            webView = null;
        }
    }
}
