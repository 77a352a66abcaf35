/*
 * Hosts one full-size GL SurfaceView inside a RelativeLayout and connects it to a PanoPlayerImpl
 * renderer created for this layout. A version number picks the view class. Version 1 gives a
 * CaptureGlSurfaceView, and any other value gives a DTGlSurfaceView that is set up here with ES 2,
 * a preserved context, ContextFactory and a ConfigChooser. Zoom, gesture, gyro, click and destroy
 * calls are passed on only when the view is a DTGlSurfaceView; otherwise the setters do nothing
 * and the getters return false. Pause and resume go to a registered GLSurfaceViewEvent, not to the
 * view.
 */
package com.lanlevan.android_panoplayer.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.core.DLog;
import com.player.panoplayer.GLGesture;
import com.player.panoplayer.utils.ResourceUtil;

public class PanoPlayerSurfaceView extends RelativeLayout {

    protected SurfaceView surfaceView;
    /**
     * Chooses the view class in init; the plain constructor passes 0.
     */
    protected int surfaceViewVersion;
    private PanoPlayerImpl renderer;

    //显示界面接口，由GL线程实现，在主线程调用
    public interface GLSurfaceViewEvent {
        void onGLSurfaceViewPause();

        void onGLSurfaceViewResume();
    }

    private GLSurfaceViewEvent event;

    /**
     * Both fields are set only when a DTGlSurfaceView is built. For version 1 they stay null, so
     * getConfigChooser and getContextFactory then return null.
     */
    ConfigChooser configChooser;
    ContextFactory contextFactory;


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DLog.e("orientation","orientation"+newConfig.orientation);
    }

    /**
     * Uses version 0, which gives a DTGlSurfaceView.
     */
    public PanoPlayerSurfaceView(Context context) {
        super(context);
        init(0);
    }

    public PanoPlayerSurfaceView(Context context, int surfaceViewVersion) {
        super(context);
        init(surfaceViewVersion);
    }
    /**
     * Takes the version from whatever ResourceUtil.getR returns for the name
     * PanoPlayerSurfaceView_version.
     */
    public PanoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int surfaceViewVerison = ResourceUtil.getR(getContext(),"PanoPlayerSurfaceView_version");
        init(surfaceViewVerison);
    }

    public SurfaceView getGLSurfaceView() {
        return surfaceView;
    }

    public PanoPlayerImpl getRender() {
        return renderer;
    }

    /**
     * Called once from each constructor. removeAllViews leaves the layout holding only the view
     * added at the end.
     */
    private void init(int surfaceViewVerison) {
        this.removeAllViews();
        this.surfaceViewVersion = surfaceViewVerison;
        // Built before the view because both branches pass it to setRenderer.
        renderer = new PanoPlayerImpl(this, getContext()); //创建渲染器对象
        // 版本1使用支持录制的CaptureGlSurfaceView，其余使用DTGlSurfaceView
        if (surfaceViewVerison != 1) {
            DTGlSurfaceView dtGlSurfaceView = new DTGlSurfaceView(getContext());
            // The view is set up with a kept context, ES 2, the ES 2 ContextFactory and a
            // ConfigChooser before the renderer is attached, which comes last in this branch.
            dtGlSurfaceView.setPreserveEGLContextOnPause(true);
            dtGlSurfaceView.setEGLContextClientVersion(2);
            contextFactory = new ContextFactory();
            dtGlSurfaceView.setEGLContextFactory(contextFactory);
            configChooser = new ConfigChooser(5, 6, 5, 0, 0, 0);
            dtGlSurfaceView.setEGLConfigChooser(configChooser);
            dtGlSurfaceView.setRenderer(renderer);
            surfaceView = dtGlSurfaceView;
        } else {
            // No context factory or config chooser is set here, because CaptureGlSurfaceView
            // installs its own factories in its constructor.
            CaptureGlSurfaceView captureGlSurfaceView = new CaptureGlSurfaceView(getContext());
            captureGlSurfaceView.setRenderer(renderer);
            surfaceView = captureGlSurfaceView;
        }
        LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(surfaceView, lp);
    }

    /**
     * This setter and the ones below act only on a DTGlSurfaceView; on a CaptureGlSurfaceView the
     * call is ignored.
     */
    public void setZoomEnable(boolean bEnable) {
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            ((DTGlSurfaceView) surfaceView).setZoomEnable(bEnable);
        }
    }

    /**
     * This getter and the ones below report false when the view is not a DTGlSurfaceView, even
     * though nothing was turned off.
     */
    public boolean getZoomEnable() {
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            return ((DTGlSurfaceView) surfaceView).getZoomEnable();
        }
        return false;
    }

    public void setGestureEnable(boolean bEnable) {
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            ((DTGlSurfaceView) surfaceView).setGestureEnable(bEnable);
        }
    }

    /**
     * A listener given while the view is a CaptureGlSurfaceView is dropped, not stored for later.
     */
    public void setOnClickPanoViewListener(GLGesture.ClickPanoViewListener listener){
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            ((DTGlSurfaceView) surfaceView).setOnClickPanoViewListener(listener);
        }
    }
    public void setOnLongClickPanoViewListener(GLGesture.LongClickPanoViewListener listener){
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            ((DTGlSurfaceView) surfaceView).setOnLongClickPanoViewListener(listener);
        }
    }


    public boolean getGestureEnable() {
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            return ((DTGlSurfaceView) surfaceView).getGestureEnable();
        }
        return false;
    }
    public void setGyroEnable(boolean bEnable) {
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            ((DTGlSurfaceView) surfaceView).setGyroEnable(bEnable);
        }
    }

    public boolean getGyroEnable() {
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            return ((DTGlSurfaceView) surfaceView).getGyroEnable();
        }
        return false;
    }

    public void setGyroModeShouldMove(boolean bEnable){
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            ((DTGlSurfaceView) surfaceView).setGyroModeShouldMove(bEnable);
        }
    }

    public boolean getGyroModeShouldMove(){
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            return ((DTGlSurfaceView) surfaceView).getGyroModeShouldMove();
        }
        return false;
    }


    public ConfigChooser getConfigChooser() {
        return configChooser;
    }

    public ContextFactory getContextFactory() {
        return contextFactory;
    }

    public void setGLSurfaceViewEvent(GLSurfaceViewEvent l) {
        event = l;
    }

    /**
     * Only notifies the registered listener; the surface view itself is not paused here, and with
     * no listener set the call does nothing.
     */
    public void onPause() {
        if (event != null) event.onGLSurfaceViewPause();
    }

    public void onResume() {
        if (event != null) event.onGLSurfaceViewResume();
    }

    /**
     * Only a DTGlSurfaceView is torn down; a CaptureGlSurfaceView gets no call.
     */
    public void onDestroy() {
        if (surfaceView != null && surfaceView instanceof DTGlSurfaceView) {
            ((DTGlSurfaceView) surfaceView).onDestroy();
        }
    }

    /**
     * Returns the inner view's holder, so callers attach surface callbacks to the surface that is
     * actually drawn on.
     */
    public SurfaceHolder getHolder() {
        return surfaceView.getHolder();
    }

    /**
     * Returns this layout itself.
     */
    public RelativeLayout getHotLayout(){
        return this;
    }
}
