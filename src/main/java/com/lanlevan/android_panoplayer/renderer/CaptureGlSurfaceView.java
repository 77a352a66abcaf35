/*
 * Provides a GL surface view that can also draw into a recording Surface through a second EGL
 * context that it manages itself. init installs capture factories for the view's own screen
 * context and window surface. initEglSurface later builds the media side: it gets the display,
 * picks a config that asks for a recordable surface, creates a context that shares with the
 * factory's context, puts a window surface on the given Surface and makes that context current.
 * makeMediaContextCurrent, presentationTimeANDROID and swapMediaBuffers all use the display,
 * surface and context that call stores, so it must succeed before any of them is used.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

public class CaptureGlSurfaceView extends DetuGLSurfaceView {

	private final static String TAG = "CaptureGlSurfaceView";

	/**
	 * Its getEglContext result becomes the share context for the media context, and
	 * getScreenContext returns that same context.
	 */
	private CaptureContextFactory contextFactory;
    private CaptureWindowSurfaceFactory surfaceFactory;


	/**
	 * These four fields are filled by initGlesContext for the media path and stay null until it
	 * runs.
	 */
	private EGLDisplay mEglDisplay;
	private EGLContext mEglContext = null;
	private EGLConfig mEglConfig;
	private EGLSurface mEglSurface;

	private EGLSurface mediaEglSurface;

	public CaptureGlSurfaceView(Context context) {
		super(context);
		init();
	}

	public CaptureGlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		surfaceFactory = new CaptureWindowSurfaceFactory();
		setEGLWindowSurfaceFactory(surfaceFactory);

		contextFactory = new CaptureContextFactory();
		setEGLContextFactory(contextFactory);
	}


    /**
     * Rebinds the media context and surface to the calling thread, for example after that thread
     * used another context; a failure is only logged and not reported to the caller.
     */
    public void makeMediaContextCurrent() {
		//保证OpenGLES相关api在工作线程中一致
		if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
			Log.e(TAG, "eglMakeCurrent,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
		}
	}


	public boolean initEglSurface(Surface surface) {
		return initGlesContext(surface);
	}


	/**
	 * Every step returns false on failure, and fields set by earlier steps keep their values. The
	 * exception is config selection, which throws a RuntimeException when nothing matches.
	 */
	protected boolean initGlesContext(Surface surface) {
		// 1获取eglDisplay
		mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		if (EGL14.EGL_NO_DISPLAY == mEglDisplay) {
			Log.e(TAG, "eglGetDisplay,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
			return false;
		}
		// eglInitialize writes the major version into index 0 and the minor version into index 1.
		int versions[] = new int[2];
		// 2初始化和选择 eglConfig
		if(!EGL14.eglInitialize(mEglDisplay, versions, 0, versions, 1)){
			Log.e(TAG, "eglInitialize,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
			return false;}
		int configsCount[] = new int[1];
		EGLConfig configs[] = new EGLConfig[1];
		int configSpec[] = new int[]{
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_RED_SIZE,8,
				EGL14.EGL_GREEN_SIZE,8,
				EGL14.EGL_BLUE_SIZE,8,
				0x3142,1, // EGL_RECORDABLE_ANDROID
				EGL14.EGL_DEPTH_SIZE,0,
				EGL14.EGL_STENCIL_SIZE,0,
				EGL14.EGL_NONE
		};
		// Asks for at most one matching config, and configsCount receives how many were found.
		EGL14.eglChooseConfig(mEglDisplay, configSpec, 0, configs, 0, 1, configsCount, 0);
		if (configsCount[0] <= 0) {
			throw new RuntimeException("eglChooseConfig,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
		}
		mEglConfig = configs[0];

		// 3用configuration创建EGL context;
		int[] attrib_list ;
		attrib_list = new int[]{EGL14.EGL_NONE};
		// Requests client version 3 on the chosen config and shares with the factory's context, so
		// GL objects such as textures can be used from both contexts.
		int[] contextSpec = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
		mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig,
				contextFactory.getEglContext(), contextSpec, 0);


		if (EGL14.EGL_NO_CONTEXT == mEglContext) {
			Log.e(TAG, "eglCreateContext,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
			return false;
		}
		// Reads back the client version that was actually granted; it is only logged.
		int[] values = new int[1];
		EGL14.eglQueryContext(mEglDisplay, mEglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
		Log.d(TAG, "mediaWapper,EGLContext created, client version " + values[0]);

		//4,创建EGL surface
		mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, surface, attrib_list, 0);
		if (mEglSurface == null || EGL14.EGL_NO_SURFACE == mEglSurface) {
			Log.e(TAG, "eglCreateWindowSurface,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
			return false;
		}

		//5,使得当前上下文有效
		//保证OpenGLES相关api在工作线程中一致
		if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
			Log.e(TAG, "eglMakeCurrent,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
			return false;
		}

		return true;
	}

	/**
	 * Sets the timestamp, in nanoseconds, for the frame that the next swapMediaBuffers submits, so
	 * call it before the swap.
	 */
	public void presentationTimeANDROID(long timeNs) {
		//设定显示的时间戳
		EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, timeNs);
	}

	/**
	 * Submits the frame drawn on the media surface to its Surface; the result of the swap is
	 * ignored.
	 */
	public void swapMediaBuffers() {
		EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	public EGLContext getScreenContext() {
		return contextFactory.getEglContext();
	}


}
