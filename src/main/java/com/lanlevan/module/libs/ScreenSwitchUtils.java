package com.lanlevan.module.libs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns an activity between portrait and landscape as the phone is turned, while started; stop()
 * keeps the orientation the activity has then.
 */
public class ScreenSwitchUtils {
    private static ScreenSwitchUtils instance;
    private final OrientationEventListener orientationListener;
    private Activity activity;

    private ScreenSwitchUtils(Context context) {
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (activity == null || degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // The degrees the phone is turned clockwise from upright; a side is taken once the
                // phone is within 45 degrees of it. Upside down changes nothing.
                int orientation;
                if (degrees >= 315 || degrees < 45) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (degrees < 135) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees < 225) {
                    return;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                if (activity.getRequestedOrientation() != orientation) {
                    activity.setRequestedOrientation(orientation);
                }
            }
        };
    }

    /**
     * The one helper of the app.
     */
    public static ScreenSwitchUtils init(Context context) {
        if (instance == null) {
            instance = new ScreenSwitchUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void start(Activity activity) {
        this.activity = activity;
        orientationListener.enable();
    }

    public void stop() {
        orientationListener.disable();
        activity = null;
    }
}
