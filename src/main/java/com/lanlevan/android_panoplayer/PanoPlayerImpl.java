/*
 * Plays a tour of panorama scenes on top of the PanoPlayer base class, using a parsed
 * configuration. playByXml parses a PanoPlayerUrl on a worker thread and posts the result to the
 * main thread. There, setManagerData validates the data, picks the starting scene, starts
 * tour-wide background music once, and plays that scene. loadPano later switches scenes within the
 * same data. Each scene switch clears the VR event objects and hotspots, then reloads hotspots for
 * currentPanoramaData. draw renders hotspots and VR event objects and then runs queued IGLEvent
 * tasks, and close tears the managers down.
 */
package com.lanlevan.android_panoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.lanlevan.android_panoplayer.core.IGLEvent;
import com.lanlevan.android_panoplayer.data.ManagerData;
import com.lanlevan.android_panoplayer.data.panoramas.BackMusic;
import com.lanlevan.android_panoplayer.data.panoramas.PanoramaData;
import com.lanlevan.android_panoplayer.hotspotutil.HotspotManager;
import com.lanlevan.android_panoplayer.hotspotutil.event.VrEventObjectManager;
import com.lanlevan.android_panoplayer.hotspotutil.music.AbsMusicPlayer;
import com.lanlevan.android_panoplayer.hotspotutil.music.MusicManager;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.enitity.PanoData;
import com.player.panoplayer.enitity.PanoPlayerError;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoViewMode;

import java.util.ArrayList;
import java.util.List;

public class PanoPlayerImpl extends PanoPlayer implements PanoPlayerSurfaceView.GLSurfaceViewEvent {

    protected PanoPlayerSurfaceView panoView;
    /**
     * Tasks queued by other code for draw. draw removes and runs them oldest first until the list
     * is empty, so tasks appended while one runs also run in the same pass.
     */
    public ArrayList<IGLEvent> events = new ArrayList<>();

    private ManagerData managerData;
    /**
     * Scene being shown. It is set by setManagerData or loadPano, read by getCurSceneMusicPlayer
     * to find that scene's music player, and reset to null by close.
     */
    public PanoramaData currentPanoramaData;

    private MusicManager musicManager;// 音乐管理器

    private String basePath;

    /**
     * Static, so every player instance shares one handler on the main looper. playByXml uses it to
     * bring parsing results back from the worker thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The managers are built here, so hotspotManager and vrEventObjectManager are non-null until
     * close. close nulls hotspotManager, which is why draw and the hot-music methods check it.
     */
    public PanoPlayerImpl(PanoPlayerSurfaceView view,Context context) {
        super(context);
        this.panoView = view;
        musicManager = new MusicManager();
        hotspotManager = new HotspotManager(this.getContext(),this);
        vrEventObjectManager = new VrEventObjectManager(this);
    }

    public void playByXml(PanoPlayerUrl xmlpath) {
        playByXml(xmlpath, null);
    }

    /**
     * Returns silently on a null url. The callbacks run on the thread started by
     * ParserManagerData, so the config-loaded and error listener calls happen off the main thread;
     * only setManagerData is posted to the main thread.
     */
    public void playByXml(PanoPlayerUrl url, final List<PanoPlayerOption> options) {
        if (url == null) {
            return;
        }
        url.ParserManagerData(new PanoPlayerUrl.PanoPlayerParserCallBack() {
            @Override
            public void onSuccess(final ManagerData managerData) {
                // Reports the device id of the first panorama in the list, not of the scene that
                // setManagerData later chooses by panoinit.
                if (mPanoPlayerListener != null && !managerData.scenes.panoramalist.isEmpty()) {
                    mPanoPlayerListener.onPanoPlayerConfigLoaded(managerData.scenes.panoramalist.get(0).image.panoDeviceId.deviceId);
                }
                // 切换回主线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setManagerData(managerData, options);
                    }
                });

            }

