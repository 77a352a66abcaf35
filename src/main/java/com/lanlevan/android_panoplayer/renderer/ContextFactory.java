/*
 * Creates and destroys OpenGL ES 2 contexts for a GLSurfaceView without sharing, and logs any EGL
 * errors that are pending before and after creation.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ContextFactory implements GLSurfaceView.EGLContextFactory {

    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        Log.e("ContextFactory", "creating OpenGL ES 2.0 context");
        // Logs and clears errors left by earlier calls, so that the check after creation shows
        // only what eglCreateContext raised.
        checkEglError("Before eglCreateContext", egl);
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
        checkEglError("After eglCreateContext", egl);
        return context;
    }

    public void destroyContext(EGL10 egl, EGLDisplay display,
                               EGLContext context) {
        egl.eglDestroyContext(display, context);
    }

    /**
     * eglGetError returns the current error and resets it, so the loop logs each code until
     * EGL_SUCCESS. Nothing is thrown, and callers still get the context even when errors were
     * logged.
     */
    private void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e("ContextFactory", String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }
}
