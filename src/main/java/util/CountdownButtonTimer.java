/*
 * Runs an Android CountDownTimer that shows the remaining seconds on a TextView. startCountdown
 * disables the view, applies the start background if one is set, and starts the timer. onTick
 * writes the seconds. The last tick or onFinish re-enables the view with the finish text and the
 * finish background, if set. The view is held weakly, so every callback first checks it still
 * exists and does nothing if it is gone.
 */
package util;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CountdownButtonTimer extends CountDownTimer {

    private WeakReference<TextView> viewRef;
    /**
     * A value of 0 means the background is left unchanged. Otherwise these are drawable resource
     * ids.
     */
    private int finishBackgroundRes = 0, startBackgroundRes = 0;
    private String tickPrefix = "", finishText = "";
    private boolean running = false;

    public CountdownButtonTimer(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        viewRef = new WeakReference<>(button);
    }

    public void setFinishBackgroundRes(int resId) {
        this.finishBackgroundRes = resId;
    }

    public void setStartBackgroundRes(int resId) {
        this.startBackgroundRes = resId;
    }

    @Override
    public void onFinish() {
        TextView textView = viewRef.get();
        if (textView == null) {
            return;
        }
        if (finishBackgroundRes != 0) {
            textView.setBackgroundResource(finishBackgroundRes);
        }
        textView.setText(finishText);
        textView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Logger.info("onTick :" + millisUntilFinished);

        TextView textView = viewRef.get();
        if (textView == null) {
            return;
        }

        // With under one second left, the tick already shows the finish state that onFinish also
        // sets, so the view is usable before the final callback.
        if (millisUntilFinished < 1000) {
            if (finishBackgroundRes != 0) {
                textView.setBackgroundResource(finishBackgroundRes);
            }
            textView.setText(finishText);
            textView.setEnabled(true);
        } else {
            // Seconds are truncated: 4500 ms shows "4 s", or "Retry(4s)" with a tick prefix of
            // "Retry".
            if (TextUtils.isEmpty(tickPrefix)) {
                viewRef.get().setText((millisUntilFinished / 1000) + " s");
            } else {
                viewRef.get().setText(tickPrefix + "(" + (millisUntilFinished / 1000) + "s)");
            }
        }
    }

    public void setFinishText(String finishText) {
        this.finishText = finishText;
    }

    public void setTickPrefix(String tickPrefix) {
        this.tickPrefix = tickPrefix;
    }

    public boolean isRunning() {
        return running;
    }

    public void startCountdown() {
        TextView textView = viewRef.get();
        if (textView == null) {
            return;
        }
        // The view stays disabled until the finish text is shown, so it cannot be tapped again
        // during the count.
        textView.setEnabled(false);
        if (startBackgroundRes != 0) {
            textView.setBackgroundResource(startBackgroundRes);
        }
        start();
        running = true;
    }
}
