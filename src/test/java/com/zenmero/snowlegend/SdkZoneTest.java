/*
 * Runs the zone calls in order after a guest login. The list answers code 0 with three zones and a
 * default of UTC+8, which also becomes the current key. A switch to UTC-5 answers code 0 and
 * becomes current. A switch to an unknown name answers code 1 and leaves both the current key and
 * the stored TIME_ZONE_KEY preference at UTC-5.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.CavemanGameSdkProxy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import sdk.core.SdkContext;
import util.PreferenceStore;

/**
 * The zone list, switch and the current zone key.
 */
public class SdkZoneTest extends GameTestBase {

    @Test
    public void zoneListStoresDefaultAndSwitchStoresKnownZoneOnly() {
        loginAsGuest();
        CavemanGameSdkProxy sdk = CavemanGameSdk.getInstance();
        List<String> answers = new ArrayList<>();
        // The context's zone is set to UTC+0, yet the default and current key below come out
        // UTC+8, so they follow the list's answer and not this setting.
        SdkContext.getInstance().setTimeZone("UTC+0");
        sdk.cavemanGetZoneList(activity, false, (code, list) ->
                answers.add(code + " " + list.getZoneList().size() + " " + list.getDefaultZone()));
        await("zone list", () -> answers.size() == 1);
        assertEquals("0 3 UTC+8", answers.get(0));
        assertEquals("UTC+8", sdk.cavemanGetCurrentZoneKey());
        sdk.cavemanSwitchZone(activity, "UTC-5", false, (code, text) -> answers.add(code + " " + text));
        await("switch", () -> answers.size() == 2);
        assertEquals("0 switch success", answers.get(1));
        sdk.cavemanSwitchZone(activity, "Mars", false, (code, text) -> answers.add(code + " " + text));
        await("switch failed", () -> answers.size() == 3);
        assertEquals("1 未知分区 (unknown zone)", answers.get(2));
        assertEquals("UTC-5", sdk.cavemanGetCurrentZoneKey());
        // kept for the next start
        assertEquals("UTC-5", PreferenceStore.getInstance().getString("TIME_ZONE_KEY", ""));
    }
}
