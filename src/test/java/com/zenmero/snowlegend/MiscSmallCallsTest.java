/*
 * Checks the SDK's small calls after launch: the version string, the privacy URL built from the
 * base URL property and the game id, the log switch, the test-server flag and the locale used for
 * texts.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.CavemanGameSdkProxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import app.dialog2.ExitGameDialog;
import sdk.core.SdkFlags;
import util.ResourceUtil;

/**
 * The small calls: version, privacy URL, debug log switch, test server switch, language switch.
 */
public class MiscSmallCallsTest extends GameTestBase {

    @Test
    public void smallCallsAnswerAndSwitch() {
        launch();
        CavemanGameSdkProxy sdk = CavemanGameSdk.getInstance();
        assertEquals("1.0", sdk.cavemanGetSdkVersion());
        String policy = System.getProperty("caveman.base.url") + "privacy/policy/android/";
        assertEquals(policy + activity.getString(R.string.game_id), sdk.cavemanGetPrivacyPolicyUrl());
        // the SDK's own log lines appear only while the log is open
        sdk.cavemanOpenLog(true);
        sdk.cavemanSetSdkLoginListener(null);
        // cavemanSetSdkLoginListener(null) is called to make the SDK write one log line; the count
        // stays at 1 after the log is closed, so the second call wrote nothing.
        assertEquals(1, sdkLogs());
        sdk.cavemanOpenLog(false);
        sdk.cavemanSetSdkLoginListener(null);
        assertEquals(1, sdkLogs());
        assertFalse(SdkFlags.testServer);
        sdk.cavemanUseTestServer();
        assertTrue(SdkFlags.testServer);
        // texts are read in the SDK's locale; a dialog applies it to the activity
        Resources app = RuntimeEnvironment.getApplication().getResources();
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getConfiguration().getLocales().get(0));
        sdk.cavemanSwitchLanguage(Locale.ENGLISH);
        // The English locale is checked only after a string is read through ResourceUtil, so the
        // application configuration reflects the switch by the time a text is read.
        ResourceUtil.getString("caveman_confirm");
        assertEquals(Locale.ENGLISH, app.getConfiguration().getLocales().get(0));
        sdk.cavemanSwitchLanguage(Locale.TRADITIONAL_CHINESE);
        sdk.cavemanExitGame(activity, (code, msg) -> { });
        awaitDialog(ExitGameDialog.class);
        // After switching back, opening the exit dialog leaves the activity's own configuration in
        // traditional Chinese.
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
    }

    private static int sdkLogs() {
        return ShadowLog.getLogsForTag("***CavemanGames***").size();
    }
}
