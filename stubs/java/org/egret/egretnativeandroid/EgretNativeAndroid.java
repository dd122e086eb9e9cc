package org.egret.egretnativeandroid;

// Stand-in for the Egret native engine (EgretNativeAndroid): no rendering and no JS engine. It keeps
// the named JS interfaces, records the app's calls to the page and lets a caller play the page's side.

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNative";
    private static volatile EgretNativeAndroid lastEngine;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    /** Every call from the app to the page, as "name payload", in order. */
    public final List<String> calls = new ArrayList<String>();

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> handlers =
            new HashMap<String, INativePlayer.INativeInterface>();
    private FrameLayout rootLayout;
    private String url;
    private String state = "created";

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        lastEngine = this;
    }

    /** The most recently constructed engine. */
    public static EgretNativeAndroid last() {
        return lastEngine;
    }

    /**
     * Always true here; the real engine checks the device's OpenGL ES version.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface handler) {
        handlers.put(name, handler);
    }

    public boolean initialize(String url) {
        this.url = url;
        state = "initialized";
        return true;
    }

    public String getUrl() {
        return url;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootLayout == null) {
            rootLayout = new FrameLayout(activity);
        }
        return rootLayout;
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void exitGame() {
        state = "exited";
    }

    public String getState() {
        return state;
    }

    /** The app calls the page's interface name with payload. */
    public void callExternalInterface(String name, String payload) {
        Log.i(TAG, "JS " + name + " " + payload);
        calls.add(name + " " + payload);
    }

    /** The page calls the native interface registered under name. */
    public void callFromPage(String name, String message) {
        INativePlayer.INativeInterface handler = handlers.get(name);
        if (handler == null) {
            Log.w(TAG, "No native interface " + name + ", message ignored: " + message);
            return;
        }
        handler.callback(message);
    }
}
