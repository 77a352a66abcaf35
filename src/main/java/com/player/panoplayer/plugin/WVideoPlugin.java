/*
 * Plays a single panoramic video through one player plane and one model. SetPanoData creates a
 * fresh model and plane, configures the plane, installs the model on the player, then calls a() on
 * the plane. The getters return 0 and the controls do nothing while no plane exists. startdraw
 * draws only when the plane reports both p() and g(), and it enables the external-texture state
 * that enddraw disables.
 */
package com.player.panoplayer.plugin;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.b.i;
import com.player.c.k;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 标准全景视频播放插件
 *
 */
public class WVideoPlugin extends Plugin {
    private static final String TAG = "PanoPalyer WVideoPlugin";
    private i mpPlane;
    private k model;

    public WVideoPlugin(PanoPlayer panoPlayer) {
        super(panoPlayer);
    }

    @Override
    public void EnablePlugin() {
        super.EnablePlugin();
    }

    @Override
    public void DisablePlugin() {
        super.DisablePlugin();
        release();
    }

    /**
     * The options and both listeners are attached before mpPlane.a(), so they are in place from
     * its first use.
     */
    @Override
    public synchronized void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        model = new k();
        mpPlane = new i(panoplayer,
                context, data);
        mpPlane.a(getOptions());
        mpPlane.a(panoplayer.getVideoPluginListener());
        mpPlane.a(new i.a()  {
            @Override
            public void run(IMediaPlayer mediaplayer) {
                 // Reports the pano as loaded each time the plane runs this callback.
                 panoplayer.notifyPanoOnLoaded();
            }
        });
        panoplayer.setMode(model);
        mpPlane.a() ;
    }

    public void setLogLevel(int level) {
        if(mpPlane !=null )
            mpPlane.a(level) ;
    }

    public void setOption(int category, String name, long value) {
        if(mpPlane !=null )
            mpPlane.a(category, name, value) ;
    }

    public void setOption(int category, String name, String value) {
        if(mpPlane !=null )
            mpPlane.a(category, name, value) ;
    }

    /**
     * Like the other getters here, returns 0 when no plane exists instead of failing.
     */
    public int getCurPosition() {
        if(mpPlane !=null )
            return  mpPlane.n() ;
        else
            return 0 ;
    }

    public int  getDuration(){
        if(mpPlane !=null )
            return  mpPlane.m() ;
        else
            return 0 ;
    }

    public int  getBufferingTime(){
        if(mpPlane !=null )
            return  mpPlane.t() ;
        else
            return 0 ;
    }

    public int  getreadBufferingPercent() {
        if (mpPlane != null)
            return mpPlane.u();
        else
            return 0;
    }

    public void pause() {
        if(mpPlane !=null )
            mpPlane.d() ;
    }

    public void stop() {
        if(mpPlane !=null )
            mpPlane.l() ;
    }

    public void start() {
        if(mpPlane !=null )
            mpPlane.c() ;
    }

    public void seekTo(int paramLong) {
        if(mpPlane !=null )
            mpPlane.b(paramLong) ;
    }

    /**
     * Safe to call repeatedly, because after the first call mpPlane is null and the method returns
     * at once.
     */
    public void release() {
        Log.d(TAG, "mpPlane release");
        if(mpPlane ==null)
            return ;
        mpPlane.v();
        mpPlane = null ;
    }


    public synchronized void startdraw() {
        if(mpPlane == null || mpPlane.p() ==false || mpPlane.g() == false   )
            return ;

        // model.a and model.b run on every frame that passes the readiness check, not only on the
        // first.
        model.a(panoramaData.image);
        model.b(context);
        GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES); // 激活视频贴图渲染目标造型对象
        mpPlane.r();

    }


    public synchronized void enddraw() {
        GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES); // 关闭视频贴图渲染目标造型对象
    }

}
