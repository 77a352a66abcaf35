/*
 * Wraps a panorama player drawn by a PanoPlayerSurfaceView, and registers one object as that
 * player's status, plugin and hotspot listener and as the view's click and long-click listener.
 * startPlayWork stores a PlaySourceInfo, and playWork turns it into a PanoPlayerUrl (inline XML,
 * or a config URL with an optional quality suffix), then passes it with the shared options list to
 * playByXml. Player callbacks then drive the state: LOADING applies the calibration and weight
 * data gathered in onPanoPlayerConfigLoaded, LOADED settles the view mode and builds the scene
 * list for collection works, and plugin callbacks update the video play status. Results go to a
 * WorkPlayerListener, some directly on the calling thread and others posted to the main thread.
 * The options, the scene list and index, the pending seek position and the video plugin are shared
 * between the public controls and the callbacks.
 */
package com.lanlevan.playerui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.lanlevan.android_panoplayer.IPanoPlayerHotpotListener;
import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.data.ManagerData;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.data.panoramas.PanoramaData;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.getmaskandweight.FileReadandWrite;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.NetConstants;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.playerui.pano.WorkSceneInfo;
import com.player.panoplayer.GLGesture;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.IScreenShotListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.enitity.EaseTypes;
import com.player.panoplayer.enitity.PanoDeviceId;
import com.player.panoplayer.enitity.PanoNodeView;
import com.player.panoplayer.enitity.PanoPlayerError;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPlayerOptionType;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.player.panoplayer.enitity.PanoResourceType;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.Plugin;
import com.player.panoplayer.plugin.VideoPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.StatisticsData;

