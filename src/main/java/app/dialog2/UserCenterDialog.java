/*
 * Runs a user-center dialog that swaps pages inside one container: a profile page (guest or full
 * info), a feedback form and an account-binding page. onViewReady asks the AccountPresenter for
 * user info, and the presenter answers through the AccountView callbacks, which cache userInfo and
 * pick the page. Every button is routed through handleViewClick by its tag string, so a view only
 * reacts if it has both a tag and a bindClick call. The shared state is userInfo, the name of the
 * last profile page shown and the highlighted menu item, and later steps such as binding and menu
 * highlighting depend on earlier ones having set them.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.dradavik.gamesdk.pojo.CavemanGameUserInfoPojo;
import com.dradavik.gamesdk.view.UserCenterFrameLayout;

import app.dialog.PresenterDialog;
import app.sdk.AccountPresenter;
import manager.DialogManager;
import util.EmailValidator;
import util.ResourceUtil;
import view.AccountView;

/**
 * 用户中心
 */
public class UserCenterDialog extends PresenterDialog<AccountPresenter> implements AccountView {

    /**
     * Name of the last profile page shown (guest or info); the feedback and bind pages do not
     * change it, so addUserInfoView always replaces the profile page under this name.
     */
    private String currentLayoutName;
    /**
     * Side-menu item currently highlighted; set to the "user_center" item in initLoadingDialog and
     * dereferenced by highlightMenuItem on every menu switch.
     */
    private View selectedMenuView;
    private CavemanGameUserInfoPojo userInfo;
    /**
     * Holds one visible page at a time, keyed by layout name; stays null when the dialog layout
     * lacks it, and dismiss checks for that.
     */
    private UserCenterFrameLayout userCenterContainer;

    public UserCenterDialog(Context activity) {
        super(activity);
        applyWindowAnimation();
    }


    /**
     * 同步服务器查询的用户信息
     */
    private void addUserInfoView(CavemanGameUserInfoPojo userInfo) {
        // Called after a successful bind: a fresh info page is inflated and bound with the new
        // data. For example, a guest who binds Google has currentLayoutName set to the guest
        // layout, so the guest page is replaced by an info page.
        this.userInfo = userInfo;
        // attachToRoot is false so the view is not added to the container here; replaceView
        // decides where it goes.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("caveman_layout_user_center_info"), userCenterContainer, false);
        bindUserInfoView(view);
        // The rebuilt page is left INVISIBLE when swapped in, so the bind page currently on screen
        // is not covered by it.
        view.setVisibility(View.INVISIBLE);
        userCenterContainer.replaceView(currentLayoutName, view);
    }


    private void bindUserInfoView(View view) {
        // With no cached user the page keeps its layout defaults and none of its buttons get click
        // handlers.
        if (userInfo == null) {
            return;
        }
        ImageView platformLogoView = view.findViewById(ResourceUtil.getViewId("iv_platform_logo"));
        // Login types other than email, Google and Facebook, such as guest, keep whatever logo the
        // layout sets.
        switch (userInfo.getLogin_type()) {
            case CavemanGameUserInfoPojo.EMAIL:
                platformLogoView.setImageResource(ResourceUtil.getDrawableId("caveman_svg_gamebox"));
                break;
            case CavemanGameUserInfoPojo.GOOGLE:
                platformLogoView.setImageResource(ResourceUtil.getDrawableId("caveman_svg_google"));
                break;
            case CavemanGameUserInfoPojo.FACEBOOK:
                platformLogoView.setImageResource(ResourceUtil.getDrawableId("caveman_svg_facebook"));
                break;
        }
        ((TextView) view.findViewById(ResourceUtil.getViewId("tv_user_name"))).setText(userInfo.getUser_name());
        ((TextView) view.findViewById(ResourceUtil.getViewId("tv_user_id"))).setText("ID:" + userInfo.getUser_id());
        View btn_bind_account = view.findViewById(ResourceUtil.getViewId("btn_bind_account"));
        // Tags are set in code because handleViewClick dispatches only on these exact strings.
        btn_bind_account.setTag("btn_bind_account");
        bindClick(btn_bind_account);
        View btn_login_out = view.findViewById(ResourceUtil.getViewId("btn_login_out"));
        btn_login_out.setTag("btn_login_out");
        bindClick(btn_login_out);
    }

