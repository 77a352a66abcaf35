/*
 * The renderer has to be set before the surface is created, since surfaceCreated starts the GL
 * thread only when one exists. The factories are read by that thread during setup and again during
 * teardown. surfaceChanged hands the new size over under the view's lock. surfaceDestroyed stops
 * the loop and waits for the thread, which releases the surface, the context and the display
 * itself.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A GLSurfaceView on EGL14: its own GL thread renders continuously into the view's surface, with
 * the window surface and the context made by factories that can be replaced, so a capture view can
 * share the screen context and add a second surface.
 */
public class DetuGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Lets a caller make the window surface itself; the GL thread passes the holder's Surface as
     * nativeWindow and later hands the same EGL surface back for destruction.
     */
    public interface EGLWindowSurfaceFactory {
        EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow);

        void destroySurface(EGLDisplay display, EGLSurface surface);
    }

    /**
     * Lets a caller own the context, for example to keep it for sharing; the context it returns is
     * made current with the window surface.
     */
    public interface EGLContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig config);

        void destroyContext(EGLDisplay display, EGLContext context);
    }

    private EGLWindowSurfaceFactory windowSurfaceFactory;
    private EGLContextFactory contextFactory;
    private GLSurfaceView.Renderer renderer;
    private GLThread glThread;
    private int width, height;
    /**
     * Set on the UI thread and cleared by the GL thread, both under this view's lock.
     */
    private boolean sizeChanged;

    public DetuGLSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public DetuGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory factory) {
        windowSurfaceFactory = factory;
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        contextFactory = factory;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A second create while a thread runs starts nothing, and without a renderer no thread
        // starts.
        if (renderer != null && glThread == null) {
            glThread = new GLThread(holder.getSurface());
            glThread.start();
        }
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        width = w;
        height = h;
        sizeChanged = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (glThread != null) {
            glThread.running = false;
            try {
                // Waits until the thread has let go of the window, so EGL stops using it before
                // the holder's Surface goes away.
                glThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the reference is cleared either way, so a later
                // surfaceCreated starts a new thread.
                Thread.currentThread().interrupt();
            }
            glThread = null;
        }
    }

    private class GLThread extends Thread {
        private final Object window;
        volatile boolean running = true;

        GLThread(Object window) {
            super("DetuGLThread");
            this.window = window;
        }

        @Override
        public void run() {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] spec = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, 0x3142, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for at most one config; when none matches, the display is released and the
            // thread ends without calling the renderer.
            EGL14.eglChooseConfig(display, spec, 0, configs, 0, 1, count, 0);
            if (count[0] <= 0) {
                EGL14.eglTerminate(display);
                return;
            }
            EGLConfig config = configs[0];
            EGLContext context = contextFactory != null ? contextFactory.createContext(display, config)
                    : EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = windowSurfaceFactory != null ? windowSurfaceFactory.createWindowSurface(display, config, window)
                    : EGL14.eglCreateWindowSurface(display, config, window, new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
            // The renderer gets null for its GL10 and EGLConfig arguments, here and in the calls
            // below.
            renderer.onSurfaceCreated(null, null);
            while (running) {
                synchronized (DetuGLSurfaceView.this) {
                    // A size set by surfaceChanged reaches the renderer on the next pass; holding
                    // the lock during onSurfaceChanged makes a concurrent surfaceChanged wait for
                    // it.
                    if (sizeChanged) {
                        sizeChanged = false;
                        renderer.onSurfaceChanged(null, width, height);
                    }
                }
                // There is no pause between frames: the loop draws and swaps until running is
                // cleared.
                renderer.onDrawFrame(null);
                EGL14.eglSwapBuffers(display, surface);
            }
            // Unbinds the context first, then destroys the surface and the context, each through
            // its factory when one is set.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (windowSurfaceFactory != null) {
                windowSurfaceFactory.destroySurface(display, surface);
            } else {
                EGL14.eglDestroySurface(display, surface);
            }
            if (contextFactory != null) {
                contextFactory.destroyContext(display, context);
            } else {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
    }
}