public class PlayerListenerImpl implements
        IPanoPlayerListener,
        IPanoPlayerHotpotListener,
        IPanoPluginListener,
        GLGesture.ClickPanoViewListener,
        GLGesture.LongClickPanoViewListener
{

    private final static String TAG = "PlayerListenerImpl";

    /**
     * Key of the player option that sets the start position; setInitPlaySeekTo rewrites the value
     * of an existing entry with this key rather than adding a second one.
     */
    private final static String OPTION_SEEK_AT_START = "seek-at-start";

    /**
     * Outcomes passed to onPlayError; the code in this class raises only InvalidData, OtherError
     * and WeighError.
     */
    public enum PlayError {
        Success,
        InvalidData,
        OtherError,

        WeighError,

        LACK_CALIBRATION,
        PLAY_MANAGER_DATA_IS_EMPTY,
        SETTING_DATA_IS_EMPTY,
        PANORAMALIST_IS_EMPTY,
        PLAY_URL_IS_EMPTY,
        IMAGE_LOAD_ERROR,
    }

    /**
     * Mirrors the plugin states in onPanoPluginStateChanged, where PREPARED maps to BufferEmpty;
     * initViewMode also sets Playing once it finds a video plugin on load.
     */
    public enum VideoPlayStatus {
        Playing,
        Pause,
        Stop,
        Finish,
        BufferEmpty
    }

    /**
     * Marks that no scene is chosen; getWorkSceneIndexBySceneName returns it when no name matches,
     * and notifyWorkSceneInfosLoaded starts at scene 0 only while the index still holds it.
     */
    private static final int INVALID_WORKSCENE_INDEX = -1;

    /**
     * Marks that no seek is pending; seekTo and initViewMode reset mSeekTo to it once the position
     * has been passed to the plugin.
     */
    private static final int INVALID_SEEK_POSITION = -1;


    private WorkPlayerListener mListener;

    private PanoPlayerImpl mPlayer;
    private PanoPlayerSurfaceView mPlayerSurfaceView;
    private PlaySourceInfo mPlaySourceInfo;

    /**
     * Index into mSceneInfoListOfCollectionWork of the scene being shown; panoPlayOnEnter and
     * notifyWorkSceneInfosLoaded set it, while playSceneAtIndex leaves it alone until the player
     * enters the new panorama.
     */
    private int mCurSceneIndexOfCollectionWork = INVALID_WORKSCENE_INDEX;

    /**
     * Cleared by every playWork and refilled by notifyWorkSceneInfosLoaded, which assigns a new
     * list instead of appending to this one.
     */
    private List<WorkSceneInfo> mSceneInfoListOfCollectionWork = new ArrayList<>();

    /**
     * Seek position held until a video plugin exists; seekTo ignores a call that repeats the
     * stored value.
     */
    private int mSeekTo = INVALID_SEEK_POSITION;
    /**
     * Taken from mPlayer.getPlugin() in pluginVideoOnInit and initViewMode; while it is null,
     * every pause, start, refresh and seek call here does nothing.
     */
    private VideoPlugin mVideoPlugin;
    /**
     * Starts as Stop, so the first togglePlayerState rebuilds playback through recyclePlay.
     */
    private VideoPlayStatus mVideoPlayStatus = VideoPlayStatus.Stop;

    private Handler handlerMain;
    /**
     * Mode passed to every loadPano and reconciled with the loaded panorama in initViewMode.
     */
    private PanoViewMode viewMode = PanoViewMode.FISHEYE;

    /**
     * Read in initViewMode: true forces viewMode onto the loaded panorama, false adopts the
     * panorama's own mode.
     */
    private boolean shouleFixMode = true;
    /**
     * Sent as the string "true" or "false" in a codec option on each playWork.
     */
    private boolean hw_decoder = true;
    private boolean gyroEnable;
    /**
     * Filled by onPanoPlayerConfigLoaded from the callback's file and applied by setCalibration on
     * LOADING.
     */
    private String calibrationText;
    /**
     * Paths from CalibrationCreateCallback.getWeightPaths, checked and applied by setWeightFiles
     * on LOADING.
     */
    private String[] weightFiles;


    /**
     * Shared list handed to playByXml and loadPano; it holds caller options, the seek-at-start
     * entry and a hw_decoder entry appended on each playWork.
     */
    private List<PanoPlayerOption> options;
    private PluginVideoOnStatisticsListener onStatisticsListener;
    private CalibrationCreateCallback calibrationCreateCallback;
    /**
     * Both autoPlay and playValue are passed together on every change, since setAutoRotate takes
     * the flag and the value in one call.
     */
    private boolean autoPlay = false;
    private float playValue = 0;
    /**
     * 当前课件播放清晰度
     */
    public int curPlayQuality = -1;



    /**
     * The player comes from surfaceView.getRender(); the Handler is bound to the main looper, so
     * posted notifications run on the UI thread whichever thread a callback arrived on.
     */
    public PlayerListenerImpl(Context context, PanoPlayerSurfaceView surfaceView, WorkPlayerListener listener) {
        mListener = listener;
        this.mPlayerSurfaceView = surfaceView;
        options = new ArrayList<>();
        handlerMain = new Handler(Looper.getMainLooper());
        // After release() sets this to null, most controls return early.
        mPlayer = mPlayerSurfaceView.getRender();
        mPlayer.setPanoPlayerListener(this);
        mPlayer.setPanoPluginListener(this);
        mPlayer.setHotpotListener(this);
        mPlayerSurfaceView.setOnClickPanoViewListener(this);
        mPlayerSurfaceView.setOnLongClickPanoViewListener(this);
    }

    public PlayerListenerImpl(PanoPlayerSurfaceView surfaceView, WorkPlayerListener listener) {
        // Uses the surface view's own context.
        this(surfaceView.getContext(),surfaceView,listener);
    }


    public void setCalibrationCreateCallback(CalibrationCreateCallback cb) {
        // Queried in onPanoPlayerConfigLoaded for the calibration file path and the weight paths.
        calibrationCreateCallback = cb;
    }

    /**
     * 设置是否硬件解码
     * @param hw_decoder
     */
    public void setHw_decoder(boolean hw_decoder) {
        // Takes effect on the next playWork, which builds the hw_decoder option from it.
        this.hw_decoder = hw_decoder;
    }


    public  void addOptionValue(PanoPlayerOption option){
        // The option reaches the player on the next playWork or loadPano; duplicates are not
        // checked.
        options.add(option);
    }

    public void setPluginVideoOnStatisticsListener(PluginVideoOnStatisticsListener onStatisticsListener){
        this.onStatisticsListener=onStatisticsListener;
    }

    public void setFixMode(boolean fix){
        // Only read when the next LOADED status arrives.
        this.shouleFixMode = fix;
    }

    public void setDefViewMode(PanoViewMode viewMode) {
        // Only stores the mode, unlike setViewMode, so it applies from the next load.
        this.viewMode = viewMode;
    }

    public PanoPlayer getPlayer()
    {
        return mPlayer;
    }

    /**
     * Passed straight to the surface view.
     */
    public void setGestureEnable(boolean gestureEnable) {
        this.mPlayerSurfaceView.setGestureEnable(gestureEnable);
    }

    public void startPlayWork(PlaySourceInfo playSourceInfo) {
        // Replacing the source restarts playback; a null source ends in onPlayError(InvalidData).
        Log.e(TAG, "startPlayWork :" + playSourceInfo);
        mPlaySourceInfo = playSourceInfo;
        playWork();
    }

    private void recyclePlay() {
        // Rebuilds playback from the stored source; togglePlayerState uses it in the Stop state.
        playWork();
    }

    public void toggleGyroEnable() {
        // Unlike setGyroEnable, this does not check mPlayer, and it notifies the listener directly
        // on the calling thread.
        gyroEnable = !gyroEnable;
        mPlayerSurfaceView.setGyroEnable(gyroEnable);
        if (mListener != null) {
            mListener.onGyroStateChange(gyroEnable);
        }
    }

    public void togglePlayerState() {
        // Playing and BufferEmpty pause, Pause starts, Stop reloads the work, and Finish hands
        // over to checkPlayNext, which moves to the next scene of a collection or restarts a
        // single video.
        if (mVideoPlayStatus == null) {
            return;
        }

        switch (mVideoPlayStatus) {
            case Playing: {
                pausePlayer();
            }
            break;
            case Pause: {
                startPlayer();
                break;
            }
            case Stop: {
                recyclePlay();
            }
            break;
            case Finish: {
                checkPlayNext();
            }
            break;
            case BufferEmpty: {
                pausePlayer();
            }
            break;
            default:
                pausePlayer();
                break;
        }
    }

    public boolean playerIsPlaying() {
        // BufferEmpty, which is set when the plugin reports PREPARED, also counts as playing.
        return mVideoPlayStatus == VideoPlayStatus.Playing || mVideoPlayStatus == VideoPlayStatus.BufferEmpty;
    }

    public VideoPlayStatus getVideoPlayStatus() {
        return mVideoPlayStatus;
    }

    public PanoViewMode getViewMode() {
        return viewMode;
    }

    public void releaseVideoPlugin() {
        // Dropping the reference makes later controls do nothing until pluginVideoOnInit picks up
        // the plugin on the next PREPARED.
        if (mVideoPlugin != null) {
            mVideoPlugin.close();

            mVideoPlugin = null;
        }
    }

    /**
     * view生命周期之 onDestroy
     */
    public void release() {
        // The guard makes a second call harmless; the video plugin is closed before the player.
        if (mPlayer == null) {
            return;
        }

        releaseVideoPlugin();
        mPlayer.close();
        mPlayer = null;


    }

    /**
     * 页面onPause时的调用
     */
    public void pauseView() {
        // Pauses the GL view, hotspot and background music and the video plugin; after release it
        // does nothing.
        if (mPlayer == null) {
            return;
        }
        mPlayerSurfaceView.onPause();

        if (mPlayer != null) {
            mPlayer.onGLSurfaceViewPause();
            mPlayer.pauseAllHotMusic();
            mPlayer.pauseAllBackgroundMusic();
            mPlayer.onGLSurfaceViewPause();
        }
        if (mVideoPlugin != null) {
            mVideoPlugin.pause();
        }
    }

    public void pausePlayer() {
        // Only the video plugin is paused; the panorama and music keep going.
        if (mVideoPlugin != null) {
            mVideoPlugin.pause();
        }
    }


    public void rePlayer(int seekTo) {
        // Stores the position as the seek-at-start option, then refreshes the plugin so the
        // restart begins there; for example rePlayer(30000) leaves that option's value set to
        // 30000.
        setInitPlaySeekTo(seekTo);

        if(mVideoPlugin != null){
            mVideoPlugin.refresh();
        }
    }

    /**
     * 页面onResume时的调用
     */
    public void resumeView() {
        // Undoes pauseView: resumes the view, both music types and the video plugin.
        if (mPlayer == null) {
            return;
        }

        mPlayerSurfaceView.onResume();
        mPlayer.resumeAllHotMusic();
        mPlayer.resumeAllBackgroundMusic();


        if (mVideoPlugin != null) {
            mVideoPlugin.start();
        }
    }

    public void resumePlayer() {
        // Only the video plugin is affected.
        if (mVideoPlugin != null) {
            mVideoPlugin.start();
        }
    }

    public void startPlayer() {
        // Same call as resumePlayer; togglePlayerState uses it from the Pause state.
        if (mVideoPlugin != null) {
            mVideoPlugin.start();
        }
    }

    public void setGyroEnable(boolean enable) {
        // The value is stored even after release, but the view and the listener are updated only
        // while a player exists.
        gyroEnable = enable;
        if (mPlayer == null) {
            return;
        }

        mPlayerSurfaceView.setGyroEnable(gyroEnable);

        if (mListener != null) {
            mListener.onGyroStateChange(gyroEnable);
        }
    }

    public boolean getGyroEnable() {
        return gyroEnable;
    }

    public void replay() {
        // Restarts without touching the seek-at-start option; checkPlayNext uses it for a finished
        // single video.
        if (mVideoPlugin != null) {
            mVideoPlugin.refresh();//重新播放
        }
    }

    public void setFov(float fov) {
    }

    public void playSceneAtIndex(int index) {
        // Asking for the scene already current does nothing.
        playSceneAtIndex(index, true);
    }

    /**
     * checkPlayNext passes false so a wrap onto the same index still reloads; with one scene, (0 +
     * 1) % 1 = 0 equals the current index. An out-of-range index gives a null scene and nothing
     * happens. The listener's onBeginPlayScene is built from mCurSceneIndexOfCollectionWork, which
     * this method does not change.
     */
    private void playSceneAtIndex(int index, boolean needCheckValid) {
        if (needCheckValid && index == mCurSceneIndexOfCollectionWork) {
            return;
        }

        WorkSceneInfo sceneInfo = getWorkSceneInfoByIndex(index);
        if (sceneInfo == null) {
            return;
        }

        notifyBeginPlayWorkSceneByCurSceneIndex();

        if (mPlayer == null) {
            return;
        }

        // Scenes load by name with the current view mode and the shared options.
        mPlayer.loadPano(sceneInfo.getName(), viewMode,options);
    }

    /**
     * The first entry whose key matches case-insensitively gets the new value; otherwise an entry
     * is appended, so calls with 10 and then 20 leave one entry holding 20.
     */
    public void setInitPlaySeekTo(int seekTo) {

        if(options!=null){
            for(PanoPlayerOption option:options){
                if(option.key.equalsIgnoreCase(OPTION_SEEK_AT_START)){
                    option.value=String.valueOf(seekTo);
                    return;
                }
            }
        }

        options.add(new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_PLAYER, OPTION_SEEK_AT_START, seekTo));

    }

    public void seekTo(int seekTo) {
        // A repeat of the stored value is ignored; because mSeekTo resets after a seek is applied,
        // the same position can be sent again later.
        if (seekTo == mSeekTo) {
            return;
        }

        mSeekTo = seekTo;
        // With no plugin yet, the position stays pending and initViewMode applies it at LOADED;
        // for example, seekTo(5000) before the plugin exists keeps 5000 until then.
        if (mVideoPlugin != null && mSeekTo != INVALID_SEEK_POSITION) {
            mVideoPlugin.seekTo(seekTo);
            mSeekTo = INVALID_SEEK_POSITION;
        }
    }

    public boolean isCurrentPlayVideo() {
        // A collection asks the current scene's video flag; any other work uses a pic mode of 6.
        if (isCollectionWork()) {
            WorkSceneInfo workSceneInfo = getWorkSceneInfoByIndex(mCurSceneIndexOfCollectionWork);
            return workSceneInfo != null && workSceneInfo.isVideoScene();
        } else {
            return mPlaySourceInfo != null && mPlaySourceInfo.getPicMode() == 6;
        }
    }

    public void loadPano(String path) {
        // Empty paths and calls after release are ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (mPlayer == null) {
            return;
        }

        mPlayer.loadPano(path, viewMode,options);
    }

    @Override
    public void PanoPlayOnTapBeforeHotPot(Hotspot hotspot) {

    }

    /**
     * 热点点击事件
     */
    @Override
    public void PanoPlayOnTapAfterHotPot(Hotspot hotspot, final String content) {
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        // Expects mPlayer to be set, that is, called before release().
        this.autoPlay = isAutoPlay;
        mPlayer.setAutoRotate(autoPlay, playValue);
    }

    public void autoPlayValue(float value) {
        // Stores the value and resends it together with the current autoPlay flag.
        this.playValue = value;
        mPlayer.setAutoRotate(autoPlay, playValue);
    }

    //设置自动旋转暂停的时间(点击回到播放后恢复时间)
    public void setpausetimes(float time) {
        // Passed straight to the player.
        mPlayer.setPauseTime(time);
    }

    private PanoViewMode getViewMode(String viewValue) {
        // Names match case-insensitively and "vr" maps to VR_VERTICAL; a null or unknown name
        // falls through to DEF.
        if ("default".equalsIgnoreCase(viewValue)) {
            return PanoViewMode.DEF;
        } else if ("fisheye".equalsIgnoreCase(viewValue)) {
            return PanoViewMode.FISHEYE;
        } else if ("vr".equalsIgnoreCase(viewValue)) {
            return PanoViewMode.VR_VERTICAL;
        } else if ("littleplanet".equalsIgnoreCase(viewValue)) {
            return PanoViewMode.LITTLEPLANET;
        }

        return PanoViewMode.DEF;
    }

    /**
     * 课件播放view点击事件
     */
    @Override
    public void onClickPanoView(MotionEvent e) {
        // Each tap goes to the listener without the event itself.
        if (mListener != null) {
            mListener.onPlaySurfaceViewClicked();
        }
    }

    /**
     * 图片长按事件
     */
    @Override
    public void onLongClickPanoView(MotionEvent e) {

    }


    /**
     * 改变清晰度
     *
     * @param quality 清晰度标识
     */
    public void changeVideoQuality(int quality) {
        // Only a different quality restarts playback; playWork then appends "/" plus the quality
        // to a matching config URL.
        if (this.curPlayQuality != quality) {
            this.curPlayQuality = quality;
            playWork();
        }
    }

    /**
     * 获取截图
     */
    public void getScreenShot(IScreenShotListener listener) {
        // The player delivers the image to the given listener; this expects mPlayer to be set.
        mPlayer.getScreenShot(listener);
    }

    /**
     * Inline XML is used before the config URL; with neither, or after release, the listener gets
     * onPlayError(InvalidData).
     */
    private void playWork() {
        if (mPlaySourceInfo == null) {
            if (mListener != null) {
                mListener.onPlayError(PlayError.InvalidData);
            }
            return;
        }

        // Emptied so that notifyWorkSceneInfosLoaded, which fills only an empty list, rebuilds it
        // for this work.
        mSceneInfoListOfCollectionWork.clear();
        PanoPlayerUrl url = null;
        String xmlContent = mPlaySourceInfo.getXmlContent();
        String xmlUrl = mPlaySourceInfo.getApp_config();

        if (!TextUtils.isEmpty(xmlContent)) {
            url = new PanoPlayerUrl();
            url.setXmlContent(xmlContent);
            LogUtil.i(TAG, "setXmlContent :" + xmlContent);
        } else if (!TextUtils.isEmpty(xmlUrl)) {
            // With no quality chosen, the source's default is taken; if that is also -1, no suffix
            // is added.
            if (curPlayQuality == -1) {
                curPlayQuality = mPlaySourceInfo.getDefault_quality();
            }
            url = new PanoPlayerUrl();
            if (this.curPlayQuality != -1) {
                //课件,切换清晰度
                if (xmlUrl.startsWith(NetConstants.cloud("http://www.panoworks.example"))) {
                    LogUtil.i(TAG, "示例网链接,设置清晰度 :" + curPlayQuality);
                    xmlUrl = xmlUrl + "/" + curPlayQuality;
                    if (mListener != null) {
                        mListener.onVideoQualityChanged(curPlayQuality);
                    }
                } else {
                    LogUtil.i(TAG, "非示例网链接,不设置清晰度 !!!");
                }
            }
            url.setXmlUrl(xmlUrl);
            LogUtil.i(TAG, "setXmlUrl :" + xmlUrl);
        }

        if (url != null && mPlayer != null) {
            // A new codec entry is appended on every call before the whole list is handed to
            // playByXml.
            PanoPlayerOption hardCoding=new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_CODEC, "hw_decoder", Boolean.valueOf(hw_decoder).toString());
            options.add(hardCoding);
            mPlayer.playByXml(url, options);
        } else {
            if (mListener != null) {
                mListener.onPlayError(PlayError.InvalidData);
            }
        }
    }

    public boolean isCollectionWork() {

        // A pic mode of 7 marks a collection; with no source the answer is false.
        Log.e(TAG, "isCollectionWork :" + mPlaySourceInfo);

        if (mPlaySourceInfo == null) {
            return false;
        }

        return mPlaySourceInfo.getPicMode() == 7;
    }

    public boolean checkPlayNext() {

        // Advances with wraparound: with 3 scenes at index 2, (2 + 1) % 3 = 0, and from index -1
        // it picks 0. It returns true when something was started; a work that is neither a
        // collection nor a video returns false.
        if (isCollectionWork()) {
            int sceneInfoCount = getSceneInfoCountOfCollectionWork();
            if (sceneInfoCount > 0) {
                playSceneAtIndex((mCurSceneIndexOfCollectionWork + 1) % sceneInfoCount, false);
                return true;
            } else {
                return false;
            }
        } else if (isCurrentPlayVideo()) {
            replay();
            return true;
        }

        return false;
    }

    public void setViewMode(PanoViewMode viewMode) {
        // The mode is stored even after release. FLAT and ORIGINAL switch the gyro off and both VR
        // modes switch it on through setGyroEnable, which also tells the listener. ORIGINAL and
        // the VR modes switch without animation; the others animate with 2f and CircEaseOuts.
        this.viewMode = viewMode;

        if (mPlayer == null) {
            return;
        }

        switch (viewMode) {
            case DEF:
                mPlayer.setAnimationViewMode(PanoViewMode.DEF, 2f, EaseTypes.CircEaseOuts);
                break;
            case SPHERE:
                mPlayer.setAnimationViewMode(PanoViewMode.SPHERE, 2f, EaseTypes.CircEaseOuts);
                break;
            case FISHEYE:
                mPlayer.setAnimationViewMode(PanoViewMode.FISHEYE, 2f, EaseTypes.CircEaseOuts);
                break;
            case FLAT:
                setGyroEnable(false);
                mPlayer.setAnimationViewMode(PanoViewMode.FLAT, 2f, EaseTypes.CircEaseOuts);
                break;
            case ORIGINAL:
                setGyroEnable(false);
                mPlayer.setViewMode(PanoViewMode.ORIGINAL);
                break;
            case LITTLEPLANET:
                mPlayer.setAnimationViewMode(PanoViewMode.LITTLEPLANET, 2f, EaseTypes.CircEaseOuts);
                break;
            case VR_VERTICAL:
                setGyroEnable(true);
                mPlayer.setViewMode(PanoViewMode.VR_VERTICAL);
                break;
            case VR_HORIZONTAL:
                setGyroEnable(true);
                mPlayer.setViewMode(PanoViewMode.VR_HORIZONTAL);
                break;
        }

        // The listener is called directly here, on the calling thread, for every mode including
        // any not handled in the switch.
        if (mListener != null) {
            mListener.onViewModelChange(viewMode);
        }
    }

    private int getSceneInfoCountOfCollectionWork() {
        if (mSceneInfoListOfCollectionWork == null) {
            return 0;
        }
        return mSceneInfoListOfCollectionWork.size();
    }

    /**
     * Returns null for -1, negative or too-large indices, so callers can check once.
     */
    private WorkSceneInfo getWorkSceneInfoByIndex(int sceneIndex) {
        int sceneInfoCount = getSceneInfoCountOfCollectionWork();
        if (sceneIndex < 0 || sceneIndex >= sceneInfoCount) {
            return null;
        }
        return mSceneInfoListOfCollectionWork.get(sceneIndex);
    }

    /**
     * Scans in order and compares names exactly; the first match wins, and INVALID_WORKSCENE_INDEX
     * comes back when none matches.
     */
    private int getWorkSceneIndexBySceneName(String sceneName) {
        int sceneCount = getSceneInfoCountOfCollectionWork();
        for (int index = 0; index < sceneCount; ++index) {
            WorkSceneInfo sceneInfo = mSceneInfoListOfCollectionWork.get(index);
            if (sceneInfo.getName().equals(sceneName)) {
                return index;
            }
        }

        return INVALID_WORKSCENE_INDEX;
    }

    /**
     * PanoPlayer状态改变监听
     *
     * @param panoPlayerStatus
     * @param process
     */
    @Override
    public void onPanoPlayerStatusChanged(PanoPlayerStatus panoPlayerStatus,
                                          String process) {
        // On LOADING, calibration and weights are applied before the listener hears of loading. On
        // LOADED the order matters: initViewMode picks up the plugin and pending seek,
        // notifyWorkSceneInfosLoaded fills the scene list, and only then can panoPlayOnEnter find
        // the entered panorama's name in it.
        switch (panoPlayerStatus) {
            case LOADING:
                setCalibration();
                setWeightFiles();
                notifyPlayLoading();
                break;
            case LOADED:
                notifyPlayLoaded();
                initViewMode();
                notifyWorkSceneInfosLoaded(mPlayer.getManagerData());
                panoPlayOnEnter(mPlayer.currentPanoramaData);
                break;
            case ERROR:
                panoPlayOnError(process);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPanoPlayerConfigLoaded(int url) {
        // Reads the whole calibration file as text when the path is non-empty and the file exists;
        // otherwise the earlier calibrationText stays.
        if (calibrationCreateCallback != null) {
            String path = calibrationCreateCallback.getCalibrationFilePath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    calibrationText = FileReadandWrite.readtxt(file);
                }
            }
        }
        // A null result keeps the previous weightFiles.
        if (calibrationCreateCallback != null) {
            if (calibrationCreateCallback.getWeightPaths() != null)
                weightFiles = calibrationCreateCallback.getWeightPaths();
        }
    }

    /**
     * 插件状态改变监听
     *
     * @param pluginPlayStatus
     * @param process
     */
    @Override
    public void onPanoPluginStateChanged(PanoPluginStatus pluginPlayStatus,
                                         String process) {
        LogUtil.i(this, "onPanoPluginStateChanged:" + pluginPlayStatus);

        // Each status change is posted to the listener; PREPARED also captures the plugin, and
        // ERROR reports OtherError without changing mVideoPlayStatus.
        switch (pluginPlayStatus) {
            case PREPARED:
                pluginVideoOnInit();
                mVideoPlayStatus = VideoPlayStatus.BufferEmpty;
                notifyVideoPlayStatusChanged(mVideoPlayStatus);
                break;
            case PLAYING:
                mVideoPlayStatus = VideoPlayStatus.Playing;
                notifyVideoPlayStatusChanged(mVideoPlayStatus);
                break;
            case PAUSE:
                mVideoPlayStatus = VideoPlayStatus.Pause;
                notifyVideoPlayStatusChanged(mVideoPlayStatus);
                break;
            case STOP:
                mVideoPlayStatus = VideoPlayStatus.Stop;
                notifyVideoPlayStatusChanged(mVideoPlayStatus);
                break;
            case FINISH:
                mVideoPlayStatus = VideoPlayStatus.Finish;
                notifyVideoPlayStatusChanged(mVideoPlayStatus);
                break;
            case ERROR:
                notifyPlayError(PlayError.OtherError);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPanoPluginProgressChanged(final long curTime, final long bufTime, final long maxTime) {
        Log.i(TAG, "onPanoPluginProgressChanged :" + curTime + "," + bufTime + "," + maxTime);

        // The long values are cast to int, so any value above Integer.MAX_VALUE wraps around.
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoPlayProgressChanged((int) curTime, (int) bufTime, (int) maxTime);
            }
        });
    }

    /**
     * Only a VideoPlugin is kept; any other plugin type leaves mVideoPlugin unchanged.
     */
    private void pluginVideoOnInit() {
        if (mPlayer == null) {
            return;
        }

        Plugin plugin = mPlayer.getPlugin();
        if (plugin != null) {
            if (plugin instanceof VideoPlugin) {
                mVideoPlugin = (VideoPlugin) plugin;
            }
        }
    }

    public void panoPlayOnEnter(PanoramaData panoData) {

        // Unknown names, such as any name while the scene list is empty, are ignored, as is
        // re-entering the current scene; otherwise the index moves and the listener is told
        // directly.
        int sceneIndex = getWorkSceneIndexBySceneName(panoData.name);
        if (sceneIndex == INVALID_WORKSCENE_INDEX) {
            return;
        }

        if (sceneIndex == mCurSceneIndexOfCollectionWork) {
            return;
        }

        mCurSceneIndexOfCollectionWork = sceneIndex;

        notifyBeginPlayWorkSceneByCurSceneIndex();
    }

    private void panoPlayOnError(String process) {
        LogUtil.i(TAG, "PanoPlayOnError :" + process);

        // The parsed value changes nothing here: every error reaches the listener as InvalidData.
        PanoPlayerError panoPlayerError = PanoPlayerError.parseByString(process);
        switch (panoPlayerError) {
            case PLAY_MANAGER_DATA_IS_EMPTY:
                break;
        }

        notifyPlayError(PlayError.InvalidData);
    }

    private void initViewMode() {

        // A pending seek is applied here and the status is set to Playing without a plugin
        // callback.
        if (isCurrentPlayVideo()) {
            Plugin plugin = mPlayer.getPlugin();
            if (plugin != null) {

                if (plugin instanceof VideoPlugin) {
                    mVideoPlugin = (VideoPlugin) plugin;

                    if (mSeekTo != INVALID_SEEK_POSITION) {
                        mVideoPlugin.seekTo(mSeekTo);
                        mSeekTo = INVALID_SEEK_POSITION;
                    }

                    mVideoPlayStatus = VideoPlayStatus.Playing;
                }
            }
        }


        //--------------------------
        //播放模式与初始化设置的不相同时，重设viewmode
        //--------------------------
        PanoramaData panoramaData = mPlayer.currentPanoramaData;
        // In fixed mode the two modes are compared by ordinal and setViewMode runs on a mismatch,
        // which animates and notifies directly; otherwise the panorama's own mode is adopted.
        if (panoramaData != null) {
            PanoNodeView panoNodeView = panoramaData.imageViewData;
            if (panoNodeView != null) {
                PanoViewMode playViewMode = panoNodeView.viewMode;
                if (shouleFixMode) {
                    if ((playViewMode.ordinal() != viewMode.ordinal())) {
                        setViewMode(viewMode);
                    }
                } else {
                    viewMode = playViewMode;
                }
            }
        }


        // Posted to the main thread; after a fixed-mode correction the listener therefore hears
        // the change twice.
        notifyViewModeChange(viewMode);
    }

    /**
     * 设置标定文件
     */
    private void setCalibration() {
        // The text is applied only for the three device ids listed and only when it is non-empty;
        // other devices are left untouched.
        PanoDeviceId mode = mPlayer.getCurrentPanoData().nodeImage.panoDeviceId;
        switch (mode) {
            case PanoDeviceId_SPHERE_DETU_M1:
                if (!TextUtils.isEmpty(calibrationText))
                    mPlayer.setCurrentImageDataCali(calibrationText);
                break;
            case PanoDeviceId_SPHERE_DETU_F4:
                if (!TextUtils.isEmpty(calibrationText))
                    mPlayer.setCurrentImageDataCali(calibrationText);
                break;
            case PanoDeviceId_SPHERE_DETU_TWINS:
                if (!TextUtils.isEmpty(calibrationText))
                    mPlayer.setCurrentImageDataCali(calibrationText);
                break;
            default:
                break;
        }
    }

    /**
     * 设置权重矩阵
     */
    private void setWeightFiles() {
        // For the two device ids listed, a null array reports WeighError; an empty or missing path
        // stops the check and weights are skipped without an error, so {"a", ""} sets nothing.
        // Other devices get no weights.
        PanoDeviceId mode = mPlayer.getCurrentPanoData().nodeImage.panoDeviceId;
        switch (mode) {
            case PanoDeviceId_SPHERE_DETU_M1:
                if (null == weightFiles) {
                    notifyPlayError(PlayError.WeighError);
                } else {
                    boolean isWeightFileExist = true;
                    for (String path : weightFiles) {
                        if (!TextUtils.isEmpty(path)) {
                            if (!new File(path).exists()) {
                                isWeightFileExist = false;
                                break;
                            }
                        } else {
                            isWeightFileExist = false;
                            break;
                        }
                    }

                    if (isWeightFileExist) {
                        mPlayer.setWeight(weightFiles);
                    }

                }
                break;
            case PanoDeviceId_SPHERE_DETU_F4:
                if (null == weightFiles) {
                    notifyPlayError(PlayError.WeighError);
                } else {
                    boolean isWeightFileExist = true;
                    for (String path : weightFiles) {
                        if (!TextUtils.isEmpty(path)) {
                            if (!new File(path).exists()) {
                                isWeightFileExist = false;
                                break;
                            }
                        } else {
                            isWeightFileExist = false;
                            break;
                        }
                    }

                    if (isWeightFileExist) {
                        mPlayer.setWeight(weightFiles);
                    }

                }
                break;
        }

    }

    /**
     * The listener is checked for null when the runnable runs, not when it is posted.
     */
    private void notifyPlayLoading() {
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPlayLoading();
                }
            }
        });
    }

    private void notifyPlayLoaded() {
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPlayLoaded();
                }
            }
        });
    }

    private void notifyViewModeChange(final PanoViewMode mode) {
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onViewModelChange(mode);
                }
            }
        });
    }


    /**
     * Works only for collections, and only when the list is empty and data exists. Each panorama
     * becomes a WorkSceneInfo, with the video flag set when its resource type value equals
     * VIDEO.ordinal(). The field is replaced before posting so later lookups see the new list, and
     * scene 0 becomes current if none was chosen.
     */
    private void notifyWorkSceneInfosLoaded(ManagerData managerData) {
        Log.i(TAG, "notifyWorkSceneInfosLoaded :" + isCollectionWork());

        if (!isCollectionWork()) {
            return;
        }


        Log.i(TAG, "notifyWorkSceneInfosLoaded :" + mSceneInfoListOfCollectionWork.size());

        if (mSceneInfoListOfCollectionWork.size() != 0 || managerData == null) {
            return;
        }

        final List<WorkSceneInfo> sceneInfos = new ArrayList<>();

        for (PanoramaData panoData : managerData.scenes.panoramalist) {
            sceneInfos.add(
                    new WorkSceneInfo(panoData.name, panoData.thumbUrl, panoData.title, panoData.image.getPanoResourceTypeValue() == PanoResourceType.VIDEO.ordinal())
            );
        }

        mSceneInfoListOfCollectionWork = sceneInfos;

        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onWorkSceneInfosLoaded(sceneInfos);
                }
            }
        });

        if (mCurSceneIndexOfCollectionWork == INVALID_WORKSCENE_INDEX && sceneInfos.size() > 0) {
            mCurSceneIndexOfCollectionWork = 0;
            notifyBeginPlayWorkSceneByCurSceneIndex();
        }
    }

    /**
     * Runs on the calling thread; expects the current index to fall inside the list, since
     * List.get throws IndexOutOfBoundsException otherwise.
     */
    private void notifyBeginPlayWorkSceneByCurSceneIndex() {
        if (mListener != null) {
            mListener.onBeginPlayScene(mCurSceneIndexOfCollectionWork,
                    mSceneInfoListOfCollectionWork.get(mCurSceneIndexOfCollectionWork),
                    mSceneInfoListOfCollectionWork.size());
        }
    }

    /**
     * Posted so that errors reach the listener on the main thread, whichever thread reported them.
     */
    private void notifyPlayError(final PlayError playError) {
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPlayError(playError);
            }
        });
    }

    /**
     * Posted to the main thread like the other status notifications.
     */
    private void notifyVideoPlayStatusChanged(final VideoPlayStatus status) {
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoPlayStatusChanged(status);
            }
        });
    }

    /**
     * Loading, loaded, scene list, progress, status, error and most view-mode callbacks arrive on
     * the main thread; clicks, scene starts, gyro changes, quality changes and setViewMode's own
     * notice come on the calling thread.
     */
    public interface WorkPlayerListener {
        void onPlaySurfaceViewClicked();

        /**
         * sceneCount is the size of the scene list at the time of the call.
         */
        void onBeginPlayScene(int sceneIndex, WorkSceneInfo sceneInfo, int sceneCount); //场景开始播放

        void onWorkSceneInfosLoaded(List<WorkSceneInfo> sceneInfos); //场景信息加载完成

        void onViewModelChange(PanoViewMode currentViewMode);

        void onVideoPlayProgressChanged(int playTime, int bufferTime, int maxTime); //视频播放进度改变

        void onVideoPlayStatusChanged(VideoPlayStatus status); //视屏播放状态改变

        void onGyroStateChange(boolean gyroEnable);

        void onPlayLoading();

        void onPlayLoaded();

        void onPlayError(PlayError playError);

        void onVideoQualityChanged(int curQuality);

    }


    public interface PluginVideoOnStatisticsListener{
       /**
        * Set through setPluginVideoOnStatisticsListener and held in onStatisticsListener.
        */
       void pluginVideoOnStatisticsChanged(StatisticsData statisticsData);
    }

    /**
     * getCalibrationFilePath names a text file read whole into calibrationText; setWeightFiles
     * uses the weight paths only if every one is non-empty and exists.
     */
    public interface CalibrationCreateCallback {
        String getCalibrationFilePath();

        String[] getWeightPaths();
    }
}