    /**
     * 游客界面
     */
    private void showGuestView() {
        View view = loadView("caveman_layout_user_center_guest");
        if (view == null) {
            return;
        }
        // Recorded so a later bind success replaces this guest page with a full info page.
        currentLayoutName = "caveman_layout_user_center_guest";
        ((TextView) findViewByName("tv_user_id")).setText("ID:" + userInfo.getUser_id());
        bindClick(findTaggedView("btn_bind_account"));
        bindClick(findTaggedView("btn_login_out"));

    }

    /**
     * Shows the named page and returns it; a null page means the layout could not be shown, so the
     * whole dialog is closed and callers must stop on null.
     */
    private View loadView(String name) {
        View view = userCenterContainer.showPage(name);
        if (view == null) {
            Log.e("UserCenterDialog", name + " is null");
            showToastById("caveman_load_view_error");
            dismiss();
        }
        return view;
    }

    private void showFeedbackView() {
        if (loadView("caveman_layout_user_center_feedback") == null) {
            return;
        }
        // Submit is bound on each visit; its tag routes it to submitFeedback.
        bindClick(findTaggedView("btn_submit"));
    }

    private void showInfoView() {
        View view = loadView("caveman_layout_user_center_info");
        if (view == null) {
            return;
        }
        currentLayoutName = "caveman_layout_user_center_info";
        bindUserInfoView(view);
    }

    @Override
    public void onUserInfoFetched(CavemanGameUserInfoPojo userInfo) {
        // Caching lets a later "user_center" menu click redraw from memory instead of asking the
        // presenter again.
        this.userInfo = userInfo;
        // The help menu item is only wired after user info arrives, so the feedback page cannot be
        // reached before that.
        bindClick(findTaggedView("user_center_help"));
        // login type 2 is a guest account
        if (userInfo.getLogin_type() == CavemanGameUserInfoPojo.GUEST) {
            showGuestView();
        } else {
            showInfoView();
        }
    }


    @Override
    protected AccountPresenter createPresenter() {
        return new AccountPresenter();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }


    @Override
    public void onError(String error) {

    }

    @Override
    public void onFeedbackSubmitted() {
        // The presenter calls this after a successful submit; the dialog closes along with the
        // form.
        showToastById("caveman_feedback_submit_success");
        dismiss();
    }

    @Override
    public void onGoogleBindSuccess(CavemanGameUserInfoPojo userInfo) {
        // Rebuilds the profile page from the updated user, then flips the bind page's Google label
        // to "unbind" and clears the button's tag, so handleViewClick matches no case and further
        // taps do nothing.
        addUserInfoView(userInfo);
        ((TextView) findViewByName("tv_bind_google")).setText(ResourceUtil.getStringId("caveman_user_center_unbind"));
        findViewAndTag("google_bind", "");
    }

    @Override
    public void onFacebookBindSuccess(CavemanGameUserInfoPojo userInfo) {
        // Same steps as the Google case, applied to the Facebook label and button.
        addUserInfoView(userInfo);
        ((TextView) findViewByName("tv_bind_facebook")).setText(ResourceUtil.getStringId("caveman_user_center_unbind"));
        findViewAndTag("facebook_bind", "");
    }

    @Override
    public void onUserInfoError() {

    }

