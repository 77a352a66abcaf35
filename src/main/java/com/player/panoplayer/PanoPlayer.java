/*
 * Drives a native panorama renderer from a GLSurfaceView: each renderer callback forwards to
 * native code with the handle mNativeRef, and the public methods set view mode, gestures, decor
 * and coordinate conversions on that same handle. Playback runs from play into
 * playAtConfigPluginState, which picks or reuses a plugin for images, M1 video or other video,
 * rewrites cube data, and hands data and plugin to native code. Video setup is parked in
 * mPostRunnable and run on the next onDrawFrame, while other kinds run at once on the caller's
 * thread. Native status codes reach the listeners through the handle methods, and close releases
 * the plugin before the native player.
 */
package com.player.panoplayer;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.player.panoplayer.enitity.CodecExtInfo;
import com.player.panoplayer.enitity.EaseTypes;
import com.player.panoplayer.enitity.GestureData;
import com.player.panoplayer.enitity.LiteDecor;
import com.player.panoplayer.enitity.PanoData;
import com.player.panoplayer.enitity.PanoDeviceId;
import com.player.panoplayer.enitity.PanoLogLevel;
import com.player.panoplayer.enitity.PanoNodeImage;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.player.panoplayer.enitity.PanoResourceType;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.enitity.PlatformGestureData;
import com.player.panoplayer.plugin.ImagePlugin;
import com.player.panoplayer.plugin.M1VideoPlugin;
import com.player.panoplayer.plugin.Plugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.utils.SystemUtils;
import com.player.panoplayer.view.LayoutParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer whose three callbacks GLSurfaceView invokes on its render thread, so deferred work
 * placed in mPostRunnable runs there too.
 */
public class PanoPlayer implements GLSurfaceView.Renderer{

    /**
     * Native player handle, passed as the first argument to every native method except _init.
     */
    private long mNativeRef;
    /**
     * Last requested mode; play, setViewMode and setAnimationViewMode change it, and for cube data
     * ORIGINAL and FLAT are stored as DEF.
     */
    private PanoViewMode mCurrentViewMode = PanoViewMode.DEF;
    private PanoLogLevel mLogLevel;
    private Context mContext;
    /**
     * Window size recorded by onSurfaceChanged and read back by getWidth and getHeight; 0 until
     * the first surface change.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    /**
     * Holds at most one pending task: a second video play before the next frame replaces the
     * first, so only the latest runs. Volatile so a write from another thread is seen by the
     * render thread.
     */
    private volatile Runnable mPostRunnable;

    private IGestureListener mGestureListener;
    /**
     * Created only by the Context constructor; with the no-arg constructor it stays null and
     * onGestureRequestData passes null.
     */
    protected PlatformGestureData mGestureData;
    protected IPanoPluginListener mPanoPluginListener;
    protected IPanoPlayerListener mPanoPlayerListener;

    /**
     * Plugins by key image_plugin, m1_video_plugin or video_plugin, filled lazily in
     * playAtConfigPluginState and not emptied here, so one instance per key is reused across
     * plays.
     */
    protected Map<String, Plugin> mMapCachePlugin = new ConcurrentHashMap<String, Plugin>(10);

    // 播放期间，动态的依赖Data和Plugin
    private PanoData mPanoData;
    /**
     * Plugin of the current playback; given a new value only after a successful lookup in
     * playAtConfigPluginState, and nulled by close.
     */
    private Plugin mPlugin;

    /**
     * Leaves mContext and gesture data null; setContext can supply the context later.
     */
    public PanoPlayer()
    {
        _init();
    }

