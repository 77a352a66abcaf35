/*
 * Static accessors for the player's private preferences file. It holds a flag for the drag tip,
 * false until set and written with a synchronous commit.
 */
package com.lanlevan.playerui;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevan.module.app.ApplicationLoader;

public class PlayerSettingState {

    private static final String QU_MENG_SP_STRING = "player_setting";

    public static SharedPreferences getPreferences(){
        return ApplicationLoader.getApplication().getSharedPreferences(QU_MENG_SP_STRING,
                Context.MODE_PRIVATE);
    }

    private static final String AUTO_PLAY = "auto_play";

    /**
     * Reads with a default of false, so the tip counts as not yet recorded until setPlayerDragTip
     * stores a value.
     */
    public static boolean getPlayerDragTip(){
        return getPreferences().getBoolean("PlayerDragTip", false);
    }

    public static void  setPlayerDragTip(boolean drag){
        getPreferences().edit().putBoolean("PlayerDragTip", drag).commit();
    }
}
