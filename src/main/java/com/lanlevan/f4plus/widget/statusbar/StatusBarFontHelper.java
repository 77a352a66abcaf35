package com.lanlevan.f4plus.widget.statusbar;

import android.app.Activity;

/**
 * Sets the status bar icons dark or light and says which way it was done.
 */
public class StatusBarFontHelper {
    public static final int OTHER = 0;
    public static final int ANDROID_M = 1;

    /**
     * @return ANDROID_M when the mode was set, OTHER when the system has no way to set it
     */
    public static int setStatusBarMode(Activity activity, boolean dark) {
        if (new AndroidMHelper().setStatusBarLightMode(activity, dark)) {
            return ANDROID_M;
        }
        return OTHER;
    }
}
