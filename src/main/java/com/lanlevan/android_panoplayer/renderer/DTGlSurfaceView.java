package com.lanlevan.android_panoplayer.renderer;

import android.content.Context;

import com.player.panoplayer.GLSurfaceWidget;

/**
 * The player's GL view: the GLSurfaceWidget (gesture, zoom, gyro and click handling) under the name
 * the surface view uses.
 */
public class DTGlSurfaceView extends GLSurfaceWidget {
    public DTGlSurfaceView(Context context) {
        super(context);
    }
}
