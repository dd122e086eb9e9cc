/*
 * Reports the same role with different report types and checks what each does: type 0 stores no
 * role, type 5 starts the play clock and yields the questionnaire link once, type 3 logs a
 * level_up event, and exiting the game reports the play time and resets the clock to -1.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.RoleInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import manager.UserManager;
import sdk.core.SdkContext;
import util.PreferenceStore;

/**
 * Role reports through cavemanReportRoleData and the play time they start.
 */
public class SdkRoleTest extends GameTestBase {

    @Test
    public void validRolesArePostedStartTimesQuestionnaireAndLevelUp() {
        loginAsGuest();
        List<String> bind = new ArrayList<>();
        CavemanGameSdk.getInstance().cavemanSetAccountBindListener((code, url) -> bind.add(code + " " + url));
        report(0);
        assertNull(SdkContext.getInstance().roleInfo);
        report(5);
        long started = PreferenceStore.getInstance().getLong("SP_ROLE_START_GAME_TIME", 0);
        assertTrue(System.currentTimeMillis() - started < 1000);
        // The bind listener receives code 30 with a survey URL built from game id, role, server
        // and user token on the first type-5 report, and code 31 with an empty URL on the next.
        await("questionnaire", () -> bind.size() == 1);
        assertEquals("30 https://survey.example/caveman?game_id=" + SdkContext.getInstance().gameId
                + "&role_id=r1&server_id=s1&token=" + UserManager.getInstance().getUserToken(), bind.get(0));
        report(5);
        await("no second questionnaire", () -> bind.size() == 2);
        assertEquals("31 ", bind.get(1));
        report(3);
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("name=level_up")));
        // Three of the four reports are expected to reach the server.
        await("posted", () -> ShadowLog.getLogsForTag("OtherPresenter").stream()
                .filter(log -> log.msg.equals("reportRoleData success!")).count() == 3);
        // play time over 5 s: reported with the token in the query, then the clock is reset
        PreferenceStore.getInstance().putLong("SP_ROLE_START_GAME_TIME", System.currentTimeMillis() - 10000);
        CavemanGameSdk.getInstance().cavemanExitGame(activity, (code, text) -> { });
        await("reported", () -> PreferenceStore.getInstance().getLong("SP_ROLE_START_GAME_TIME", 0) == -1L);
    }

    private void report(int type) {
        CavemanGameSdk.getInstance().cavemanReportRoleData(activity, new RoleInfo().setReportType(type)
                .setServerID("s1").setServerName("one").setRoleId("r1").setRoleName("hero").setRoleLevel(3));
        settle(100);
    }
}
