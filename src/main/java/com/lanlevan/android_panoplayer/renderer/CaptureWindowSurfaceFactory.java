/*
 * Creates and keeps track of two EGL window surfaces, one for the view's on-screen window and one
 * for a media Surface. The view calls the overridden createWindowSurface, which stores the display
 * and config. The Surface overload reuses those stored values, so it should only be called after
 * the override has run.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

public class CaptureWindowSurfaceFactory implements DetuGLSurfaceView.EGLWindowSurfaceFactory {

    private EGLDisplay display;
    private EGLConfig eglConfig;

    private EGLSurface mediaEglSurface,screenEglSurface;

    @Override
    public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig eglConfig, Object nativeWindow) {
        int[] attrib_list = new int[]{EGL14.EGL_NONE};
        this.display = display;
        this.eglConfig = eglConfig;
        screenEglSurface = EGL14.eglCreateWindowSurface(display, eglConfig, nativeWindow, attrib_list, 0);
        return screenEglSurface;
    }

    /**
     * Creates the media surface once; later calls return the cached surface even if they pass a
     * different Surface.
     */
    public EGLSurface createWindowSurface( Surface surface)
    {
        int[] attrib_list = new int[]{EGL14.EGL_NONE};
        if (mediaEglSurface == null)
            mediaEglSurface = EGL14.eglCreateWindowSurface(display, eglConfig, surface, attrib_list, 0);
        return mediaEglSurface;
    }

    @Override
    public void destroySurface(EGLDisplay display, EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
        if(mediaEglSurface!=null)
            EGL14.eglDestroySurface(display, mediaEglSurface);
    }
    public EGLDisplay getMediaDisplay() {
        return display;
    }

    public EGLSurface getScreenEglSurface() {
        return screenEglSurface;
    }

}
