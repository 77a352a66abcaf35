/*
 * Keeps app-wide settings in a private SharedPreferences store and resolves, saves and applies the
 * UI language. A language is saved as a Locale's toString under KEY_APP_LANGUAGE.
 * getAppSettingLanguage reads it back and maps it onto languageSupportList, using the system
 * locale when nothing is saved and defaultLanguage when nothing matches. setLanguage then writes
 * the Locale into the resources of the context from DTBaseApplication, so every method here needs
 * that context to be set first.
 */
package com.lanlevan.module.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanlevan.module.libs.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppSettingInfo {
    private static final String TAG = AppSettingInfo.class.getSimpleName();

    /**
     * Order matters: each lookup returns the first entry whose toString matches, and
     * setLanguaegeSupport only appends, so an added duplicate never takes precedence over a
     * built-in entry.
     */
    private static List<Locale> languageSupportList = new ArrayList<>();
    /**
     * Returned whenever neither the saved value nor the system locale matches the supported list;
     * setDefaultLanguage replaces it but ignores null.
     */
    private static Locale defaultLanguage = Locale.ENGLISH;


    static {
        languageSupportList.add(Locale.ENGLISH);
        languageSupportList.add(Locale.TAIWAN);
        languageSupportList.add(Locale.CHINA);
    }

    public final static String KEY_APP_LANGUAGE = "applanguage";
    // stored when the language follows the system
    public final static String KEY_AUTO_LANGUAGE = "auto";


    public final static String KEY_APP_PLAY_WIFI = "play_only_wifi";

    public final static String KEY_APP_DOWNLOAD_WIFI = "download_only_wifi";

    public final static String KEY_LIVE_SSID = "live_wifi_ssid";

    public final static String KEY_LIVE_PASSWORD = "live_wifi_password";

    public final static String KEY_LIVE_URL = "live_push_url";


    public final static String KEY_LIVE_HOME_ID = "live_home_id";
    public static final String APP_SETTINGS_INFO = "APP_SETTINGS_INFO";



    public static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(APP_SETTINGS_INFO, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        // commit writes synchronously, so the value is persisted before the next read; its boolean
        // result is not checked.
        getPreferences().edit().putString(key, value).commit();
    }

    public static Context getContext() {
        return DTBaseApplication.getAppContext();
    }

    public static String getString(String key) {
        // A missing key comes back as an empty string, which getAppSettingLanguage treats as
        // nothing saved.
        return getPreferences().getString(key, "");
    }

    /**
     * Stores the selected language.
     * @param language
     */
    private static void setAppLanguage(String language) {
        saveString(KEY_APP_LANGUAGE, language);
        Log.d(TAG, "save language :" + language);

    }

    public static void setLanguaegeSupport(List<Locale> languages) {
        languageSupportList.addAll(languages);
    }

    public static List<Locale> getLanguageSupportList() {
        return languageSupportList;
    }

    public static void setDefaultLanguage(Locale local) {
        if (local != null) defaultLanguage = local;
    }


    /**
     * Returns the stored language, or an empty string if none was stored.
     */
    public static String getAppLanguage() {
        String lang = getString(KEY_APP_LANGUAGE);
        Log.d(TAG, "\u5df2\u4fdd\u5b58\u7684\u8bed\u8a00:" + lang);
        return lang;
    }

    public static boolean isEnglish(){
        // Tests the language code of the current resources configuration, so it reflects whatever
        // setLanguage last applied; any code containing en counts.
        return getContext().getResources().getConfiguration().locale.getLanguage().contains("en");
    }


    public static void initAppLanguage() {
        Locale targetLocale = getAppSettingLanguage();
        Log.d(TAG, "\u8bbe\u7f6e\u8bed\u8a00:" + targetLocale.toString());
        setLanguage(targetLocale);

    }

    /**
     * Resolves the language the app should use: the stored one if supported,
     * otherwise the system language or the default language.
     */
    public static Locale getAppSettingLanguage() {
        Resources sysRes;
        String lang = getAppLanguage();
        if (TextUtils.isEmpty(lang)) {
            LogUtil.d(TAG, "\u6ca1\u6709\u4fdd\u5b58\u8fc7\u6570\u636e,\u8bed\u8a00\u8ddf\u968f\u7cfb\u7edf!!!");

            // follow the system language
            Context context = DTBaseApplication.getAppContext();
            sysRes = context.getResources();
            // Resources.getSystem reports the device locale, unaffected by the override that
            // setLanguage puts on the app resources.
            Locale sysLocale = Resources.getSystem().getConfiguration().locale;
            return filterLocal(sysLocale);
        } else {
            for (Locale locale : languageSupportList) {
                // Matching uses Locale.toString ignoring case, so a saved zh_tw resolves to
                // Locale.TAIWAN; any value that matches no entry falls through to defaultLanguage.
                if (locale.toString().equalsIgnoreCase(lang)) {
                    return locale;
                }
            }
        }
        LogUtil.d(TAG, "\u4e0d\u652f\u6301\u7684\u8bed\u8a00\u9009\u9879,\u8fd4\u56de\u9ed8\u8ba4\u8bed\u8a00!!!" + defaultLanguage.toString());
        return defaultLanguage;
    }

    private static Locale filterLocal(Locale sysLocal) {
        Log.d(TAG, "filterLocal:" + sysLocal.getDisplayName());
        String lang = sysLocal.toString();
        for (Locale locale : languageSupportList) {
            // Exact toString match only: a device locale of fr_FR or en_US matches no entry
            // (English is listed as just en), so the result is defaultLanguage, while zh_TW and
            // zh_CN match directly.
            if (lang.equalsIgnoreCase(locale.toString())) {
                return locale;
            }
        }
        LogUtil.d(TAG, "\u4e0d\u652f\u6301\u7684\u8bed\u8a00\u9009\u9879,\u8fd4\u56de\u9ed8\u8ba4\u8bed\u8a00!!!" + defaultLanguage.toString());
        return defaultLanguage;
    }

    /**
     * Returns the language code currently used by the app.
     */
    public static String getAppSettingLanguageCode() {
        Configuration configuration = getContext().getResources().getConfiguration();
        String lang = configuration.locale.getLanguage();
        // Only the language part is used, so zh_TW and zh_CN both give zh, while any code
        // containing en is reported as en-us.
        if (lang.contains("en")) {
            return "en-us";
        } else {
            return lang;
        }
    }


    /**
     * Stores the chosen language.
     *
     * @param saveLang the chosen language, null to follow the system
     */
    public static void saveLang(Locale saveLang) {
        if (saveLang != null) {
            String lang = saveLang.toString();
            // use the matching supported locale
            for (Locale locale : languageSupportList) {
                if (lang.equalsIgnoreCase(locale.toString())) {
                    saveLang = locale;
                    break;
                }
            }
            if (saveLang == null) {
                saveLang = defaultLanguage;
            }
            setAppLanguage(saveLang.toString());
            setLanguage(saveLang);
        } else {
            Locale local = Locale.getDefault();
            // Null saves KEY_AUTO_LANGUAGE but does not call setLanguage, so the current resources
            // keep their locale until setLanguage runs again.
            setAppLanguage(KEY_AUTO_LANGUAGE);
            LogUtil.i(TAG, "save auto language");
        }
    }

    /**
     * Applies the locale to the app resources.
     */
    public static void setLanguage(Locale local) {
        if (local == null) {
            LogUtil.i(TAG, "setLanguage()-->local  is null  !!! ");
            return;
        }
        Context context = getContext();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Mutates the configuration object held by the app resources and pushes it back through
        // updateConfiguration, which affects resources read from this context afterwards.
        configuration.locale = local;
        resources.updateConfiguration(configuration, dm);
    }


}
