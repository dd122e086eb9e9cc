/*
 * Reports a START_GAME role, backdates the play-time clock, then calls SDK exit three times,
 * closing the exit dialog by confirm, by cancel and by the back image, and expects codes 10, 11
 * and 11 in that order. Only the first exit waits for the stored start time to become -1, which
 * marks the play time as reported.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.dialog2.ExitGameDialog;

import com.dradavik.gamesdk.CavemanGameSdk;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.PreferenceStore;

/**
 * SDK exit reports play time, then the exit dialog answers 10 or 11.
 */
public class AppExitTest extends GameTestBase {

    @Test
    public void exitReportsPlayTimeAndDialogAnswersConfirmOrStay() {
        loginAsGuest();
        page("reportInfo", "{\"dataType\":12,\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":3,"
                + "\"serverName\":\"s1\",\"serverOriginaId\":\"7\",\"guildName\":\"g\"}");
        PreferenceStore prefs = PreferenceStore.getInstance();
        // Ten seconds in the past, so there is play time to report.
        prefs.putLong("SP_ROLE_START_GAME_TIME", System.currentTimeMillis() - 10000);
        List<Integer> codes = new ArrayList<>();
        for (String button : new String[] {"btn_confirm", "btn_cancel", "img_back"}) {
            CavemanGameSdk.getInstance().cavemanExitGame(activity, (code, msg) -> codes.add(code));
            // The list is still empty only on the first pass, the one exit that reports the play
            // time.
            if (codes.isEmpty()) {
                await("play time reported", () -> prefs.getLong("SP_ROLE_START_GAME_TIME", 0) == -1);
            }
            ExitGameDialog exit = awaitDialog(ExitGameDialog.class);
            click(exit, button);
            // Every one of the three buttons must close the dialog.
            assertFalse(exit.isShowing());
        }
        assertEquals(Arrays.asList(10, 11, 11), codes);
    }
}
