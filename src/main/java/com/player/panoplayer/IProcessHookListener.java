package com.player.panoplayer;

import android.view.SurfaceView;

/**
 * Render-loop hooks.
 */
public interface IProcessHookListener {
    /**
     * Called after a frame is drawn.
     */
    public void onDrawFrameAfter(SurfaceView surfaceView);

    /**
     * Called before a frame is drawn.
     */
    public void onDrawFrameBefore(SurfaceView surfaceView);

    /**
     * Called when the surface size changes.
     */
    public void onSurfaceChanged(SurfaceView surfaceView, int width, int height);

    /**
     * Called when the surface is created.
     */
    public void onSurfaceCreated(SurfaceView surfaceView);
}
