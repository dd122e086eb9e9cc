/*
 * Drives a WebView's load feedback and link handling: the progress dialog is created once in the
 * constructor, shown when a page starts and hidden when it finishes or fails. A hidden WebView is
 * made visible once a load ends, with its tag able to defer that by one finished load. SSL errors
 * are put to the user in an alert, and URLs that are not http or https are handed to other apps
 * through intents. release dismisses the progress dialog.
 */
package webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.Logger;
import util.ResourceUtil;

public class WebViewLoadClient extends WebViewClient {

    private Activity activity;
    /**
     * Null when construction failed; every show, hide and dismiss wrapper checks it and prints and
     * swallows exceptions, so a progress failure never stops page handling.
     */
    private ProgressDialog progressDialog;

    public WebViewLoadClient(Activity activity) {
        this.activity = activity;
        createProgressDialog();
    }

    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissing stops the loading animation and drops its view; call this when the WebView's host
     * is going away.
     */
    public void release() {
        dismissProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A hidden WebView with no tag becomes visible. With a tag set, the first finished load
        // only clears it and the next finished load shows the view, so one load is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            if (view.getTag() == null) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setTag(null);
            }
        }
        hideProgress();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The dialog is shown before the default handling, so it appears as early as possible for
        // each page.
        showProgress();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hideProgress();

        // Errors reveal the WebView at once, ignoring the tag, so the error page is not left
        // hidden.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // The load waits on the handler: the confirm button proceeds over the invalid certificate
        // and the cancel button cancels the load.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(ResourceUtil.getString("caveman_ssl_cert_invalid"));
        builder.setPositiveButton(ResourceUtil.getString("caveman_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton(ResourceUtil.getString("caveman_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http and https links return the default result, so the WebView loads them itself. Any
        // other scheme, such as mailto:, is opened outside, and returning true stops the WebView
        // from trying.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            openExternalUrl(url);
            return true;
        }
    }

    private ProgressDialog createProgressDialog() {
        if (progressDialog != null) {
            return progressDialog;
        }
        try {
            progressDialog = new ProgressDialog(activity);
            // These override the constructor's settings, so a touch outside also cancels. The
            // cancel listener then dismisses, which stops the animation and clears the loading
            // view reference.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            progressDialog = null;
            Logger.warn(e.getMessage());
        }
        return progressDialog;
    }


    private void openExternalUrl(String url) {
        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // Any failure, such as a malformed URI or no app able to handle it, is swallowed, so
            // an unsupported link simply does nothing.
            activity.startActivity(intent);
        } catch (Exception e) {    /* ignore it */ }
    }

}
