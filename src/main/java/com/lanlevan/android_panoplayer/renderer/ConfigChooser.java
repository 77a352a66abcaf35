/*
 * Asks EGL for the configs with ES2 support and at least 4 bits per colour channel. It then walks
 * them in EGL's order and returns the first that meets the stored sizes, or the first candidate
 * when none does.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with exactly the given colour sizes and at least the given depth and
 * stencil sizes.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final int EGL_OPENGL_ES2_BIT = 4;

    protected int mRedSize, mGreenSize, mBlueSize, mAlphaSize, mDepthSize, mStencilSize;

    public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        mRedSize = r;
        mGreenSize = g;
        mBlueSize = b;
        mAlphaSize = a;
        mDepthSize = depth;
        mStencilSize = stencil;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] spec = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] count = new int[1];
        // The first call passes no array, only to learn how many configs match.
        egl.eglChooseConfig(display, spec, null, 0, count);
        if (count[0] <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, spec, configs, count[0], count);
        for (EGLConfig config : configs) {
            int depth = attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE);
            int stencil = attribute(egl, display, config, EGL10.EGL_STENCIL_SIZE);
            // For ConfigChooser(8, 8, 8, 0, 16, 0), a 565 config with 16 depth passes here but
            // fails the colour check, while 888 with no alpha and 24 depth is returned.
            if (depth < mDepthSize || stencil < mStencilSize) {
                continue;
            }
            if (attribute(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
                    && attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
                    && attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
                    && attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
                return config;
            }
        }
        // Without an exact match a config is still returned, so an empty match list is the only
        // case that throws.
        return configs[0];
    }

    private int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        // A failed query counts as 0, which fails any positive depth or stencil minimum.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
