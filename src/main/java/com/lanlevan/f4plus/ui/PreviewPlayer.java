/*
 * Wraps the renderer of a panorama surface view to show a live preview built from four streams.
 * play() fills an XML scene template with one RTSP URL per lens host and passes it to the renderer
 * with codec and transport options. The renderer's player, plugin and hotspot callbacks all come
 * to this object. Each callback is logged and then posted to the main thread for whichever outside
 * listener has been set. setModeView switches the projection with an animation and turns the
 * gyroscope on only for horizontal VR. resume, pause and release pass lifecycle events on to the
 * view and, where present, the video plugin.
 */
package com.lanlevan.f4plus.ui;

import android.os.Handler;
import android.os.Looper;

import com.lanlevan.android_panoplayer.IPanoPlayerHotpotListener;
import com.lanlevan.f4_plus_sdk.type.Constant;
import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import timber.log.Timber;
import com.lanlevan.f4plus.config.PlayerDecoderInfo;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.enitity.EaseTypes;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPlayerOptionType;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.Plugin;
import com.player.panoplayer.plugin.VideoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 预览播放器
 * @Name PreviewPlayer
 */
public class PreviewPlayer implements com.player.panoplayer.IPanoPlayerListener,
        com.player.panoplayer.IPanoPluginListener, IPanoPlayerHotpotListener {
    /**
     * Scene template with four %s slots that String.format fills in order, separated by '|' inside
     * one video url attribute; the scene opens in the lineflat view with VR disabled.
     */
    private final static String PLAYER_CONFIG = "<DetuVr>\n" +
            "   <settings init='pano1' initmode='default' enablevr='false' title=''/>\n" +
            "   <scenes>\n" +
            "       <scene name='pano1' title='' thumburl=''>\n" +
            "           <preview url='' />\n" +
            "           <image type='video' url='%s|%s|%s|%s' device='4001' />\n" +
            "           <view viewmode='lineflat'/>\n" +
            "       </scene>\n" +
            "   </scenes>\n" +
            "</DetuVr>";

    /**
     * Renderer taken from the surface view in the constructor; all playback, mode, plugin and
     * music calls go through it.
     */
    private PanoPlayerImpl panoPlayer;
    private PanoPlayerSurfaceView glview;
    private PanoViewMode panoViewMode = PanoViewMode.DEF;
    /**
     * Bound to the main looper, so every forwarded callback runs on the UI thread whatever thread
     * the renderer reports from.
     */
    private Handler handler;
    /**
     * Outside listeners, each optional; while one is null, its matching callbacks are only logged
     * and then dropped.
     */
    private IPanoPlayerListener panoPlayerListener;
    private IPanoPluginListener panoPluginListener;
    private IPanoPlayerHotpotListener panoPlayerHotpotListener;

    private float[] curGestureData;
    private boolean isReplay = false;

    /**
     * Registers this object as the renderer's player, plugin and hotspot listener once, so
     * listeners passed to the setters later still receive events without registering again.
     */
    public PreviewPlayer(PanoPlayerSurfaceView glview) {
        this.glview = glview;
        this.panoPlayer = this.glview.getRender();
        this.handler = new Handler(Looper.getMainLooper());

        this.panoPlayer.setPanoPlayerListener(this);
        this.panoPlayer.setPanoPluginListener(this);
        panoPlayer.setHotpotListener(this);
    }

    public PanoPlayerSurfaceView getPanoPlayerSurfaceView() {
        return glview;
    }

    public PanoPlayerImpl getPanoPlayer() {
        return panoPlayer;
    }

    private String[] localDecoderList = {"vivo X9i", "EVA-AL00","HUAWEI NXT-AL10"};

    public void play() {
        Timber.i("PreviewPlayer_play");

        // One RTSP live URL per lens host; Constant.LENS_HOSTS needs at least four entries or
        // these lines throw ArrayIndexOutOfBoundsException.
        String url_1 = "rtsp://" + Constant.LENS_HOSTS[0] + "/live";
        String url_2 = "rtsp://" + Constant.LENS_HOSTS[1] + "/live";
        String url_3 = "rtsp://" + Constant.LENS_HOSTS[2] + "/live";
        String url_4 = "rtsp://" + Constant.LENS_HOSTS[3] + "/live";


        // The four URLs fill the template slots left to right, so the stream of host 0 becomes the
        // first '|'-separated part of the url attribute.
        String config_str = String.format(PLAYER_CONFIG, url_1, url_2, url_3, url_4);

        PanoPlayerUrl playerUrl = new PanoPlayerUrl();
        playerUrl.setXmlContent(config_str);

        PlayerDecoderInfo.getInstance().getPlayerInfoInPreferences();

        // Two options go with the XML: the codec option sets the hardware-decoder flag to "false",
        // and the format option sets rtsp_transport to tcp.
        PanoPlayerOption option = new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_CODEC,"detu_hw_decoder" , "false");
        List<PanoPlayerOption> panoPlayerOptionArrayList = new ArrayList<>(1);
        panoPlayerOptionArrayList.add(option);
        panoPlayerOptionArrayList.add(new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp"));

        Timber.i("PreviewPlayer play 1111 :" + config_str);
        // Hands the composed XML and both options to the renderer; this is the only place playback
        // is started, and replay reuses it.
        panoPlayer.playByXml(playerUrl,panoPlayerOptionArrayList);
    }

    public void setPanoPlayerListener(IPanoPlayerListener listener) {
        panoPlayerListener = listener;
    }

    public void setPanoPluginListener(IPanoPluginListener listener) {
        panoPluginListener = listener;
    }

    public void setHotpotListener(IPanoPlayerHotpotListener listener) {
        panoPlayerHotpotListener = listener;
    }

    /**
     * Logs the status, then posts the status and its message to the outside listener on the main
     * thread; the parameters are final so the anonymous Runnable can capture them.
     */
    @Override
    public void onPanoPlayerStatusChanged(final PanoPlayerStatus panoPlayerStatus, final String s) {
        Timber.i("newPlayer_onPanoPlayerStatusChanged " + panoPlayerStatus + "," + s);

        if (panoPlayerListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    panoPlayerListener.onPanoPlayerStatusChanged(panoPlayerStatus, s);
                }
            });
        }
    }

    @Override
    public void onPanoPlayerConfigLoaded(final int i) {
        Timber.i("newPlayer_onPanoPlayerConfigLoaded " + i);
        if (panoPlayerListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    panoPlayerListener.onPanoPlayerConfigLoaded(i);
                }
            });
        }
    }

    /**
     * Same forwarding pattern for plugin state changes; only the status, not the message, goes
     * into the log line.
     */
    @Override
    public void onPanoPluginStateChanged(final PanoPluginStatus panoPluginStatus, final String s) {
        Timber.i("newPlayer_onPanoPluginStateChanged " + panoPluginStatus);
        if (panoPluginListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    panoPluginListener.onPanoPluginStateChanged(panoPluginStatus, s);
                }
            });
        }
    }

    /**
     * The three progress values are passed through unchanged and in the same order; only a label
     * is logged, not the numbers.
     */
    @Override
    public void onPanoPluginProgressChanged(final long i, final long i1, final long i2) {
        Timber.i("newPlayer_onPanoPluginProgressChanged ");
        if (panoPluginListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    panoPluginListener.onPanoPluginProgressChanged(i, i1, i2);
                }
            });
        }

    }

    /**
     * Hotspot taps are forwarded the same way, one callback for before the tap is handled and one
     * for after.
     */
    @Override
    public void PanoPlayOnTapBeforeHotPot(final Hotspot hotspot) {
        Timber.i("newPlayer_PanoPlayOnTapBeforeHotPot ");

        if (panoPlayerHotpotListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    panoPlayerHotpotListener.PanoPlayOnTapBeforeHotPot(hotspot);
                }
            });
        }
    }

    @Override
    public void PanoPlayOnTapAfterHotPot(final Hotspot hotspot, final String s) {
        Timber.i("newPlayer_PanoPlayOnTapAfterHotPot");
        if (panoPlayerHotpotListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    panoPlayerHotpotListener.PanoPlayOnTapAfterHotPot(hotspot, s);
                }
            });
        }
    }

    /**
     * 设置 VR 显示模式
     */
    public void setModeView(PanoViewMode mode) {
        // Every mode animates with a duration argument of 1 and a linear ease-out; only
        // VR_HORIZONTAL enables the gyroscope, so switching to any other listed mode turns it off
        // again, and a mode absent from the switch changes nothing.
        switch (mode) {
            case VR_HORIZONTAL:
                glview.setGyroEnable(true);
                panoPlayer.setAnimationViewMode(mode, 1, EaseTypes.LinearEaseOuts);
                break;
            case LITTLEPLANET:
                glview.setGyroEnable(false);
                panoPlayer.setAnimationViewMode(mode, 1, EaseTypes.LinearEaseOuts);
                break;
            case FISHEYE:
                glview.setGyroEnable(false);
                panoPlayer.setAnimationViewMode(mode, 1, EaseTypes.LinearEaseOuts);
                break;
            case DEF:
                glview.setGyroEnable(false);
                panoPlayer.setAnimationViewMode(mode, 1, EaseTypes.LinearEaseOuts);
                break;
            case FLAT:
                glview.setGyroEnable(false);
                panoPlayer.setAnimationViewMode(mode, 1, EaseTypes.LinearEaseOuts);
                break;
            case SPHERE:
                glview.setGyroEnable(false);
                panoPlayer.setAnimationViewMode(mode, 1, EaseTypes.LinearEaseOuts);
                break;
            case ORIGINAL:
                glview.setGyroEnable(false);
                panoPlayer.setAnimationViewMode(mode, 1, EaseTypes.LinearEaseOuts);
                break;
        }
    }

    /**
     * Tears down only the surface view; the renderer and listener fields keep their values.
     */
    public void release() {
        if (glview != null) {
            glview.onDestroy();
        }
    }

    /**
     * Resumes the view first, then restarts the video plugin if the current plugin is a
     * VideoPlugin (instanceof skips any other type and null), then background music.
     */
    public void resume() {
        glview.onResume();
        Plugin plugin = panoPlayer.getPlugin();
        if (plugin instanceof VideoPlugin) {
            VideoPlugin videoPlugin = (VideoPlugin) plugin;
            videoPlugin.start();

        }
        panoPlayer.resumeAllBackgroundMusic();
    }

    /**
     * Counterpart of resume: pauses the view, the video plugin if there is one, hotspot and
     * background music, and tells the renderer its GL surface paused; protected, so only
     * subclasses and code in the same package can call it.
     */
    protected void pause() {
        glview.onPause();
        Plugin plugin = panoPlayer.getPlugin();
        if (plugin instanceof VideoPlugin) {
            VideoPlugin videoPlugin = (VideoPlugin) plugin;
            videoPlugin.pause();
        }
        panoPlayer.onGLSurfaceViewPause();

        panoPlayer.pauseAllHotMusic();
        panoPlayer.pauseAllBackgroundMusic();
        panoPlayer.onGLSurfaceViewPause();
    }

    /**
     * Restarts by running play() again, which rebuilds the URLs, XML and options from scratch.
     */
    public void replay() {
        play();

    }

}
