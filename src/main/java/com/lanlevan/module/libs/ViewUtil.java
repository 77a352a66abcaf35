package com.lanlevan.module.libs;

import android.app.Activity;
import android.view.View;

/**
 * Typed view lookups.
 */
public class ViewUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
