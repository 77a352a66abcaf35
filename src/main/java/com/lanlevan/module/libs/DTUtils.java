/*
 * Static helpers: app and phone facts read from the package manager and from Build, a network
 * check that turns being offline into a checked exception, and conversion from dp to pixels by
 * display density.
 */
package com.lanlevan.module.libs;

import android.app.Activity;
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
            // A package that cannot be found gives an empty version instead of an exception.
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

    /**
     * Throws when the phone has no network.
     */
    public static void checkNetworkAvailable(Activity activity) throws DTOfflineException {
        // Returns normally when a connected network exists; callers catch DTOfflineException to
        // handle being offline.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            throw new DTOfflineException("network offline");
        }
    }

    public static class DTOfflineException extends Exception {
        public DTOfflineException(String message) {
            super(message);
        }
    }

    public static float dpToPx(Context context, float dp) {
        // density is pixels per dp, e.g. 10 dp at density 2.75 gives 27.5 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * dp in whole pixels, rounded.
     */
    public static int dpToPxInt(Context context, float dp) {
        // e.g. 27.5 pixels rounds to 28.
        return Math.round(dpToPx(context, dp));
    }

    /**
     * The screen's width in pixels as the screen is turned now.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
