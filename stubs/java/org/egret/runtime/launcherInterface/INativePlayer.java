package org.egret.runtime.launcherInterface;

// Stand-in for the Egret runtime's INativePlayer: only the handler type through which the
// page calls a named native interface.
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
