package util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * One Toast reused, so a new message replaces the current one instead of queueing. It is made
     * from the application context of the first context passed, so it keeps no Activity.
     */
    private static Toast toast;

    public static void showToast(Context context, String content) {
        showToast(context, content, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String content, int duration) {
        if (toast == null) {
            // The duration only takes effect on the first call; later calls keep the original
            // Toast's duration.
            toast = Toast.makeText(context.getApplicationContext(), content, duration);
        }
        toast.setText(content);
        toast.show();
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getResources().getString(resId), duration);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

}
