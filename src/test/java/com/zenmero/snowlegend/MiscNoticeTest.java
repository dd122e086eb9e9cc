/*
 * Checks that a guest login shows two notice dialogs, one with a countdown and one without, and
 * that each confirm button closes its own dialog. notices() collects the NotificationDialogs still
 * showing from Robolectric's record of shown dialogs, text() reads a TextView by resource name,
 * and idle() advances the main looper's clock so the countdown's delayed posts run.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog2.NotificationDialog;
import util.ResourceUtil;

/**
 * After a login each notice opens a dialog whose confirm counts down the notice's seconds.
 */
public class MiscNoticeTest extends GameTestBase {

    @Test
    public void eachNoticeOpensDialogWhoseConfirmCountsDown() {
        loginAsGuest();
        await("two notices", () -> notices().size() == 2);
        NotificationDialog timed = dialog(NotificationDialog.class);
        // The timed dialog is the one dialog(...) returns; the other showing notice is the plain
        // one, whichever list position it holds.
        NotificationDialog plain = notices().get(0) == timed ? notices().get(1) : notices().get(0);
        assertEquals("维护公告", text(timed, "tv_title"));
        assertEquals("欢迎来到 Snow Legend!", text(plain, "tv_notification_content"));
        TextView confirm = timed.findViewById(ResourceUtil.getViewId("btn_confirm"));
        // the window manager gives the shown dialog focus; Robolectric does not
        timed.onWindowFocusChanged(true);
        // After 1 s the button is still disabled and its label shows the remaining seconds in
        // brackets; after another 2.1 s (3.1 s in all) it is enabled with the bare label.
        idle(1000);
        assertFalse(confirm.isEnabled());
        assertTrue(confirm.getText().toString(), confirm.getText().toString().startsWith("确认("));
        idle(2100);
        assertTrue(confirm.isEnabled());
        assertEquals("确认", confirm.getText().toString());
        click(timed, "btn_confirm");
        assertFalse(timed.isShowing());
        // time 0: confirm at once
        assertTrue(plain.findViewById(ResourceUtil.getViewId("btn_confirm")).isEnabled());
        assertEquals("确认", text(plain, "btn_confirm"));
        click(plain, "btn_confirm");
        assertTrue(notices().isEmpty());
    }

    private List<NotificationDialog> notices() {
        List<NotificationDialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The isShowing check drops dialogs that were shown and later dismissed, which
            // getShownDialogs still lists.
            if (d instanceof NotificationDialog && d.isShowing()) {
                list.add((NotificationDialog) d);
            }
        }
        return list;
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(ResourceUtil.getViewId(idName))).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
