/*
 * Drives the floating toolbar after a guest login with synthetic touch events and a hand-advanced
 * main looper clock, checking where it snaps, when it fades, how a short flick hides it, and what
 * its menu buttons do. touch() dispatches one MotionEvent stamped with the current uptime, tap()
 * is a down and up at one point followed by 10 ms of looper time, and idle() moves the looper
 * clock so delayed posts and animations start.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.dradavik.gamesdk.view.FloatToolBar;

import org.junit.Test;

import java.time.Duration;

import app.dialog2.UserCenterDialog;
import util.ResourceUtil;

/**
 * The floating toolbar shown after login: drag and snap, idle fade, edge flick, tap,
 * menu (user center, exit = logout).
 */
public class MiscToolbarTest extends GameTestBase {

    @Test
    public void toolbarDragsSnapsFadesHidesAndOpensItsMenu() {
        loginAsGuest();
        // The bar is looked up by the plain view id 4471, while the views inside it are found by
        // resource name.
        FloatToolBar bar = activity.findViewById(4471);
        assertEquals(View.VISIBLE, bar.getVisibility());
        int width = bar.getWidth();
        assertTrue(width > 0);
        View layout = view(bar, "tg_toolbar_layout");
        View menu = view(bar, "tg_toolbar_menu_layout");
        int icon = view(bar, "tg_toolbar_img").getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int top = lp.topMargin;
        // drag right past the middle: snaps to the right side
        touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving 20 px past half the bar's width puts the release on the right half, so the bar
        // snaps to leftMargin = width - icon width; the 30 px vertical move (10 to 40) shifts
        // topMargin by the same 30.
        touch(layout, MotionEvent.ACTION_MOVE, 10 + width / 2 + 20, 40);
        touch(layout, MotionEvent.ACTION_UP, 10 + width / 2 + 20, 40);
        assertEquals(width - icon, lp.leftMargin);
        assertEquals(top + 30, lp.topMargin);
        // fades after 5 s idle
        Animation touched = layout.getAnimation();
        // At 4.9 s the animation left by the touch is still in place; by 5.1 s it has been
        // replaced by an 800 ms alpha fade.
        idle(4900);
        assertSame(touched, layout.getAnimation());
        idle(200);
        assertTrue(layout.getAnimation() instanceof AlphaAnimation);
        assertEquals(800, layout.getAnimation().getDuration());
        // a flick toward the edge hides it half off screen
        touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        // A release only half an icon width from the press is a flick toward the edge, which
        // starts an AnimationSet whose first part is a translation.
        touch(layout, MotionEvent.ACTION_UP, 10 + icon / 2, 10);
        idle(10);
        AnimationSet hidden = (AnimationSet) layout.getAnimation();
        assertTrue(hidden.getAnimations().get(0) instanceof TranslateAnimation);
        // a tap brings it back and opens the menu
        tap(layout);
        assertNull(layout.getAnimation());
        assertEquals(View.VISIBLE, menu.getVisibility());
        view(bar, "tg_usercenter_btn").performClick();
        assertNotNull(awaitDialog(UserCenterDialog.class));
        assertEquals(View.GONE, menu.getVisibility());
        tap(layout);
        view(bar, "tg_exit_btn").performClick();
        settle(300);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", lastJs("onLogout"));
    }

    private static View view(View bar, String idName) {
        return bar.findViewById(ResourceUtil.getViewId(idName));
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        idle(10);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
