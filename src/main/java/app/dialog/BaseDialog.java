/*
 * Base for full-screen, untitled dialogs that look up their layout, views, strings and styles by
 * resource name through ResourceUtil instead of generated ids. onCreate fixes the order: reapply
 * the SDK locale, set up the window, inflate the layout the subclass names, create the optional
 * loading dialog, then call onViewReady, so subclasses see their views in that hook. onStart
 * registers the dialog with DialogManager and dismiss removes it again. Views tagged by name send
 * clicks through onClick to handleViewClick, which closes the dialog for the tag "img_back".
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import sdk.core.SdkContext;
import sdk.core.SdkFlags;

import manager.DialogManager;

import util.Logger;
import util.ResourceUtil;

import webview.ProgressDialog;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected Activity activity;
    private ProgressDialog loadingDialog;

    public BaseDialog(Context context) {
        this(context, ResourceUtil.getStyleId("caveman_activity_dialog"));
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The cast requires an Activity as context; any other Context type throws
        // ClassCastException here. The activity is then used for toasts, locale updates and the
        // loading dialog.
        activity = (Activity) context;
        setCanceledOnTouchOutside(false);
    }

    //设置ToastByID
    protected void showToastById(String stringIdStr) {
        // A zero id means the name did not resolve, and then no toast is shown.
        int stringId = ResourceUtil.getStringId(stringIdStr);
        if (stringId != 0) {
            Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    //设置系统Toast
    protected void showToast(String resStr) {
        if (!TextUtils.isEmpty(resStr))
            Toast.makeText(activity, resStr, Toast.LENGTH_SHORT).show();
    }

    //设置布局
    protected void setLayoutByName(String layoutName) {
        if (TextUtils.isEmpty(layoutName)) {
            return;
        }
        int layoutId = ResourceUtil.getLayoutId(layoutName);
        // Only a positive id is inflated; updateLocale runs again afterwards so the newly inflated
        // layout follows the SDK locale.
        if (layoutId > 0) {
            setContentView(layoutId);
            updateLocale();
        } else {
            Logger.error("layout not found!");
        }
    }

    //通过名字获取View 并给View设置tag
    protected <E extends View> E findTaggedView(String resName) {
        View view = findViewByName(resName);
        if (view != null) {
            // The tag is the resource name itself, which is what handleViewClick checks, for
            // example "img_back".
            view.setTag(resName);
        }
        return (E) view;
    }

    //通过名字获取View
    protected <E extends View> E findViewByName(String name) {
        int id = ResourceUtil.getViewId(name);
        return findViewById(id);
    }

    //设置监听事件
    protected <E extends View> void bindClick(E view) {
        if (view == null) {
            Logger.error("setOnClick view is null");
            return;
        }
        view.setOnClickListener(this);
    }

    protected <E extends View> E findViewAndTag(String resName, String tag) {
        View view = findViewByName(resName);
        if (view != null) {
            view.setTag(tag);
        }
        return (E) view;
    }

    //更新语言刷新，国际化
    public void updateLocale() {
        // Does nothing unless the SDK flag reports a locale change; the same Configuration is then
        // applied to both the activity's and the application's base resources so strings from
        // either use SdkContext's locale.
        if (!SdkFlags.localeChanged) {
            return;
        }
        try {
            Resources resources = activity.getBaseContext().getResources();
            Configuration config = resources.getConfiguration();
            config.locale = SdkContext.getInstance().locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            DisplayMetrics dm = activity.getBaseContext().getResources().getDisplayMetrics();
            activity.getApplication().getBaseContext().getResources().updateConfiguration(config, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    protected void setTitleText(String title, boolean showBack) {
        TextView tvTitle = findViewByName("tv_title");
        if (tvTitle != null) {
            tvTitle.setText(title);
            if (showBack) {
                // The back image is tagged "img_back" and given this listener only when a title
                // view exists and showBack is true.
                bindClick(findTaggedView("img_back"));
            }
        }
    }

    /**
     * 子类实现该方法返回布局文件名
     * 在onCreate方法中被调用
     *
     * @return 布局文件名
     */
    protected abstract String getLayoutName();


    @Override
    public void onClick(View v) {
        handleViewClick(v);
    }


    //处理响应事件
    protected void handleViewClick(View v) {
        // Untagged views are ignored; a view tagged "img_back" dismisses the dialog.
        if (v.getTag() == null) {
            return;
        }
        if (v.getTag().toString() == "img_back") {
            dismiss();
        }
    }


    protected void onViewReady() {
    }

    @Override
    public void dismiss() {
        try {
            // The loading dialog is closed first only when the subclass enables it, and
            // DialogManager drops this dialog after the base dismissal; exceptions are printed so
            // dismiss never throws.
            if (shouldShowLoading()) {
                dismissLoadingDialog();
            }
            super.dismiss();
            DialogManager.getInstance().remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void applyWindowAnimation() {
        getWindow().setWindowAnimations(ResourceUtil.getStyleId("caveman_activity_animation"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateLocale();
        // Window features must be requested before content is set, which happens in
        // setLayoutByName below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A ColorDrawable with no color is transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setLayoutByName(getLayoutName());
        initLoadingDialog();
        // Runs last, after the layout and any loading dialog exist.
        onViewReady();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens on each start, so the manager holds the dialog while it is showing.
        DialogManager.getInstance().push(this);
    }

    /**
     * Lazily creates and caches the dialog; returns null when the activity is null, finishing, or
     * creation throws, leaving the field null so a later call tries again.
     */
    protected ProgressDialog getLoadingDialog() {
        if (null != loadingDialog) {
            return loadingDialog;
        }
        try {
            if (null != activity && !activity.isFinishing()) {
                loadingDialog = new ProgressDialog(activity);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);

                // Cancelling by back key also dismisses the loading dialog.
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadingDialog.dismiss();
                    }
                });
            } else {
                Logger.warn("DialogHttpCallBack Activity is finishing");
                return null;
            }
        } catch (Exception e) {
            loadingDialog = null;
            Logger.warn(e.getMessage());
            return null;
        }

        return loadingDialog;
    }

    protected void showLoadingDialog() {
        if (shouldShowLoading()) {
            // Called for its side effect of filling the cached field; null means no dialog could
            // be made, so nothing is shown.
            if (getLoadingDialog() == null) {
                return;
            }
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    protected void dismissLoadingDialog() {
        if (shouldShowLoading()) {
            if (getLoadingDialog() == null)
                return;
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void initLoadingDialog() {
        if (shouldShowLoading()) {
            getLoadingDialog();
        }
    }

    /**
     * Defaults to false, so all loading helpers do nothing until a subclass overrides this to
     * return true.
     */
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public void show() {
        // Exceptions from showing are printed rather than passed to the caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
