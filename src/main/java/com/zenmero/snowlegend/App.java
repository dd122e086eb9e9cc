/*
 * Hands the Application to the game SDK singleton when the process starts, before any activity
 * runs.
 */
package com.zenmero.snowlegend;

import android.app.Application;

import com.dradavik.gamesdk.CavemanGameSdk;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CavemanGameSdk.getInstance().cavemanInjectApplication(this);
    }
}