    @Override
    public void dismiss() {
        // Removing the pages first releases them before the dialog closes; the null check covers
        // an init that failed to find the container.
        if (userCenterContainer != null) {
            userCenterContainer.removeAllViews();
        }
        super.dismiss();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * 绑定界面，用于切换状态
     */
    private void showBindView() {
        // Binding page: each provider row shows bind or unbind based on the cached flags.
        View view = loadView("caveman_layout_user_center_bind");
        if (view == null) {
            return;
        }
        updateBindButtons(view);
    }

    private void updateBindButtons(View view) {
        setTitleText(ResourceUtil.getString("caveman_bind_account_title"), false);
        TextView googleTv = findTaggedView("tv_bind_google");
        TextView facebookTv = findTaggedView("tv_bind_facebook");
        // Without cached user info both labels keep their layout text and neither provider button
        // gets a click handler.
        if (userInfo != null) {
            //已绑定
            if (userInfo.getIs_bind_google() == CavemanGameUserInfoPojo.BIND_TAG) {
                googleTv.setText(ResourceUtil.getStringId("caveman_user_center_unbind"));
            } else {
                googleTv.setText(ResourceUtil.getStringId("caveman_user_center_bind"));
                bindClick(findTaggedView("google_bind"));
            }
            //已绑定
            if (userInfo.getIs_bind_facebook() == CavemanGameUserInfoPojo.BIND_TAG) {
                facebookTv.setText(ResourceUtil.getStringId("caveman_user_center_unbind"));
            } else {
                facebookTv.setText(ResourceUtil.getStringId("caveman_user_center_bind"));
                bindClick(findTaggedView("facebook_bind"));
            }
        }
    }

    private void requestFacebookBind() {
        getPresenter().loginWithFacebook();
    }

    private void requestGoogleBind() {
        getPresenter().loginWithGoogle();
    }

    private void showSwitchUserHint() {
        // Only the confirm code acts: all SDK dialogs are closed before the SDK starts switching
        // accounts, and any other result leaves the user center open.
        new CommAlertDialog(activity, "caveman_layout_switch_user_hint", new SdkCallbackListener<String>() {
            @Override
            public void callback(int callBackCode, String arg) {
                if (callBackCode == SDKCode.COMM_ALERT_CONFIRM) {
                    DialogManager.getInstance().dismissAll();
                    CavemanGameSdk.getInstance()
                            .cavemanSdkSwitchLogin(activity);
                }
            }
        }).show();
    }

    @Override
    protected void handleViewClick(View view) {
        // Views without a tag carry no action, and an empty-string tag matches no case either.
        if (view.getTag() == null) {
            return;
        }
        switch (view.getTag().toString()) {
            case "user_center_close":
                dismiss();
                break;
            case "user_center":
                // First visit loads from the presenter; later visits reuse the cached user and
                // rerun the guest/info choice.
                if (userInfo == null) {
                    getPresenter().loadUserInfo();
                } else {
                    onUserInfoFetched(userInfo);
                }
                highlightMenuItem(view);
                break;
            case "user_center_help":
                showFeedbackView();
                highlightMenuItem(view);
                break;
            case "btn_bind_account":
                showBindView();
                break;
            case "btn_login_out":
                showSwitchUserHint();
                break;
            case "google_bind":
                requestGoogleBind();
                break;
            case "facebook_bind":
                requestFacebookBind();
                break;
            case "btn_submit":
                submitFeedback();
                break;
        }
    }

    /**
     * The email must pass EmailValidator before the text is checked for emptiness, so a bad email
     * is reported first even if the feedback is blank; on success the presenter later calls
     * onFeedbackSubmitted.
     */
    private void submitFeedback() {
        EditText directEmailView = findViewByName("edt_email");
        EditText directFeedbackView = findViewByName("edt_feedback");
        if (!EmailValidator.isValid(directEmailView.getText().toString())) {
            showToastById("caveman_email_invalid");
            return;
        }
        if (TextUtils.isEmpty(directFeedbackView.getText().toString())) {
            showToastById("caveman_feedback_empty");
            return;
        }
        getPresenter().submitFeedback(directEmailView.getText().toString(), directFeedbackView.getText().toString());

    }

    private void highlightMenuItem(View currentMenu) {
        // Clicking the already-selected item leaves the backgrounds as they are.
        if (selectedMenuView == currentMenu) {
            return;
        }
        // Relies on selectedMenuView having been set in initLoadingDialog; the old item's
        // background is cleared before the new one is painted.
        selectedMenuView.setBackgroundColor(Color.TRANSPARENT);
        currentMenu.setBackgroundResource(ResourceUtil.getColorId("caveman_user_menu_item_bg"));
        selectedMenuView = currentMenu;
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Starts the fetch whose result arrives in onUserInfoFetched and shows the first page.
        getPresenter().loadUserInfo();
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        // Without the container no page can be shown, so the dialog closes and no menu buttons are
        // wired.
        userCenterContainer = findViewByName("user_center_container");
        if (userCenterContainer == null) {
            Log.e("UserCenterDialog", "userCenterContainer is null");
            showToastById("caveman_load_view_error");
            dismiss();
            return;
        }
        bindClick(findTaggedView("user_center_close"));
        // The "user_center" item starts highlighted, matching the profile page that the first
        // fetch shows.
        selectedMenuView = findTaggedView("user_center");
        bindClick(selectedMenuView);
    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_user_center";
    }
}
