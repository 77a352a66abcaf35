package com.lanlevan.f4plus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

import com.lanlevan.f4plus.application.F4Application;

/**
 * Screen sizes and dp conversion for code without a context of its own.
 */
public class DisplayUtil {

    /**
     * dp to pixels at the screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(int dpValue) {
        return dip2px((float) dpValue);
    }

    /**
     * The screen's width (x) and height (y) in pixels as it is turned now.
     */
    public static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) F4Application.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
