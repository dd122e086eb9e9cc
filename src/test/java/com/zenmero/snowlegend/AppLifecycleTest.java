/*
 * Builds MainActivity through a controller so the test can step pause, resume, stop and restart
 * after a guest login and a START_GAME report. It checks the engine's state names, that the view
 * with id 4471 is present once, gone after stop and back after restart, and that stop reports play
 * time while the following resume starts the clock again.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.stream.IntStream;

import sdk.core.SdkFlags;
import util.PreferenceStore;

/**
 * The engine and the SDK follow the activity's pause, resume and stop.
 */
public class AppLifecycleTest extends GameTestBase {

    private static final String START = "SP_ROLE_START_GAME_TIME";

    @Test
    public void pauseResumeStopDriveEngineToolbarAndPlayTime() {
        // The controller is kept, unlike launch(), so lifecycle steps can be driven by hand.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(2500);
        page("onClickLogin", "{}");
        click(awaitDialog(app.dialog2.LoginDialog2.class), "guest_login");
        await("login", () -> SdkFlags.loggedIn);
        page("reportInfo", "{\"dataType\":12,\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":3,"
                + "\"serverName\":\"s1\",\"serverOriginaId\":\"7\",\"guildName\":\"g\"}");
        // a resume without a stop (a translucent screen came over the game) keeps one toolbar
        controller.pause().resume();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Exactly one child with id 4471 means the resume did not add a second one.
        assertEquals(1, IntStream.range(0, content.getChildCount()).filter(i -> content.getChildAt(i).getId() == 4471).count());

        PreferenceStore prefs = PreferenceStore.getInstance();
        // Backdated by ten seconds, so stop has play time to report.
        prefs.putLong(START, System.currentTimeMillis() - 10000);
        controller.pause();
        assertEquals("paused", engine().getState());
        controller.stop();
        assertNull(activity.getWindow().findViewById(4471));
        // ten seconds played: reported, and the clock reset once the server answered
        await("play time reported", () -> prefs.getLong(START, 0) == -1);

        // Taken before the restart: the new start time must be at or after it, proving resume
        // restarted the clock.
        long before = System.currentTimeMillis();
        controller.restart().resume();
        assertEquals("resumed", engine().getState());
        assertTrue(prefs.getLong(START, -1) >= before);
        assertNotNull(activity.getWindow().findViewById(4471));
    }
}
