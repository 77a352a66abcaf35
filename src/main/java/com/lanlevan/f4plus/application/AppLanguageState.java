/*
 * Stores the chosen app language in a private preferences file and applies it to the application's
 * resources. getLanguage maps the stored int back through EnumLanguage.valueOf and falls back to
 * AUTO when nothing is stored. setLanguage applies the locale before saving it. effectLanguage
 * then sends a change broadcast so other parts of the app can refresh.
 */
package com.lanlevan.f4plus.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;

import java.util.Locale;

public class AppLanguageState {

    private static AppLanguageState instance;

    private static final String SP_NAME = "app_language";

    public static final String KEY_LANGUAGE = "language";

    public static final String BROADCAST_LANGUAGE_CHANGED = "com.lanlevan.f4plus.language.changed";

    private AppLanguageState(){
    }

    public static AppLanguageState getInstance(){
        if(instance == null){
            instance = new AppLanguageState();
        }
        return instance;
    }

    private SharedPreferences getPreferences(){
        return F4PlusSdk.getApplication()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A stored int that matches no constant comes back as ENGLISH, because that is what
     * EnumLanguage.valueOf returns for unknown values.
     */
    public EnumLanguage getLanguage(){
        return EnumLanguage.valueOf(getPreferences().getInt(KEY_LANGUAGE,
                EnumLanguage.AUTO.value));
    }

    public void setLanguage(EnumLanguage language){
        effectLanguage(language);
        // commit writes synchronously, so the new value can be read as soon as setLanguage
        // returns.
        getPreferences().edit().putInt(KEY_LANGUAGE, language.value).commit();
    }

    public void effectLanguage(EnumLanguage language){
        // AUTO, or any constant without a branch below, keeps the device default locale.
        Locale locale=Locale.getDefault();
        if(language == EnumLanguage.CHINESE)
            locale = Locale.CHINESE;
        else if(language == EnumLanguage.TAIWAN)
            locale = Locale.TAIWAN;
        else if(language == EnumLanguage.FRANCE)
            locale = Locale.FRANCE;
        else if(language == EnumLanguage.ENGLISH)
            locale = Locale.ENGLISH;
        Resources resources= F4PlusSdk.getApplication().getResources();//获得res资源对象
        Configuration config=resources.getConfiguration();//获得设置对象
        DisplayMetrics dm=resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        config.locale=locale;
        resources.updateConfiguration(config,dm);
        //应用内其他语言广播同步
        F4Application.getAppContext().sendBroadcast(new Intent(BROADCAST_LANGUAGE_CHANGED));
    }
}
