/*
 * Shows a non-cancelable message with a title and one confirm button, and can hold that button
 * behind a countdown. Callers chain setTitleText, setNotificationContent and
 * startConfirmCountdown, each of which returns the same dialog. The timer built in
 * startConfirmCountdown does not run until the window gains focus, and dismiss cancels it. Tapping
 * confirm is the only click this class handles, and that click closes the dialog.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.dialog.BaseDialog;
import util.CountdownButtonTimer;
import util.ResourceUtil;

public class NotificationDialog extends BaseDialog {

    /**
     * Stays null unless startConfirmCountdown got a positive count, which is why
     * onWindowFocusChanged and dismiss both check for null.
     */
    private CountdownButtonTimer countDownTimer;

    public NotificationDialog(Context context) {
        super(context);
    }

    public NotificationDialog setNotificationContent(String content){
        TextView tvMessage =  findViewByName("tv_notification_content");
        tvMessage.setText(content);
        return this;
    }

    public NotificationDialog setTitleText(String title){
        TextView tvTitle = findViewByName("tv_title");
        tvTitle.setText(title);
        return this;
    }

    @Override
    protected String getLayoutName() {
        return "caveman_layout_notification";
    }

    @Override
    protected void initLoadingDialog() {
        super.initLoadingDialog();
        // With the back icon hidden and cancel turned off below, the confirm button is left as the
        // way to close the dialog.
        findViewByName("img_back").setVisibility(View.GONE);
        bindClick(findTaggedView("btn_confirm"));
        setCancelable(false);
    }

    public NotificationDialog startConfirmCountdown(int seconds){
        TextView confirmButton = findViewByName("btn_confirm");
        // A count of zero or less only labels the button with the confirm text and creates no
        // timer.
        if(seconds<= 0){
            confirmButton.setText(ResourceUtil.getString("caveman_confirm"));
        }else{
            // For example, seconds = 5 gives a 5000 ms timer ticking every 1000 ms, with the
            // confirm text as the tick prefix and as the final label.
            countDownTimer = new CountdownButtonTimer(confirmButton, seconds * 1000, 1000);
            countDownTimer.setFinishBackgroundRes(ResourceUtil.getColorId("caveman_primary_dark"));
            countDownTimer.setStartBackgroundRes(ResourceUtil.getColorId("caveman_disable"));
            countDownTimer.setTickPrefix(ResourceUtil.getString("caveman_confirm"));
            countDownTimer.setFinishText(ResourceUtil.getString("caveman_confirm"));
        }
        return this;
    }

    /**
     * 窗口获得焦点且倒计时未在运行时，启动倒计时。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (countDownTimer == null) {
            return;
        }
        // The countdown starts on every focus gain while the timer is not running, so a finished
        // countdown starts over if the window loses focus and gets it back.
        if (hasFocus && !countDownTimer.isRunning()) {
            countDownTimer.startCountdown();
        }
    }

    @Override
    protected void handleViewClick(View view) {
        // Untagged views are ignored before toString is called, so they cannot throw here.
        if(view.getTag()==null){
            return;
        }
        switch (view.getTag().toString()){
            case "btn_confirm":
                dismiss();
                break;

        }
    }

    @Override
    public void dismiss() {
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.dismiss();
    }
}
