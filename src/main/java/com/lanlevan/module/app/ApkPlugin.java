/*
 * Checks whether optional libraries are present by mapping each plugin constant to one fully
 * qualified class name and trying to load that class. The IntDef annotation has source retention,
 * so it limits callers to the listed constants only during lint checks.
 */
package com.lanlevan.module.app;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import timber.log.Timber;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ApkPlugin {
    @IntDef({PLUGIN_UMENG_ANALYTICS, PLUGIN_UMENG_ONLINE, PLUGIN_UMENG_SHARE, PLUGIN_BUGLY, PLUGIN_TINKER,PLUGIN_WALLE,PLUGIN_STETHO,PLUGIN_OKHTTP,PLUGIN_BUTTERKNIFE,PLUGIN_GLIDE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Plugin {}
    public static final int PLUGIN_UMENG_ANALYTICS = 0;
    public static final int PLUGIN_UMENG_ONLINE = 1;
    public static final int PLUGIN_UMENG_SHARE = 2;
    public static final int PLUGIN_BUGLY = 3;
    public static final int PLUGIN_TINKER = 4;
    public static final int PLUGIN_WALLE = 5;
    public static final int PLUGIN_STETHO = 6;
    public static final int PLUGIN_OKHTTP = 7;
    public static final int PLUGIN_BUTTERKNIFE = 8;
    public static final int PLUGIN_GLIDE = 9;

    public static boolean containPluginByClass(String name) {
        try {
            // Loads without initialising the class, so no static initialiser runs during the
            // probe; any exception, such as a class that cannot be found, is logged and reported
            // as false.
            if (Class.forName(name, false, ClassLoader.getSystemClassLoader()) != null) {
                return true;
            }
        } catch (Exception e) {
            Timber.i(e);
            return false;
        }
        return false;
    }

    public static boolean containPlugin(@Plugin int plugin) {
        // An id outside the switch leaves the name empty, and the method returns false without any
        // lookup.
        String name = "";
        switch (plugin) {
            case PLUGIN_UMENG_ANALYTICS:
                name = "com.umeng.analytics.MobclickAgent";
                break;
            case PLUGIN_UMENG_ONLINE:
                name = "com.umeng.onlineconfig.OnlineConfigAgent";
                break;
            case PLUGIN_UMENG_SHARE:
                name = "com.umeng.socialize.UMShareAPI";
                break;
            case PLUGIN_BUGLY:
                name = "com.tencent.bugly.Bugly";
                break;
            case PLUGIN_TINKER:
                name = "com.tencent.bugly.beta.Beta";
                break;
            case PLUGIN_WALLE:
                name = "com.meituan.android.walle.WalleChannelReader";
                break;
            case PLUGIN_STETHO:
                name = "com.facebook.stetho.Stetho";
                break;
            case PLUGIN_OKHTTP:
                name = "okhttp3.OkHttpClient";
                break;
            case PLUGIN_BUTTERKNIFE:
                name="butterknife.ButterKnife";
                break;
            case PLUGIN_GLIDE:
                name="com.bumptech.glide.Glide";
                break;
        }

        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            return containPluginByClass(name);
        }
    }
}
