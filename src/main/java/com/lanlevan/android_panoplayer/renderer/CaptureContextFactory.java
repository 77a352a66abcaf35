package com.lanlevan.android_panoplayer.renderer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * Creates the screen's OpenGL ES 2 context for the capture view and keeps it, so the media context
 * can share its textures.
 */
public class CaptureContextFactory implements DetuGLSurfaceView.EGLContextFactory {
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;

    @Override
    public EGLContext createContext(EGLDisplay display, EGLConfig config) {
        int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, attributes, 0);
        return eglContext;
    }

    @Override
    public void destroyContext(EGLDisplay display, EGLContext context) {
        EGL14.eglDestroyContext(display, context);
        if (context == eglContext) {
            eglContext = EGL14.EGL_NO_CONTEXT;
        }
    }

    /** The screen context, or EGL_NO_CONTEXT before the view has made one. */
    public EGLContext getEglContext() {
        return eglContext;
    }
}