            @Override
            public void onFailure() {
                if (mPanoPlayerListener != null) {
                    // On failure the error detail is the ordinal of PLAY_MANAGER_DATA_IS_EMPTY as
                    // text, unlike the literal codes used in setManagerData.
                    mPanoPlayerListener.onPanoPlayerStatusChanged(PanoPlayerStatus.ERROR, String.valueOf(PanoPlayerError.PLAY_MANAGER_DATA_IS_EMPTY.ordinal()));

                }
            }
        });
    }

    private boolean isScenesInit = false;
    private List<PanoPlayerOption> moptions = null;

    /**
     * 从xml对象而来
     */
    private void setManagerData(ManagerData managerData, List<PanoPlayerOption> moptions) {
        // Each failed check reports ERROR with its own code and stops before play: "1" for null
        // data, "2" for no settings, "3" for an empty panorama list, "4" when the chosen scene has
        // no image urls.
        this.managerData = managerData;
        if (this.managerData == null) {
            if (mPanoPlayerListener != null) {
                mPanoPlayerListener.onPanoPlayerStatusChanged(PanoPlayerStatus.ERROR, "1");
            }
            return;
        }
        this.managerData.basePath = basePath;
        if (this.managerData.settings == null) {
            if (mPanoPlayerListener != null) {
                mPanoPlayerListener.onPanoPlayerStatusChanged(PanoPlayerStatus.ERROR, "2");
            }
            return;
        }

        if (this.managerData.scenes.panoramalist.size() == 0) {
            if (mPanoPlayerListener != null) {
                mPanoPlayerListener.onPanoPlayerStatusChanged(PanoPlayerStatus.ERROR, "3");
            }
            return;
        }

        // The start scene is the first whose name equals settings.panoinit, else the first in the
        // list. With scenes a, b, c and panoinit "b", b is shown; with panoinit "x", a is shown.
        PanoramaData node_panoramaData = null;
        // 去找到要显示的全景图
        for (int i = 0; i < this.managerData.scenes.panoramalist.size(); i++) {
            PanoramaData panoramaData = this.managerData.scenes.panoramalist.get(i);
            if (this.managerData.settings.panoinit.equals(panoramaData.name)) {
                node_panoramaData = panoramaData;
                break;
            }
        }
        // 如果没有找到，则去第一个
        if (node_panoramaData == null) {
            currentPanoramaData = this.managerData.scenes.panoramalist.get(0);
        } else {
            currentPanoramaData = node_panoramaData;
        }

        if (currentPanoramaData.image.urls.length == 0) {
            if (mPanoPlayerListener != null) {
                mPanoPlayerListener.onPanoPlayerStatusChanged(PanoPlayerStatus.ERROR, "4");
            }
            return;
        }

        // isScenesInit makes the tour-wide background music get built only on the first
        // setManagerData that passes validation; later calls on this instance skip it. Autoplay
        // also sets backgroundmusicSwitch to true.
        if (!isScenesInit) {
            //构建背景音乐
            BackMusic backmp3 = this.managerData.backmp3;
            if (backmp3 != null && !TextUtils.isEmpty(backmp3.url)) {
                AbsMusicPlayer player = musicManager.getMusicPlayerFactory().createScenesBgPlayer(this.getContext(), backmp3);
                player.setBackgroundVolume(backmp3.volume);
                if (backmp3.isautoplay) {
                    player.startBackgroundMusic();
                    backgroundmusicSwitch = true;
                }
            }
            isScenesInit = true;
        }


        PanoData mpano = new PanoData();
        mpano.nodePreview = currentPanoramaData.preview;
        mpano.nodeImage = currentPanoramaData.image;
        mpano.nodeView = currentPanoramaData.imageViewData;

        // A null options argument does not clear the stored list, so getOptions returns the last
        // non-null options. play still receives the argument as passed.
        if (moptions != null) {
            this.moptions = moptions;
        }

        // Playback starts before the VR events and hotspots are cleared and the new scene's
        // hotspots are added.
        this.play(mpano, moptions);
        // Vr的事件管理器
        vrEventObjectManager.clear();

        // 构建热点管理器
        hotspotManager.ClearHot();
        hotspotManager.setBasepath(this.managerData.basePath);
        hotspotManager.AddPanoData(currentPanoramaData);

    }

    /**
     * 去加载场景
     *
     * @param key          加载那个场景
     * @param initviewMode 初始视图模式
     * @param options
     */
    public void loadPano(String key, PanoViewMode initviewMode, List<PanoPlayerOption> options) {
        // Requires managerData from an earlier successful setManagerData, since the scene list is
        // read from it. An unknown key keeps the current scene and replays it with the new view
        // mode and options.
        PanoramaData node_panoramaData = null;

        // 去找到要显示的全景图
        for (int i = 0; i < this.managerData.scenes.panoramalist.size(); i++) {
            PanoramaData panoramaData = this.managerData.scenes.panoramalist.get(i);
            if (panoramaData.name.equals(key)) {
                node_panoramaData = panoramaData;
                break;
            }
        }
        // 如果没有找到，则保持当前场景
        if (node_panoramaData != null) {
            currentPanoramaData = node_panoramaData;
        }

        // Reports code "4" as setManagerData does. The previous hotspots stay in place because the
        // clearing below has not run yet.
        if (currentPanoramaData.image.urls.length == 0) {
            if (mPanoPlayerListener != null) {
                mPanoPlayerListener.onPanoPlayerStatusChanged(PanoPlayerStatus.ERROR, "4");
            }
            return;
        }

        vrEventObjectManager.clear();
        // 构建热点管理器
        hotspotManager.ClearHot();
        PanoData mpano = new PanoData();
        mpano.nodePreview = currentPanoramaData.preview;
        mpano.nodeImage = currentPanoramaData.image;
        mpano.nodeView = currentPanoramaData.imageViewData;
        // nodeView is the scene's own imageViewData object, so this view mode is written into
        // currentPanoramaData and stays with that scene.
        mpano.nodeView.viewMode = initviewMode;
        this.play(mpano, options);
        // Unlike setManagerData, the VR events and hotspots are cleared before play here. Neither
        // background music nor the stored options are changed.
        hotspotManager.setBasepath(managerData.basePath);
        hotspotManager.AddPanoData(currentPanoramaData);

    }


    @Override
    protected void draw() {
        // Hotspots render before VR event objects, both with the current view mode, and queued
        // events run after both.
        if (hotspotManager != null) {
            hotspotManager.Render(getCurrentPanoViewMode());
        }

        if (vrEventObjectManager != null) {
            vrEventObjectManager.render(getCurrentPanoViewMode());
        }

        while (events.size() > 0) {
            IGLEvent runnable = events.remove(0);
            runnable.run();
        }

    }

    HotspotManager hotspotManager;

    public RelativeLayout getHotLayout() {
        return panoView.getHotLayout();
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public HotspotManager getHotspotManager() {
        return hotspotManager;
    }


    /**
     * Options last passed non-null to setManagerData; options given to loadPano are not stored.
     */
    public List<PanoPlayerOption> getOptions() {
        return moptions;
    }

    public ManagerData getManagerData() {

        return managerData;
    }

    // The vrEventObject manager
    VrEventObjectManager vrEventObjectManager;

    public VrEventObjectManager getVrEventObjectManager() {
        return vrEventObjectManager;
    }

    IPanoPlayerHotpotListener hotpotListener;

    public void setHotpotListener(IPanoPlayerHotpotListener hotpotListener) {
        this.hotpotListener = hotpotListener;
    }

    public IPanoPlayerHotpotListener getHotpotListener() {
        return hotpotListener;
    }

    /**
     * Set true by the start and resume methods and by autoplay, and false by the single-tier pause
     * methods. pauseAllBackgroundMusic leaves it unchanged.
     */
    public boolean backgroundmusicSwitch = false;

    /**
     * The per-scene player is looked up by an id the factory derives from currentPanoramaData, so
     * it changes with each scene switch. The tour-wide player below uses an id that takes no
     * scene.
     */
    public AbsMusicPlayer getCurSceneMusicPlayer() {
        String id = musicManager.getMusicPlayerFactory().getSceneBgPlayerId(currentPanoramaData);
        return musicManager.getMusicPlayerById(id);
    }

    public AbsMusicPlayer getScenesMusicPlayer() {
        String id = musicManager.getMusicPlayerFactory().getScenesBgPlayerId();
        return musicManager.getMusicPlayerById(id);
    }

    /**
     * Each getter call looks the player up again. A missing player is skipped, but the switch is
     * still updated.
     */
    public void startBackgroundMusic() {
        backgroundmusicSwitch = true;
        if (getScenesMusicPlayer() != null) {
            getScenesMusicPlayer().startBackgroundMusic();
        }
    }

    public void pauseBackgroundMusic() {
        backgroundmusicSwitch = false;
        if (getScenesMusicPlayer() != null) {
            getScenesMusicPlayer().pauseBackgroundMusic();
        }
    }

    public void startCurBackgroundMusic() {
        backgroundmusicSwitch = true;
        if (getCurSceneMusicPlayer() != null) {
            getCurSceneMusicPlayer().startBackgroundMusic();
        }
    }

    public void pauseCurBackgroundMusic() {
        backgroundmusicSwitch = false;
        if (getCurSceneMusicPlayer() != null) {
            getCurSceneMusicPlayer().pauseBackgroundMusic();
        }
    }


    /**
     * Pauses both the current scene's player and the tour-wide player, whichever exist, without
     * touching backgroundmusicSwitch.
     */
    public void pauseAllBackgroundMusic() {
        if (getCurSceneMusicPlayer() != null) {
            getCurSceneMusicPlayer().pauseBackgroundMusic();
        }

        if (getScenesMusicPlayer() != null) {
            getScenesMusicPlayer().pauseBackgroundMusic();
        }
    }

    public void resumeAllBackgroundMusic() {
        if (getCurSceneMusicPlayer() != null) {
            getCurSceneMusicPlayer().resumeBackgroundMusic();
        }

        if (getScenesMusicPlayer() != null) {
            getScenesMusicPlayer().resumeBackgroundMusic();
        }
        backgroundmusicSwitch = true;
    }

    /**
     * Returns quietly after close, when hotspotManager is null.
     */
    public void pauseAllHotMusic() {
        if (hotspotManager == null) return;
        hotspotManager.pauseHotMusic();
    }

    public void resumeAllHotMusic() {
        if (hotspotManager == null) return;
        hotspotManager.resumeHotMusic();
    }

    @Override
    public void close() {

        // The base class closes first. Afterwards the hotspots and VR events are cleared, all
        // music players are released, and the scene data is dropped, so managerData and
        // currentPanoramaData are null.
        super.close();

        if (hotspotManager != null) {
            hotspotManager.ClearHot();
            // Nulled, while vrEventObjectManager is only cleared and kept.
            hotspotManager = null;
        }

        if (vrEventObjectManager != null) {
            vrEventObjectManager.clear();
        }

        if (musicManager != null) {
            musicManager.releaseAll();
        }

        currentPanoramaData = null;
        managerData = null;

    }

    @Override
    public void onGLSurfaceViewResume() {

    }

    @Override
    public void onGLSurfaceViewPause() {

    }

}
