/*
 * Collects an email address and feedback text and submits them through an AccountPresenter, acting
 * as that presenter's AccountView. The submit button is the only view wired here. On a click the
 * input is checked locally, and only valid input reaches the presenter. When the presenter calls
 * onFeedbackSubmitted, a success toast is shown and the dialog closes. The other AccountView
 * callbacks are left empty, since only the feedback path is used.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dradavik.gamesdk.pojo.CavemanGameUserInfoPojo;

import app.dialog.PresenterDialog;
import app.sdk.AccountPresenter;
import util.EmailValidator;
import util.ResourceUtil;
import view.AccountView;

public class FeedbackDialog extends PresenterDialog<AccountPresenter> implements AccountView {
    private static final String KEY_SUBMIT_BUTTON = "btn_submit";
    private static final String KEY_INPUT_FEEDBACK = "edt_feedback";
    private static final String KEY_INPUT_EMAIL = "edt_email";

    public FeedbackDialog(Context context) {
        super(context);
        applyWindowAnimation();
    }


    @Override
    protected AccountPresenter createPresenter() {
        return new AccountPresenter();
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        setTitleText(ResourceUtil.getString("caveman_feed_back_title"), true);
        bindClick(findTaggedView(KEY_SUBMIT_BUTTON));

    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_feedback";
    }

    @Override
    protected void handleViewClick(View view) {
        if (view.getTag() == null) {
            return;
        }
        // The tag is checked before the base handler is called, so untagged views reach neither it
        // nor the switch. Every tagged click, including submit, passes through the base handler
        // first.
        super.handleViewClick(view);
        String tag = view.getTag().toString();
        switch (tag) {
            case KEY_SUBMIT_BUTTON:
                submitFeedback();
                break;
        }
    }

    private void submitFeedback() {
        EditText emailText = findViewByName(KEY_INPUT_EMAIL);
        EditText feedbackText = findViewByName(KEY_INPUT_FEEDBACK);
        // Email is validated first, so with both fields wrong only the email toast appears. Each
        // failed check returns without contacting the presenter. Feedback is only checked for
        // being empty, so text of spaces alone passes.
        if (EmailValidator.isValid(emailText.getText().toString()) == false) {
            showToastById("caveman_email_invalid");
            return;
        } else if (TextUtils.isEmpty(feedbackText.getText().toString())) {
            showToastById("caveman_feedback_empty");
            return;
        }
        // Both fields are read again at this point, so the presenter gets the text exactly as it
        // stands at the click.
        getPresenter().submitFeedback(emailText.getText().toString(), feedbackText.getText().toString());
    }

    @Override
    public void onFeedbackSubmitted() {
        showToastById("caveman_feedback_submit_success");
        dismiss();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onGoogleBindSuccess(CavemanGameUserInfoPojo response) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onFacebookBindSuccess(CavemanGameUserInfoPojo response) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onUserInfoFetched(CavemanGameUserInfoPojo response) {

    }

    @Override
    public void onUserInfoError() {

    }
}
