/*
 * Checks the building blocks the dialogs use, each on its own, without the game page. Click
 * throttling is shown as a keyed repeat check; the countdown as texts and enabled state at set
 * clock steps; the user center stack as page order and visibility; the loading ring as size and
 * animator state read through reflection; the logger through a listener that records level and
 * message.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradavik.gamesdk.view.LVCircular;
import com.dradavik.gamesdk.view.UserCenterFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import util.ClickThrottle;
import util.CountdownButtonTimer;
import util.ResourceUtil;

/**
 * The rules the app and its dialogs rest on: click throttling, the code-button countdown, the user
 * center's page stack, the loading ring's size and animator, and the logger's message format.
 */
public class AppRulesTest extends GameTestBase {

    /**
     * A plain application context, enough for views built outside any activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void secondClickWithinTwoSecondsIsRapidUntilCleared() {
        // The first call for a key is not a repeat and an immediate second one is, until the key
        // is cleared.
        assertFalse(ClickThrottle.isRapidRepeat("k"));
        assertTrue(ClickThrottle.isRapidRepeat("k"));
        ClickThrottle.clearThrottle("k");
        assertFalse(ClickThrottle.isRapidRepeat("k"));
    }

    @Test
    public void countdownDisablesButtonShowsSecondsAndFinishes() {
        TextView button = new TextView(app);
        // 2500 ms in all with a tick every 1000 ms, so ticks fall at about 2500, 1500 and 500 ms
        // left.
        CountdownButtonTimer timer = new CountdownButtonTimer(button, 2500, 1000);
        timer.setFinishText("resend");
        timer.startCountdown();
        assertFalse(button.isEnabled());
        idleFor(0);
        // With no prefix set, the tick shows the whole seconds left as "N s": 2500 ms left gives
        // "2 s".
        assertEquals("2 s", button.getText().toString());
        timer.setTickPrefix("wait");
        idleFor(1000);
        // After the prefix is set, 1500 ms left shows as "wait(1s)".
        assertEquals("wait(1s)", button.getText().toString());
        assertFalse(button.isEnabled());
        // the last tick comes 500 ms before the end: finished early
        idleFor(1000);
        assertEquals("resend", button.getText().toString());
        assertTrue(button.isEnabled());
        button.setText("");
        // Once finished, the timer no longer writes the button's text.
        idleFor(500);
        assertEquals("resend", button.getText().toString());
    }

    @Test
    public void userCenterStackShowsPagesOnceAndPopsAboveTheBottom() {
        UserCenterFrameLayout stack = new UserCenterFrameLayout(app);
        View bind = stack.showPage("caveman_layout_user_center_bind");
        View hint = stack.showPage("caveman_layout_switch_user_hint");
        // Showing a new page hides the one under it.
        assertEquals(View.INVISIBLE, bind.getVisibility());
        // Showing a page already in the stack returns the same view and moves it to the top
        // without adding a child.
        assertSame(bind, stack.showPage("caveman_layout_user_center_bind"));
        assertEquals(2, stack.getChildCount());
        assertSame(bind, stack.getLastView());
        assertEquals(View.INVISIBLE, hint.getVisibility());
        // An unknown layout name gives null and leaves the stack as it was.
        assertNull(stack.showPage("caveman_layout_none"));
        assertEquals(2, stack.getChildCount());
        // The page's back image pops it, showing the page beneath again.
        bind.findViewById(ResourceUtil.getViewId("img_back")).performClick();
        assertSame(hint, stack.getLastView());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Popping the last page is refused, so the bottom page stays.
        stack.popView();
        assertSame(hint, stack.getLastView());
        View other = new View(app);
        assertTrue(stack.replaceView("caveman_layout_switch_user_hint", other));
        assertSame(other, stack.getChildAt(0));
        // The name no longer matches a page once replaced, so a second replace fails.
        assertFalse(stack.replaceView("caveman_layout_switch_user_hint", other));
    }

    @Test
    public void loadingRingFitsTheShorterSideAndStopsWhenDetached() throws Exception {
        LVCircular ring = new LVCircular(app);
        ring.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Measured 50 by 100, the ring takes the shorter side, 50.
        assertEquals(50f, (float) field(ring, "size"), 0f);
        FrameLayout content = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        content.addView(ring);
        ring.startAnimation();
        ValueAnimator animator = (ValueAnimator) field(ring, "animator");
        assertTrue(animator.isRunning());
        // Removing the ring from its parent detaches it and stops its animator.
        content.removeView(ring);
        assertFalse(animator.isRunning());
    }

    @Test
    public void warnFormatFillsPlaceholdersLeftToRight() {
        List<String> lines = new ArrayList<>();
        Logger.addListener((level, tag, message) -> lines.add(level + " " + message));
        // null fills as "[null]", extra arguments are dropped, and with no arguments "{}" stays as
        // written; warn is logged at level 3.
        Logger.warnFormat("{} and {}", "a", null);
        Logger.warnFormat("only {}", 1, 2);
        Logger.warnFormat("raw {}");
        assertEquals(List.of("3 a and [null]", "3 only 1", "3 raw {}"), lines);
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward without sleeping, so the countdown's steps are
        // exact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
