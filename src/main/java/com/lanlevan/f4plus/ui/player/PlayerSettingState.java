/*
 * Static helpers over the private "player_setting" SharedPreferences file. Currently they store
 * one flag: whether the player drag tip was shown.
 */
package com.lanlevan.f4plus.ui.player;

import android.content.SharedPreferences;

import com.lanlevan.module.app.ApplicationLoader;

public class PlayerSettingState {
    private static final String QU_MENG_SP_STRING = "player_setting";
    private static final String AUTO_PLAY = "auto_play";
    
    public static SharedPreferences getPreferences() {
        return ApplicationLoader.getApplication().getSharedPreferences(QU_MENG_SP_STRING, 0);
    }
    
    
    /**
     * 获取拖动提示是否显示过
     *
     * @return true 显示过 false 没有显示过
     */
    public static boolean getPlayerDragTip() {
        return PlayerSettingState.getPreferences().getBoolean("PlayerDragTip", false);
    }
    
    /**
     * 设置拖动提示是否显示过
     *
     * @param v true 显示过 false 没有显示过
     */
    public static void setPlayerDragTip(boolean v) {
        // commit writes synchronously, so the flag is on disk before this returns.
        PlayerSettingState.getPreferences().edit().putBoolean("PlayerDragTip", v).commit();
    }
    
}
