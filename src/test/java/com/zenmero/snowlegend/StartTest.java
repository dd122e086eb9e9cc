/*
 * Launches the app and checks what the start leaves behind. The SDK is flagged initialized, and
 * the engine is on the game page with an image over its root frame until the page calls
 * hideLoadingView. A stored zone key and a server config with a non-empty Discord URL arrive after
 * launch returns. A second test checks that the page's initializationSDK call is answered by
 * onInitializeComplete with code 0 and the game version.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;

import sdk.core.SdkContext;
import sdk.core.SdkFlags;
import util.PreferenceStore;

/**
 * The start, then the page's first call.
 */
public class StartTest extends GameTestBase {

    @Test
    public void startInitializesEngineUnderSplashAndLoadsSdkInBackground() {
        launch();
        assertTrue(SdkFlags.sdkInitialized);
        assertEquals("https://game.example/gameapp2/android/index.html", engine().getUrl());
        FrameLayout root = engine().getRootFrameLayout();
        // The last child of a FrameLayout is drawn on top, so an ImageView there is covering the
        // engine's page.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ImageView);
        page("hideLoadingView", "");
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof ImageView);
        // background: the device report stored the zone key, the config came from the server
        await("zone key", () -> !PreferenceStore.getInstance().getString("TIME_ZONE_KEY", "").isEmpty());
        await("config", () -> SdkContext.getInstance().getSdkConfig() != null
                && !SdkContext.getInstance().getSdkConfig().getDiscord_url().isEmpty());
    }

    @Test
    public void initializationSdkAnswersInitializeComplete() {
        launch();
        page("initializationSDK", "{}");
        String answer = lastJs("onInitializeComplete");
        assertNotNull(answer);
        assertTrue(answer.contains("\"code\":0"));
        assertTrue(answer.contains("\"gameVersion\":\"1009.1\""));
    }
}
