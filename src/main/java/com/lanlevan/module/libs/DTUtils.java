package com.lanlevan.module.libs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Facts about the app and the phone that requests carry.
 */
public class DTUtils {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppIdentifier(Context context) {
        return context.getPackageName();
    }

    public static String getMobileDevice() {
        return Build.MODEL;
    }

    public static String getMobileSyetem() {
        return Build.VERSION.RELEASE;
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
