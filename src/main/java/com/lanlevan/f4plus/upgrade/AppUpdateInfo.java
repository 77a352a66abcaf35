/*
 * Caches the last fetched version XML as raw text in a private SharedPreferences file and turns it
 * back into an AppNetInfo on demand. The text is stored unparsed, so every read runs Simple XML
 * over it again.
 */
package com.lanlevan.f4plus.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import timber.log.Timber;
import com.lanlevan.f4plus.application.F4Application;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AppUpdateInfo {
    private static final String TAG = "AppUpdateInfo";

    private static final String APPUpdateInfo = "AppUpgradeInfo";//保存联网获取信息的 sp文件
    private static String KEY_APP_NET_INFO = "appNetInfo";

    private static SharedPreferences getPreferences() {
        return F4Application.getAppContext().getSharedPreferences(APPUpdateInfo,
                Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    /**
     * 联网获取app版本信息  保存到本地
     * @param appNetInfo
     */
    public static void setAppNetInfoToPreferences(String appNetInfo) {
        // commit writes synchronously, so a read right after this call sees the new text;
        // AppUpgradeManager relies on this when it compares versions straight after saving.
        getEditor().putString(KEY_APP_NET_INFO, appNetInfo).commit();
    }

    public static  AppNetInfo getAppNetInfoInPreferences() {
        // Null is returned both when nothing was ever saved and, through the catch below, when the
        // saved text does not parse.
        String appInfo = getPreferences().getString(KEY_APP_NET_INFO, "");
        if (TextUtils.isEmpty(appInfo)){
            return null;
        }
        Log.i(TAG, appInfo);
        Serializer serializer = new Persister();
        AppNetInfo netInfo = null;
        try {
            netInfo = serializer.read(AppNetInfo.class, appInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(TAG, e);
        }
        return netInfo;
    }

}
