package com.lanlevan.f4plus.widget.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar icon mode through the system flag of Android 6.0 and later.
 */
public class AndroidMHelper implements IStatusBarFontHelper {

    /**
     * Dark icons on a light status bar when dark is true, light icons otherwise; false before
     * Android 6.0, which has no such flag.
     */
    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return true;
    }
}
