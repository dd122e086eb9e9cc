/*
 * Keeps one floating toolbar view in the current activity's window. createToolbar removes any
 * earlier toolbar found in that window and adds a new full-size one. The visible field carries the
 * last show or hide across activities, so a toolbar created later starts in the same state.
 * showToolbar and hideToolbar act on the most recently created toolbar.
 */
package manager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dradavik.gamesdk.view.FloatToolBar;

import logging.Logger;

public class ToolbarManager {
    private FloatToolBar toolbar;
    private boolean visible = false;

    public void createToolbar(Activity activity) {
        // A resume without a stop comes here again: the earlier toolbar goes first.
        releaseToolbar(activity);
        this.toolbar = new FloatToolBar(activity);
        // This fixed id is the only way releaseToolbar finds the view, so both methods must keep
        // using the same value.
        this.toolbar.setId(4471);
        if (!visible) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        activity.getWindow().addContentView(this.toolbar, new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.e("TAG", "run: createToolbar");
    }

    public void releaseToolbar(Activity activity) {
        // Searches only the given activity's window; a toolbar still attached to another activity
        // stays where it is.
        FloatToolBar toolbar = activity.getWindow().findViewById(4471);
        if (toolbar != null) {
            ViewGroup parent = (ViewGroup) toolbar.getParent();
            parent.removeView(toolbar);
            Log.e("TAG", "run: toolbarRelease");
        } else {
            Log.e("ToolbarManager", "releaseToolbar: failed");
        }
    }

    public void showToolbar() {
        // Set before the try, so a show requested before any toolbar exists is still honoured by
        // the next createToolbar. The null access it causes is caught and logged.
        visible = true;
        try {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.resetState();
            Log.e("TAG", "run: toolbarShow");
        } catch (Exception e) {
            Logger.warnValue(e);
        }
    }

    public void hideToolbar() {
        // As in showToolbar, the state is recorded even when no toolbar exists yet.
        visible = false;
        try {
            toolbar.setVisibility(View.GONE);
            Log.e("TAG", "run: toolbarGone");
        } catch (Exception e) {
            Logger.warnValue(e);
        }
    }
}
