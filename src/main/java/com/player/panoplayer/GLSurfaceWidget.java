/*
 * A GLSurfaceView for the panorama player that requests an OpenGL ES 3 context kept across pauses.
 * setRenderer both installs the renderer and builds a GLGesture around it as the touch listener.
 * Every gesture setter and getter forwards to that GLGesture, so before setRenderer the setters do
 * nothing and the getters return false.
 */
package com.player.panoplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLSurfaceWidget extends GLSurfaceView {
    private PanoPlayer mPanoPlayer;
    GLGesture glGesture;

    public GLSurfaceWidget(Context p_context) {
        super(p_context);
        init();
    }

    public GLSurfaceWidget(Context p_context, AttributeSet p_attributes) {
        super(p_context, p_attributes);
        init();
    }

    private void init() {
        //设置Opengl es版本
        setEGLContextClientVersion(3);
        // Keeps GL resources across onPause where the device can preserve the context.
        setPreserveEGLContextOnPause(true);
    }

    //设置渲染器
    @Override
    public void setRenderer(Renderer p_renderer) {
        super.setRenderer(p_renderer);
        // The renderer must be a PanoPlayer; any other Renderer fails this cast after
        // GLSurfaceView has already accepted it.
        mPanoPlayer = (PanoPlayer) p_renderer;
        mPanoPlayer.setContext(this.getContext());
        // GLSurfaceView allows only one setRenderer call, so each widget has a single GLGesture,
        // which registers itself with the player.
        glGesture = new GLGesture(this.getContext(), mPanoPlayer);
        setOnTouchListener(glGesture);
    }

    /**
     * 设置缩放手势是否打开
     * @param enable 缩放手势，true：打开； false：关闭
     */
    public void setZoomEnable(boolean enable) {
        if (glGesture != null) {
            glGesture.setZoomEnable(enable);
        }
    }

    /**
     * 获取缩放手势是否打开
     * @return true：缩放手势已经打开； false：缩放手势关闭
     */
    public boolean getZoomEnable() {
        if (glGesture != null) {
            return glGesture.getZoomEnable();
        }

        return false;
    }


    /**
     * Listeners set before setRenderer are dropped, not stored.
     */
    public void setOnClickPanoViewListener(GLGesture.ClickPanoViewListener clickPanoViewListener) {
        if (glGesture != null) {
            glGesture.setOnClickPanoViewListener(clickPanoViewListener);
        }
    }

    public void setOnLongClickPanoViewListener(GLGesture.LongClickPanoViewListener longClickPanoViewListener) {
        if (glGesture != null) {
            glGesture.setOnLongClickPanoViewListener(longClickPanoViewListener);
        }
    }


    /**
     * 设置是否启用手势功能
     * @param enable 是否启用手势的功能，true:启用，false:不启用
     */
    public void setGestureEnable(boolean enable) {
        if (glGesture != null) {
            glGesture.setGestureEnable(enable);
        }
    }

    /**
     * 获取手势是否启用
     * @return true:已启用，false:未启用
     */
    public boolean getGestureEnable() {
        if (glGesture != null) {
            return glGesture.getGestureEnable();
        }
        return false;
    }


    /**
     * 设置陀螺仪是否启用
     * @param enable 陀螺仪的功能，true:启用，false:不启用
     */
    public void setGyroEnable(boolean enable) {
        if (glGesture != null) {
            glGesture.setGyroEnable(enable);
        }
    }

    /**
     * 获取陀螺仪是否启用
     * @return true:已启用，false:未启用
     */
    public boolean getGyroEnable() {
        if (glGesture != null) {
            return glGesture.getGyroEnable();
        }
        return false;
    }

    public void setGyroModeShouldMove(boolean movable) {
        if (glGesture != null) {
            glGesture.setGyroModeShouldMove(movable);
        }
    }

    public boolean getGyroModeShouldMove() {
        return glGesture != null && glGesture.getGyroModeShouldMove();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        // Closes the player if a renderer was set; nothing in this class calls this method.
        if (mPanoPlayer != null) {
            mPanoPlayer.close();
        }
    }

}
