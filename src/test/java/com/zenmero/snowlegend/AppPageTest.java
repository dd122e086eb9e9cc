/*
 * Calls the page's small JS interfaces and checks their native effects: the clipboard and toast
 * for copy, the echo back through sendToJS, and log lines for the state and error reports. It also
 * checks that the back key opens an exit dialog half the screen wide that cancel closes with the
 * engine still resumed, and that logout and bind results reach the page or a toast.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dradavik.gamesdk.CavemanGameSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import sdk.core.SdkCallbackRegistry;

/**
 * The page's small interfaces, the back key, logout and bind results.
 */
public class AppPageTest extends GameTestBase {

    @Test
    public void copyEchoAndLoggedInterfaces() {
        launch();
        // The copied text must end up as the clipboard's first item, and a toast follows.
        page("@onCopy", "uid 10001");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("uid 10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());
        page("sendToNative", "hello");
        // sendToNative answers the page through sendToJS with the message behind a "Get message: "
        // prefix.
        assertEquals("Get message: hello", lastJs("sendToJS"));
        for (String name : new String[] {"@onState", "@onError", "@onJSError"}) {
            page(name, "m");
            // Each of these only logs under the MainActivity tag, as "Get <name>: <message>".
            assertTrue(name, ShadowLog.getLogsForTag("MainActivity").stream()
                    .anyMatch(log -> log.msg.equals("Get " + name + ": m")));
        }
    }

    @Test
    public void backKeyOpensHalfWidthExitDialogThatCancelCloses() {
        launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = awaitDialog(AlertDialog.class);
        // The dialog's window width is set to half the screen width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2,
                exit.getWindow().getAttributes().width);
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertFalse(exit.isShowing());
        // Cancelling leaves the engine resumed, so the game keeps running.
        assertEquals("resumed", engine().getState());
    }

    @Test
    public void logoutReachesPageAndBindResultsToast() {
        launch();
        CavemanGameSdk.getInstance().cavemanSdkLoginOut();
        // Logout reaches the page as onLogout with an empty payload.
        assertEquals("", lastJs("onLogout"));
        String[] toasts = {"绑定失败", "google绑定成功", "facebook绑定成功"};
        // Codes 40, 41 and 42 map to the failure, Google and Facebook toasts; code - 40 indexes
        // the expected text, e.g. 41 gives index 1.
        for (int code = 40; code <= 42; code++) {
            SdkCallbackRegistry.notifyAccountBind(code, "");
            assertEquals(toasts[code - 40], toast());
        }
    }
}
