package com.lanlevan.module.app.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Switches the status bar's icons and text between dark and light, through the system flag that
 * Android 6.0 and later have.
 */
public class StatusBarFontHelper {
    /**
     * The system could not switch the font (before Android 6.0).
     */
    public static final int OTHER = 0;
    /**
     * The font was switched through View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     */
    public static final int ANDROID_M = 1;

    /**
     * @param isFontDark true for dark icons and text (on a light bar), false for light ones
     * @return the way the font was switched: ANDROID_M or OTHER
     */
    public static int setStatusBarMode(Activity activity, boolean isFontDark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return OTHER;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isFontDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return ANDROID_M;
    }
}