    public PanoPlayer(Context context) {
        mContext = context;
        mGestureData = new PlatformGestureData();
        mGestureData.gestureData = new GestureData();
        _init();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        _onSurfaceCreated(mNativeRef);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWindowWidth = width;
        mWindowHeight = height;
        _onSurfaceChanged(mNativeRef, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The lock makes running and clearing the pending task one step, and it runs before
        // _onDrawFrame so a deferred video play reaches native code on the render thread before
        // that frame is drawn.
        synchronized (this) {
            // These capabilities are enabled again on every frame, before any deferred task runs.
            GLES20.glEnable(32937);
            GLES20.glEnable(32936);

            if (mPostRunnable != null) {
                mPostRunnable.run();
                mPostRunnable = null;
            }
        }
        // Native frame first, then the Java draw hook, both on the render thread.
        _onDrawFrame(mNativeRef);
        draw();
    }

    void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public PanoViewMode getCurrentPanoViewMode() {
        return mCurrentViewMode;
    }

    public int getWidth() {
        return mWindowWidth;
    }

    public int getHeight() {
        return mWindowHeight;
    }

    /**
     * Empty hook called after each native frame; subclasses override it to draw.
     */
    protected void draw(){

    }
    public void play(PanoData panoData) {
        play(panoData, null);
    }
    /**
     * Versions below 17 get an ERROR status and nothing is played. The call then works on
     * panoData.clone(), and the cube rewrite below edits that result; a null clone ends the call
     * without any error.
     */
    public void play(final PanoData panoData, final List<PanoPlayerOption> customConfigs) {

        if (SystemUtils.getSystemVersion() < 17) {
            notifyPanoError("android system version not support!");
            return;
        }

        final PanoData dstPanoData = (PanoData) panoData.clone();
        if (dstPanoData == null) {
            return;
        }
        PanoNodeImage nodeImage = dstPanoData.nodeImage;

        // Set before playback starts, even when video is deferred, so setViewMode and
        // setPointSelecting act on the new data at once.
        mPanoData = dstPanoData;

        // Video setup waits for the next onDrawFrame on the render thread; images and cubes are
        // set up now on the caller's thread.
        if (nodeImage.panoResourceType == PanoResourceType.VIDEO) {
            mPostRunnable = new Runnable() {
                @Override
                public void run() {
                    playAtConfigPluginState(dstPanoData, customConfigs);
                }
            };
        }
        else {
            playAtConfigPluginState(dstPanoData, customConfigs);
        }
    }

    /**
     * Does nothing when no player listener is set.
     */
    private void notifyPanoError(String errMsg){
        if (mPanoPlayerListener != null) {
            mPanoPlayerListener.onPanoPlayerStatusChanged(PanoPlayerStatus.ERROR, errMsg);
        }
    }

    /**
     * Steps run in order: close the old plugin, resolve the new one, rewrite cube data, native
     * _play, plugin setPanoData, then codec info from the plugin to native code.
     */
    private void playAtConfigPluginState(PanoData dstPanoData, List<PanoPlayerOption> customConfigs) {
        // The old plugin is closed before lookup; if the new data maps to the same key, that
        // closed instance comes back from the cache and is reused.
        if (mPlugin != null) {
            mPlugin.close();
        }
        PanoNodeImage nodeImage = dstPanoData.nodeImage;
        // Same split as configPlugin: VIDEO from the M1 device gives m1_video_plugin, other VIDEO
        // gives video_plugin, and every other type, CUBE included, gives image_plugin.
        String pluginKey = "";
        if (nodeImage.panoResourceType != PanoResourceType.VIDEO) {
            pluginKey = "image_plugin";
        }
        else if (nodeImage.panoDeviceId == PanoDeviceId.PanoDeviceId_SPHERE_DETU_M1) {
            pluginKey = "m1_video_plugin";
        }
        else {
            pluginKey = "video_plugin";
        }

        Plugin plugin = mMapCachePlugin.get(pluginKey);
        // configPlugin runs only on a cache miss, so an override runs once per key and must return
        // a plugin of that key's kind.
        if (plugin == null) {
            plugin = configPlugin(dstPanoData, customConfigs);
            if (plugin != null) {
                mMapCachePlugin.put(pluginKey, plugin);
            }
        }
        // On failure mPlugin keeps its previous value and native _play is not called.
        if (plugin == null){
            notifyPanoError("pano player config plugin error!");
            return;
        }
        mPlugin = plugin;

        // 用户自定义配置
        PanoPlayerOption[] pluginOptions = null;
        // A null customConfigs gives a null options array to native code, while setPanoData still
        // receives the list itself.
        if (customConfigs != null) {
            pluginOptions = new PanoPlayerOption[customConfigs.size()];
            customConfigs.toArray(pluginOptions);
        }

        long pluginRef = mPlugin.getNativePluginRef();

        // fallback
        if (dstPanoData.nodeImage.panoResourceType == PanoResourceType.CUBE) {
            // put the preview url first, followed by the original image url
            String originUrl = dstPanoData.nodeImage.urls[0];
            // Example: urls {O} with preview url P become {P, O}; entries after the first original
            // are dropped.
            dstPanoData.nodeImage.urls = new String[2];
            dstPanoData.nodeImage.urls[0] = dstPanoData.nodePreview.url;
            dstPanoData.nodeImage.urls[1] = originUrl;

            // Cube data cannot show ORIGINAL or FLAT; setViewMode and setAnimationViewMode apply
            // the same rule.
            if (dstPanoData.nodeView.viewMode == PanoViewMode.ORIGINAL
                    || dstPanoData.nodeView.viewMode == PanoViewMode.FLAT) {
                dstPanoData.nodeView.viewMode = PanoViewMode.DEF;
            }
        }

        // Records the mode after the cube correction, so the getter matches what native code
        // receives.
        mCurrentViewMode = dstPanoData.nodeView.viewMode;

        // Native code gets the plugin handle before the plugin itself receives the data.
        _play(mNativeRef, pluginRef, dstPanoData, pluginOptions);
        if (mPlugin != null) {
            mPlugin.setPanoData(mContext, dstPanoData, customConfigs);
        }
        // Codec infos are read after setPanoData, so the plugin has the new data when it returns
        // them.
        CodecExtInfo[] codecExtInfos = mPlugin.getCodecExtInfos();
        _setCodecExtInfos(mNativeRef, codecExtInfos);
    }

    // 用于选择各种插件
    protected Plugin configPlugin(PanoData data, List<PanoPlayerOption> customConfigs) {
        // Builds a fresh plugin each call; the cache key is still derived in
        // playAtConfigPluginState from resource type and device, whatever an override returns.
        PanoNodeImage nodeImage = data.nodeImage;
        if (nodeImage.panoResourceType != PanoResourceType.VIDEO) {
            return new ImagePlugin();
        }
        else if (nodeImage.panoDeviceId == PanoDeviceId.PanoDeviceId_SPHERE_DETU_M1) {
            return new M1VideoPlugin();
        }
        else {
            return new VideoPlugin();
        }
    }
    /**
     * A null mode is ignored, and play must have run first since mPanoData is read. Example: cube
     * data with FLAT is stored and sent as DEF; the enum's mViewMode integer is what native code
     * gets.
     */
    public final void setViewMode(PanoViewMode viewMode) {
        if (viewMode == null) {
            return;
        }
        this.mCurrentViewMode = viewMode;

        // fallback，强制修正mode值
        if (mPanoData.nodeImage.panoResourceType == PanoResourceType.CUBE
                && (viewMode == PanoViewMode.ORIGINAL || viewMode == PanoViewMode.FLAT)) {
            mCurrentViewMode = PanoViewMode.DEF;
        }

        _setViewMode(mNativeRef, mCurrentViewMode.mViewMode);
    }

    /**
     * viewMode and easeType must be non-null, as both are dereferenced; the cube correction
     * matches setViewMode.
     */
    public final void setAnimationViewMode(PanoViewMode viewMode, float durationSeconds, EaseTypes easeType) {
        this.mCurrentViewMode = viewMode;

        // fallback，强制修正mode值
        if (mPanoData.nodeImage.panoResourceType == PanoResourceType.CUBE
                && (viewMode == PanoViewMode.ORIGINAL || viewMode == PanoViewMode.FLAT)) {
            mCurrentViewMode = PanoViewMode.DEF;
        }

        _setAnimationViewMode(mNativeRef, mCurrentViewMode.mViewMode, durationSeconds, easeType.easeType);
    }
    /**
     * Zero duration, with native code given the same ease type.
     */
    public final void setAnimationViewMode(PanoViewMode viewMode, EaseTypes easeType) {
        setAnimationViewMode(viewMode, 0.0f, easeType);
    }

    public void setPanoPlayerListener(IPanoPlayerListener listener) {
        mPanoPlayerListener = listener;
    }
    public void setPanoPluginListener(IPanoPluginListener listener) {
        mPanoPluginListener = listener;
    }
    public void setGestureListener(IGestureListener listener) {
        mGestureListener = listener;
    }
    /**
     * Hands the shared gesture data object to the listener, passing isDisconnect through.
     */
    protected void onGestureRequestData(boolean isDisconnect) {
        if (mGestureListener != null) {
            mGestureListener.onGestureRequestData(mGestureData, isDisconnect);
        }
    }
    /**
     * A null level is ignored; otherwise it is stored and its integer value sent to native code.
     */
    public void setLogLevel(PanoLogLevel logLevel){
        if (logLevel == null) {
            return;
        }
        mLogLevel = logLevel;
        _setLogLevel(mNativeRef, mLogLevel.logLevel);
    }
    /**
     * The listener goes to native code, which delivers the result.
     */
    public void getScreenShot(IScreenShotListener listener) {
        _getScreenShot(mNativeRef, listener);
    }

    public Plugin getPlugin() {
        return mPlugin;
    }
    public float[] getCurrentGesturedata(){
        return _getCurrentGestureData(mNativeRef);
    }
    /**
     * Only gestures[0], [1] and [2] are used, so the array needs at least three entries.
     */
    public void setCurrentGestureData(float[] gestures){
        _setCurrentGestureData(mNativeRef, gestures[0], gestures[1], gestures[2]);
    }
    public PanoData getCurrentPanoData(){
        return mPanoData;
    }

    public void setCurrentImageDataCali(String mode){
        _setCurrentImageDataCali(mNativeRef, mode);
    }
    public void setPauseTime(float pauseTime){
        _setPauseTime(mNativeRef, pauseTime);
    }
    public void setAutoRotate(boolean reverse, float speed){
        _setAutoRotate(mNativeRef, reverse, speed);
    }
    public void setReverse(boolean enable){
        _setReverse(mNativeRef, enable);
    }
    /**
     * Writes the flag into the current data before telling native code, so play must have set
     * mPanoData first.
     */
    public void setPointSelecting(boolean isPointSelecting){
        this.getCurrentPanoData().nodeView.isPointSelecting = isPointSelecting;
        _setPointSelectingSwitch(mNativeRef, isPointSelecting);
    }
    public void setAnimationFov(float startFov, float endFov, EaseTypes easeType){
        _setAnimationFov(mNativeRef, startFov, endFov, easeType.easeType);
    }
    public void setWeight(String[] weight){
        _setWeight(mNativeRef, weight);
    }
    public PointF calDegByWinPoint(float Mousex, float Mousey) {
        // The first returned value becomes x and the second y; the Left and Right variants map the
        // same way.
        float[] degs = _calDegByWinPoint(mNativeRef, Mousex, Mousey);
        return new PointF(degs[0], degs[1]);
    }

    public PointF calDegByWinPointLeft(float Mousex, float Mousey) {
        float[] degs = _calDegByWinPointLeft(mNativeRef, Mousex, Mousey);
        return new PointF(degs[0], degs[1]);
    }

    public PointF calDegByWinPointRight(float Mousex, float Mousey) {
        float[] degs = _calDegByWinPointRight(mNativeRef, Mousex, Mousey);
        return new PointF(degs[0], degs[1]);
    }
    /**
     * The target size goes to native code with the angles; the returned pair becomes the point's x
     * and y.
     */
    public PointF calWinPointByDeg(float yaw, float pitch, int targetWidth, int targetHeight) {
        float[] xys = _calWinPointByDeg(mNativeRef, yaw, pitch, targetWidth, targetHeight);
        return new PointF(xys[0], xys[1]);
    }
    public PointF calWinPointByDegLeft(float yaw, float pitch, int targetWidth, int targetHeight) {
        float[] xys = _calWinPointByDegLeft(mNativeRef, yaw, pitch, targetWidth, targetHeight);
        return new PointF(xys[0], xys[1]);
    }
    public PointF calWinPointByDegRight(float yaw, float pitch, int targetWidth, int targetHeight) {
        float[] xys = _calWinPointByDegRight(mNativeRef, yaw, pitch, targetWidth, targetHeight);
        return new PointF(xys[0], xys[1]);
    }

    /**
     * Decor is added, updated and deleted in native code by its id.
     */
    public void addLiteDecor(LiteDecor liteDecor){
        _addLiteDecor(mNativeRef, liteDecor);
    }
    public void updateLiteDecorLayoutParamsSect(String id, LayoutParams params){
        _updateLiteDecorLayoutParamsSect(mNativeRef, id, params);
    }
    public LayoutParams getLiteDecorLayoutParams(){
        return null;
    }
    public void deleteLiteDecor(String id){
        _deleteLiteDecor(mNativeRef, id);
    }

    /**
     * The plugin is closed and its native side finalized before the native player is finalized;
     * cached plugins stay in mMapCachePlugin.
     */
    public void close(){
        if (mPlugin != null) {
            mPlugin.close();
            mPlugin.finalizeNativePlugin();
            mPlugin = null;
        }
        _finalize(mNativeRef);
    }

    /**
     * Turns the integer code into a status through parseByInteger and forwards it with the message
     * when a listener is set.
     */
    protected void handlePanoPlayerStateChanged(int msg, String errMsg) {
        PanoPlayerStatus status = PanoPlayerStatus.parseByInteger(msg);
        if (mPanoPlayerListener != null) {
            mPanoPlayerListener.onPanoPlayerStatusChanged(status, errMsg);
        }
    }
    protected void handlePanoPluginStateChanged(int msg, String errMsg) {
        PanoPluginStatus status = PanoPluginStatus.parseByInteger(msg);
        if (mPanoPluginListener != null) {
            mPanoPluginListener.onPanoPluginStateChanged(status, errMsg);
        }
    }
    /**
     * Progress, buffer and duration are forwarded unchanged.
     */
    protected void handlePanoPluginProgressChanged(long progress, long buffer, long duration) {
        if (mPanoPluginListener != null) {
            mPanoPluginListener.onPanoPluginProgressChanged(progress, buffer, duration);
        }
    }

    /**
     * The only native method called without the player handle.
     */
    private native void _init();
    private native void _onSurfaceCreated(long playerRef);
    private native void _onSurfaceChanged(long playerRef, int width, int height);
    private native void _onDrawFrame(long playerRef);
    private native void _finalize(long playerRef);
    private native void _play(long playerRef, long pluginRef, PanoData data, PanoPlayerOption[] options);
    private native void _setCodecExtInfos(long playerRef, CodecExtInfo[] codecExtInfos);
    private native void _setViewMode(long playerRef, int viewMode);
    private native void _setAnimationViewMode(long playerRef, int viewMode, float time, int easeType);

    private native void _setLogLevel(long playerRef, int level);
    private native void _setAutoRotate(long playerRef, boolean reverse, float speed);
    private native void _setReverse(long playerRef, boolean enable);
    private native void _setPointSelectingSwitch(long playerRef, boolean isPointSelecting);
    private native void _setAnimationFov(long playerRef, float targetFovh, float targetFovv, int easeType);

    private native float[] _getCurrentGestureData(long playerRef);
    private native void _getScreenShot(long playerRef, IScreenShotListener screenShotListener);
    private native void _setCurrentImageDataCali(long playerRef, String direction);
    private native void _setPauseTime(long playerRef, float currentTime);
    private native void _setWeight(long playerRef, String[] weight);
    private native float[] _calDegByWinPoint(long playerRef, float mouse_x, float mouse_y);
    private native float[] _calDegByWinPointLeft(long playerRef, float mouse_x, float mouse_y);
    private native float[] _calDegByWinPointRight(long playerRef, float mouse_x, float mouse_y);
    private native float[] _calWinPointByDeg(long playerRef, float deg_x, float deg_y, int width, int height);
    private native float[] _calWinPointByDegLeft(long playerRef, float deg_x, float deg_y, int width, int height);
    private native float[] _calWinPointByDegRight(long playerRef, float deg_x, float deg_y, int width, int height);
    private native void _addLiteDecor(long playerRef, LiteDecor liteDecor);
    private native void _updateLiteDecorLayoutParamsSect(long playerRef, String id, LayoutParams params);
    private native void _deleteLiteDecor(long playerRef, String id);
    private native void _setCurrentGestureData(long playerRef, float x, float y, float z);

    static {
        // Both libraries load when the class is initialised, ijkffmpeg first, before any native
        // method here can run.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("PanoPlayer");
    }
}
