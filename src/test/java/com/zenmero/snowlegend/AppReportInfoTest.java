/*
 * Sends reportInfo messages with several dataType values and checks the RoleInfo the SDK context
 * holds after each. 12, 4 and 1000 map to start game, role update and create role, and START_GAME
 * also tags the role with the activity and stores a start time. Type 5 and malformed JSON leave
 * the very same RoleInfo object in place.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dradavik.gamesdk.open.RoleInfo;

import org.junit.Test;

import sdk.core.SdkContext;
import util.PreferenceStore;

/**
 * JS reportInfo -> the role is reported through the SDK.
 */
public class AppReportInfoTest extends GameTestBase {

    private static String role(int dataType) {
        // Only dataType changes between calls; the role fields stay fixed so the mapping alone is
        // tested.
        return "{\"dataType\":" + dataType + ",\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":3,"
                + "\"serverName\":\"s1\",\"serverOriginaId\":\"7\",\"guildName\":\"g\"}";
    }

    @Test
    public void reportedDataTypesMapToRoleReportsOthersAreIgnored() {
        loginAsGuest();
        page("reportInfo", role(12));
        RoleInfo role = SdkContext.getInstance().roleInfo;
        assertEquals(RoleInfo.START_GAME, role.getReportType());
        assertEquals("r1", role.getRoleId());
        assertEquals("7", role.getServerID());
        assertEquals(3, role.getRoleLevel());
        // START_GAME starts the play-time clock for this activity
        assertEquals("MainActivity", role.getTag());
        // A positive stored start time shows the play-time clock was started.
        assertTrue(PreferenceStore.getInstance().getLong("SP_ROLE_START_GAME_TIME", -1) > 0);
        page("reportInfo", role(4));
        assertEquals(RoleInfo.ROLE_UPDATE, SdkContext.getInstance().roleInfo.getReportType());
        // 1000 maps to CREATE_ROLE.
        page("reportInfo", role(1000));
        role = SdkContext.getInstance().roleInfo;
        assertEquals(RoleInfo.CREATE_ROLE, role.getReportType());
        page("reportInfo", role(5));
        page("reportInfo", "{\"dataType\":12,");
        // After type 5 and the cut-off JSON, the object is the same one, so neither replaced the
        // role.
        assertSame(role, SdkContext.getInstance().roleInfo);
    }
}
