/*
 * Lazily creates one shared CavemanGameSdkProxy with double-checked locking on a volatile field,
 * so concurrent first calls build only one.
 */
package com.dradavik.gamesdk;

public class CavemanGameSdk {
    private static volatile CavemanGameSdkProxy instance;

    public static CavemanGameSdkProxy getInstance() {
        if (instance == null) {
            synchronized (CavemanGameSdkProxy.class) {
                if (instance == null) {
                    instance = new CavemanGameSdkProxy();
                }
            }
        }
        return instance;
    }

}
