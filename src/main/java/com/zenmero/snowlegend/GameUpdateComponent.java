/*
 * Works out the folder path that MainActivity gives to the game engine as its preload path.
 */
package com.zenmero.snowlegend;

import android.content.Context;

import java.io.File;

/**
 * UpdateComponent
 */

public class GameUpdateComponent {

    public String preloadPath = "";

    public GameUpdateComponent(Context context, MainActivity activity) {
        // Gives "<external files dir>/update/" with a trailing separator.
        preloadPath = context.getExternalFilesDir(null).getPath() + File.separator + "update" + File.separator;
    }
}
