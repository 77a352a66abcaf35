/*
 * Stores the user's language choice as an int in a private preferences file and turns it into a
 * Locale that is applied to resources. CHINESE, TAIWAN, FRANCE and ENGLISH map to the matching
 * Locale constants; any other value, AUTO included, falls back to Locale.getDefault(). The
 * instance methods work on the application context from DTBaseApplication. The static methods act
 * on a context passed in, for use while an activity attaches its base context.
 */
package com.lanlevan.module.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class AppLanguageState {


    public static final String BROADCAST_LANGUAGE_CHANGED="com.lanlevan.f4plus.language.changed";

    /**
     * ActivityWithTitleBar.attachBaseContext also reads this file and key directly, so renaming
     * them affects both.
     */
    public static final String SP_NAME="app_language";
    public static final String KEY_LANGUAGE="language";
    private static AppLanguageState instance;

    private AppLanguageState() {
    }

    /**
     * Created lazily on the first call.
     */
    public static AppLanguageState getInstance(){
        if (instance==null){
            instance=new AppLanguageState();
        }
        return instance;
    }

    private SharedPreferences getPreferences(){
        return DTBaseApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public EnumLanguage getLanguage(){
        return EnumLanguage.valueOf(getPreferences().getInt(KEY_LANGUAGE,EnumLanguage.AUTO.value));
    }

    public void setLanguage(EnumLanguage language){
        // The locale is applied before the choice is persisted; commit writes the value
        // synchronously.
        effectLanguage(language);
        getPreferences().edit().putInt(KEY_LANGUAGE,language.value).commit();
    }

    public void effectLanguage(EnumLanguage langUserSelect){
        Locale local = Locale.getDefault();
        if(langUserSelect == EnumLanguage.CHINESE)
        {
            local = Locale.CHINESE;
        }
        else if(langUserSelect == EnumLanguage.TAIWAN)
        {
            local = Locale.TAIWAN;
        }
        else if(langUserSelect == EnumLanguage.FRANCE)
        {
            local = Locale.FRANCE;
        }
        else if(langUserSelect == EnumLanguage.ENGLISH)
        {
            local = Locale.ENGLISH;
        }

        Resources resources = DTBaseApplication.getAppContext().getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        // From Android N the locale is only set on the configuration object; earlier versions push
        // it to the resources with updateConfiguration.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            config.setLocale(local);
        else {
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.locale=local;
            resources.updateConfiguration(config, dm);//更新设置
        }
    }

    public static void applyLanguage(Context context,EnumLanguage langUserSelect) {
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();

        Locale local = Locale.getDefault();
        if(langUserSelect == EnumLanguage.CHINESE)
        {
            local = Locale.CHINESE;
        }
        else if(langUserSelect == EnumLanguage.TAIWAN)
        {
            local = Locale.TAIWAN;
        }
        else if(langUserSelect == EnumLanguage.FRANCE)
        {
            local = Locale.FRANCE;
        }
        else if(langUserSelect == EnumLanguage.ENGLISH)
        {
            local = Locale.ENGLISH;
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            configuration.setLocale(local);
        else {
            configuration.locale = local;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
    }

    /**
     * Builds a new context that carries the chosen locale; callers must use the returned context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context, EnumLanguage langUserSelect) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        Locale local = Locale.getDefault();
        if(langUserSelect == EnumLanguage.CHINESE)
        {
            local = Locale.CHINESE;
        }
        else if(langUserSelect == EnumLanguage.TAIWAN)
        {
            local = Locale.TAIWAN;
        }
        else if(langUserSelect == EnumLanguage.FRANCE)
        {
            local = Locale.FRANCE;
        }
        else if(langUserSelect == EnumLanguage.ENGLISH)
        {
            local = Locale.ENGLISH;
        }

        configuration.setLocale(local);
        return context.createConfigurationContext(configuration);
    }

    public static Context attachBaseContext(Context context, EnumLanguage langUserSelect) {
        // On N and later the returned context is a new one; below N the argument's resources are
        // updated in place and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context, langUserSelect);
        } else {
            applyLanguage(context, langUserSelect);
            return context;
        }
    }

}
