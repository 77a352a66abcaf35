package com.lanlevan.f4plus.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevan.f4plus.application.F4Application;

/**
 * 记录应用配置信息
 */
public class AppSettingInfo {
    public final static String CONFIG_NAME = "app_config";
    /**
     * The key's value is true or missing until skipWelcomeNextTime stores false.
     */
    public final static String FIRST_CONFIG_NAME  = "launcher_1_0_0";

    /**
     * 是否跳过欢迎界面
     *
     * @return true 跳过欢迎界面
     */
    public static boolean shouldSkipWelcome() {
        SharedPreferences prefs = F4Application.getAppContext().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // The default is true, so a fresh install with no stored value shows the welcome screen.
        return !prefs.getBoolean(FIRST_CONFIG_NAME,true);
    }

    /**
     * 简单实现逻辑：下次打开跳过欢迎界面
     */
    public static void skipWelcomeNextTime() {
        SharedPreferences prefs = F4Application.getAppContext().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FIRST_CONFIG_NAME,false);
        // commit writes synchronously, so the flag is persisted before this returns.
        editor.commit();
    }
}
