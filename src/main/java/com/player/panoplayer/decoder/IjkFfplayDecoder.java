/*
 * Plays one media URL through IjkMediaPlayer with MediaCodec decoding into an external OES GL
 * texture, and reports state, frame and progress events to the decoder listener inherited from
 * BaseDecoder. setDataSource creates the texture, SurfaceTexture and Surface, so it has to run on
 * a thread with a current GL context, then openVideo builds, configures and asynchronously
 * prepares a fresh player. Player callbacks write mCurrentState, and isInPlaybackState reads it to
 * guard duration, position, seek and metadata queries. onFrameAvailable signals each new frame and
 * throttles progress reports, while gc tears down both the player and the GL texture.
 */
package com.player.panoplayer.decoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;

import com.player.panoplayer.enitity.CodecExtInfo;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPlayerOptionType;
import com.player.panoplayer.enitity.PluginColorFormat;
import com.player.panoplayer.enitity.PluginFrame;
import com.player.panoplayer.enitity.PluginMediaType;
import com.player.panoplayer.enitity.PluginMetaData;
import com.player.panoplayer.enitity.PluginState;

import java.io.IOException;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.OnCodecSelectListener;
import tv.danmaku.ijk.media.player.PLMath;
import tv.danmaku.ijk.media.player.StatisticsData;

public class IjkFfplayDecoder extends BaseDecoder implements
  IMediaPlayer.OnCompletionListener,
  IMediaPlayer.OnBufferingUpdateListener,
  IMediaPlayer.OnErrorListener,
  IMediaPlayer.OnInfoListener,
  IMediaPlayer.OnPreparedListener,
  IMediaPlayer.OnSeekCompleteListener,
  IMediaPlayer.OnVideoSizeChangedListener,
  SurfaceTexture.OnFrameAvailableListener,
  IMediaPlayer.OnDetuStatisticsListener {

  private static final String TAG = "IjkFfplayDecoder";

  public static final int PV_PLAYER__Auto = 0;
  public static final int PV_PLAYER__AndroidMediaPlayer = 1;
  public static final int PV_PLAYER__IMediaPlayer = 2;
  public static final int PV_PLAYER__IjkExoMediaPlayer = 3;

  private IjkMediaPlayer mediaPlayer;
  private SurfaceTexture mSurfaceTexture;
  private int mIdentityId;

  /**
   * Lifecycle values for mCurrentState; the ones this class assigns are IDLE, PREPARING, PREPARED,
   * PLAYBACK_COMPLETED and ERROR.
   */
  private static final int STATE_ERROR = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_PREPARED = 2;
  private static final int STATE_PLAYING = 3;
  private static final int STATE_PAUSED = 4;
  private static final int STATE_PLAYBACK_COMPLETED = 5;
  private static final int STATE_SUSPEND = 6;
  private static final int STATE_SUSPEND_UNSUPPORTED = 8;
  /**
   * Returned by getCurPosition when no player position can be read.
   */
  private static final int POSITION_NONE = -1;
  private int mCurrentState = STATE_IDLE;

  /**
   * Set true by openVideo and start, cleared by pause, stop and release; preparedCanPlay combines
   * it with the playback state.
   */
  private boolean startOnPrepared = false;
  private String url;

  /**
   * -1 means no GL texture is held; gc deletes the texture only when the id is positive.
   */
  private int textureName = -1;

  private Surface mSurface;
  /**
   * Last position sent in a progress report; a new report goes out only when the position has
   * moved past it.
   */
  private long mPreCurrentTime;
  /**
   * Frame counter that limits progress reports to one every fifth frame.
   */
  private int mProgressIndex;

  private boolean textureisReady = false;
  private boolean textureUpdated;
  /**
   * Latest buffering percentage, 0 to 100, written by onBufferingUpdate.
   */
  private float mBufferingPercent = 0;
  private boolean isloading = false;
  public boolean isreplayer = false;
  /**
   * Read only when openVideo configures a new player, so it has to be set before setDataSource or
   * replay to take effect.
   */
  public boolean mIsCloseVolume = false;

  /**
   * GL target for textures fed by a SurfaceTexture.
   */
  public static final int GL_TEXTURE_EXTERNAL_OES = 36197;
  /**
   * Single-element arrays reused on every call: the same frame array goes out with each frame
   * event, and getmMetaDatas overwrites slot 0.
   */
  private PluginFrame[] mCacheFrames;
  private PluginMetaData[] mMetaDatas;



  public IjkFfplayDecoder() {
    mCacheFrames = new PluginFrame[1];
    mCacheFrames[0] = new PluginFrame();
    mMetaDatas = new PluginMetaData[1];
  }

  @Override
  public void setDataSource(int identityId, Context context, String[] source, List<PanoPlayerOption> options) {
    super.setDataSource(identityId, context, source, options);
    this.mIdentityId = identityId;
    // Only the first entry of source is played.
    url = source[0];
    mCurrentState = STATE_IDLE;
    startOnPrepared = false;
    // The texture and Surface have to exist before openVideo, because the new player is handed
    // mSurface as its output.
    createSurfaceTexture();
    openVideo();
  }

  public synchronized void openVideo() {
    // Drops any previous player so each call starts from a freshly built instance; release clears
    // startOnPrepared, which is set back to true right after.
    release(false);
    startOnPrepared = true;
    isloading = false;
    textureisReady = false;
    textureUpdated = false;
    mPreCurrentTime = 0;
    Log.d(TAG, "openVideo start");
    try {
      mediaPlayer = new IjkMediaPlayer();
      // The static registration routes each MediaCodec choice through onCodecSelectListener, which
      // reads the detu_hw_decoder option.
      IjkMediaPlayer.setOnCodecSelectListener(onCodecSelectListener);
      setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);

      //Configuration parameters
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);

      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec_all_videos", 1);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec_avc", 1);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec_hevc", 1);
      // start-on-prepared is 0 because onPrepared calls start itself once preparation finishes.
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

      //设置重连
      mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
      // Streaming sources turn off packet buffering and cap the packet queue, 15 packets for rtsp
      // and 90 for rtmp.
      if (url.startsWith("rtsp")) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "limit_packets", 15);
      } else if (url.startsWith("rtmp")) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "limit_packets", 90);
      }
      if (url.equalsIgnoreCase("rtsp://192.168.42.1/live")) {
        //直播
      } else if (url.startsWith("rtsp://192.168.42.1/tmp")) {
        //缓存文件

      }
      // One fixed HTTP source also disables packet buffering.
      if (url.startsWith("http://192.168.1.254:8192")) {
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
      }

      if (mIsCloseVolume) {
        // The "an" option tells the player to skip the audio stream entirely.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1);
      }

      // Caller options are applied after the built-in ones, so a caller value for the same key is
      // set last. Invalid options and hw_decoder are skipped, and any type outside the four
      // categories maps to -1 and is dropped. Long values are parsed, for example "1" becomes
      // setOption(category, key, 1L), and a parse failure is printed and dropped. String values
      // pass through unchanged, and any other value type is ignored.
      if (mOptions!=null) {
        for (PanoPlayerOption option: mOptions) {
          if (!option.isValidate()) {
            continue;
          }
          if (option.key.equalsIgnoreCase("hw_decoder")) {//specialize
            continue;
          }
          int category = -1;
          switch (option.optionType) {
            case OPT_CATEGORY_FORMAT: {
              category = IjkMediaPlayer.OPT_CATEGORY_FORMAT;
            }
            break;
            case OPT_CATEGORY_CODEC: {
              category = IjkMediaPlayer.OPT_CATEGORY_CODEC;
            }
            break;

            case OPT_CATEGORY_SWS: {
              category = IjkMediaPlayer.OPT_CATEGORY_SWS;
            }
            break;

            case OPT_CATEGORY_PLAYER: {
              category = IjkMediaPlayer.OPT_CATEGORY_PLAYER;
            }
            break;
          }
          if (category == -1) {
            continue;
          }

          if (Long.class.isAssignableFrom(option.optionValueType)) {
            try {
              mediaPlayer.setOption(category, option.key, PLMath.string2Long(option.value));
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else if (String.class.isAssignableFrom(option.optionValueType)) {
            mediaPlayer.setOption(category, option.key, option.value);
          }
        }
      }

      // A partial wake lock keeps the CPU running during playback while the screen is off.
      mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
      Uri uri = Uri.parse(url);

      mediaPlayer.setDataSource(mContext, uri);
      mediaPlayer.setSurface(mSurface);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setOnBufferingUpdateListener(this);
      mediaPlayer.setOnSeekCompleteListener(this);
      mediaPlayer.setOnInfoListener(this);
      mediaPlayer.setOnDetuStatisticsListener(this);


      // The state is set before prepareAsync so that queries made during preparation see PREPARING
      // and return their defaults.
      mCurrentState = STATE_PREPARING;

      mediaPlayer.prepareAsync();
      Log.d(TAG, "openVideo end");
    } catch (RuntimeException e) {
      // A failure here only sets STATE_ERROR; the listener is not notified.
      mCurrentState = STATE_ERROR;
      e.printStackTrace();
    } catch (IOException e) {
      mCurrentState = STATE_ERROR;
      e.printStackTrace();
    }
  }

  public void setLogLevel(int level){
    IjkMediaPlayer.native_setLogLevel(level);
  }
  /**
   * Passes straight to the current player, so it works only after openVideo and before release.
   */
  public void setOption(int category, String name, String value){
    mediaPlayer.setOption(category, name, value);
  }

  public void setOption(int category, String name, long value){
    mediaPlayer.setOption(category, name, value);
  }

  @Override
  public CodecExtInfo[] getCodecExtInfos() {
    CodecExtInfo codecExtInfo = new CodecExtInfo();
    codecExtInfo.surfaceTexture = mSurfaceTexture;
    codecExtInfo.textureId =textureName;
    return new CodecExtInfo[]{codecExtInfo};
  }

  private OnCodecSelectListener onCodecSelectListener = new OnCodecSelectListener() {
    @Override
    public boolean onCodecSelect(String selected, int mediaType, int profile, String mimeType) {
      if (mOptions!=null) {
        for (PanoPlayerOption option: mOptions) {
          if (!option.isValidate()) {
            continue;
          }
          if (option.key.equalsIgnoreCase("detu_hw_decoder") && option.optionType == PanoPlayerOptionType.OPT_CATEGORY_CODEC) {
            return Boolean.parseBoolean(option.value);
          }
        }
      }
      return true;
    }
  };

  /**
   * Requires a player from openVideo. It reports PLAYING as soon as start is called.
   */
  public void start(){
    startOnPrepared = true;
    mediaPlayer.start();
    if (mDecoderListener != null){
      mDecoderListener.onDecoderStateChanged(mIdentityId, PluginState.PLAYING, "");
    }
  }

  public void pause(){
    startOnPrepared = false;
    if(mediaPlayer == null){
      return;
    }
    mediaPlayer.pause();
    if (mDecoderListener != null){
      mDecoderListener.onDecoderStateChanged(mIdentityId, PluginState.PAUSE, "");
    }
  }

  @Override
  public void setVolume(int leftVolume) {
    if (mediaPlayer != null) {
      // The same level is applied to both channels.
      mediaPlayer.setVolume(leftVolume, leftVolume);
    }
  }

  @Override
  public int getVolume() {
    return 0;
  }

  public boolean isPlaying() {
    return isInPlaybackState() && mediaPlayer.isPlaying();
  }

  /**
   * PREPARED, PLAYBACK_COMPLETED and any other state outside ERROR, IDLE and PREPARING count as
   * playable, provided a player exists.
   */
  protected boolean isInPlaybackState() {
    return (mediaPlayer != null &&
            mCurrentState != STATE_ERROR &&
            mCurrentState != STATE_IDLE &&
            mCurrentState != STATE_PREPARING);
  }

  protected boolean preparedCanPlay() {
    return isInPlaybackState() && startOnPrepared;
  }

  public synchronized IjkMediaMeta getDescriptMedta() {
    // Returns null until preparation completes, when the player has no metadata, or when no stream
    // list was parsed.
    if(!isInPlaybackState()){
      return null;
    }
    Bundle bundle =  mediaPlayer.getMediaMeta();
    if(null == bundle){
      return null;
    }
    IjkMediaMeta mijkMeta = IjkMediaMeta.parse(bundle);
    return mijkMeta != null && mijkMeta.mStreams != null ? mijkMeta:null;
  }
  @Override
  public synchronized void stop() {
    startOnPrepared = false;
    if(mediaPlayer == null){
      return;
    }
    // After this, mCurrentState is IDLE, so duration, position and seek queries fall back to their
    // defaults until openVideo or replay builds a new player.
    mediaPlayer.pause();
    mediaPlayer.stop();
    mCurrentState = STATE_IDLE;
  }

  @Override
  public void replay() {
    if(mediaPlayer != null){
      mediaPlayer.pause();
    }
    // openVideo releases and rebuilds the player, so replay restarts the same URL from the
    // beginning with the current options.
    openVideo();
  }

  public void close(){
    if(mediaPlayer != null){
      // Unlike release, this leaves the mediaPlayer reference and mCurrentState unchanged.
      mediaPlayer.resetListeners();
      mediaPlayer.release();
    }
  }

  public synchronized void seekTo(long ms) {
    // A target of 0 returns without seeking and without resetting the progress throttle.
    if(ms == 0){
      return;
    }
    // Reset so that a backward seek can report progress again; otherwise positions below the old
    // mark would be suppressed.
    mPreCurrentTime = 0;
    if (isInPlaybackState()) {
      mediaPlayer.seekTo(ms);
    }
  }

  public synchronized int getDuration() {
    if (isInPlaybackState()) {
      return (int)mediaPlayer.getDuration();
    }

    return 0;
  }


  public synchronized int getCurPosition() {
    // After completion the duration stands in for the position; for example, a finished 120000 ms
    // clip reports 120000. With no player, or before preparation, it returns POSITION_NONE.
    if (isInPlaybackState() && mCurrentState != STATE_PLAYBACK_COMPLETED){
      return (int)mediaPlayer.getCurrentPosition();
    }else if (mCurrentState == STATE_PLAYBACK_COMPLETED){
      return (int)mediaPlayer.getDuration();
    }
    return POSITION_NONE;
  }

  private void createSurfaceTexture() {
    int[] textureIds = new int[1];
    GLES20.glGenTextures(1, textureIds, 0);
    // External textures allow only clamp-to-edge wrapping, and linear filtering is set for both
    // magnification and minification.
    GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
    GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

    textureName = textureIds[0];
    Log.d(TAG, "createSurfaceTexture textureName:" + textureName);
    // The SurfaceTexture wraps the new texture, and the Surface built on it is what openVideo
    // gives the player to decode into.
    mSurfaceTexture = new SurfaceTexture(textureIds[0]);
    mSurfaceTexture.setOnFrameAvailableListener(this);
    mSurface = new Surface(mSurfaceTexture);
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    textureUpdated = true;
    textureisReady = true;
    if (isreplayer) {
      isreplayer = false;
    }
    if (mDecoderListener!=null) {
      mDecoderListener.onDecoderFramesChanged(mIdentityId, mCacheFrames);
    }

    long total =  mediaPlayer.getDuration();
    // Buffered position in ms; for example, 40 percent of a 200000 ms total gives 80000.
    long cache = (long)(mBufferingPercent*1.0/100.0*total);
    // The counter starts at 0, so the first frame reports, and after each reset it climbs from 1
    // back to 5, giving one check per five frames. A report goes out only if the position has
    // moved past the last one sent.
    if (mProgressIndex%5==0) {
      if (mDecoderListener!=null) {
        long current =  mediaPlayer.getCurrentPosition();
        if (current > mPreCurrentTime) {
          mDecoderListener.onDecoderProgressChanged(mIdentityId, mediaPlayer.getCurrentPosition(), total, cache);
          mPreCurrentTime = current;
        }
      }
      mProgressIndex = 0;
    }
    mProgressIndex++;
  }

  public synchronized int getBufferingPosition() {
    return (int) mBufferingPercent * getDuration() / 100;
  }

  public synchronized int getreadBufferingPercent() {
    return (int) mBufferingPercent;
  }

  public synchronized void gc(){
    // The player is released first so it stops writing into the Surface before the texture and
    // SurfaceTexture are destroyed. The GL deletion needs the context that created the texture.
    release(true);
    if (textureName > 0) {
      final int[] textures = new int[1];
      textures[0] = textureName;
      GLES20.glDeleteTextures(1, textures, 0);
      textureName = -1;
    }
    if (mSurfaceTexture != null) {
      mSurfaceTexture.release();
      mSurfaceTexture = null;
    }
  }

  public synchronized void release(final boolean cleartargetstate) {
    startOnPrepared = false;
    if (mediaPlayer != null) {
      Log.d(TAG, "release start");
      // Errors from the player are swallowed so that the reference is still cleared and the state
      // returns to IDLE.
      try {
        mediaPlayer.resetListeners();
        mediaPlayer.release();
      } catch (Exception e) {
      }
      this.mediaPlayer = null;
      mCurrentState = STATE_IDLE;
      Log.d(TAG, "release end");
    }

  }

  public synchronized void reset(final boolean cleartargetstate) {
    if (mediaPlayer != null) {

      Log.d(TAG, "reset start");
      try {
        // Removes listeners before the reset so that no further callbacks reach this object, while
        // the player instance is kept.
        mediaPlayer.resetListeners();
        mediaPlayer.reset();
      } catch (Exception e) {
      }
      mCurrentState = STATE_IDLE;
      Log.d(TAG, "reset end");
    }

  }

  public synchronized void onPrepared(IMediaPlayer mp) {
    IjkMediaMeta mMeta = mp.getMediaInfo().mMeta;
    mCurrentState = STATE_PREPARED;
    // Playback starts here on every prepare, whatever startOnPrepared holds.
    mp.start();
    if (mDecoderListener!=null) {
      mDecoderListener.onDecoderStateChanged(mIdentityId, PluginState.PREPARED, "ijk prepared!");
    }
  }

  public PluginMetaData[] getmMetaDatas() {
    // Width and height come from the video stream of the player's media info. The color format is
    // MEDIACODEC, and lineSize is three zeros.
    if (mediaPlayer==null) {
      return null;
    }
    IjkMediaMeta mMeta = mediaPlayer.getMediaInfo().mMeta;
    PluginMetaData pluginMetaData = new PluginMetaData();
    pluginMetaData.mediaType = PluginMediaType.VIDEO;
    pluginMetaData.width = (int)(mMeta.mVideoStream.mWidth);
    pluginMetaData.height = (int)(mMeta.mVideoStream.mHeight);
    pluginMetaData.pluginFormat = PluginColorFormat.MEDIACODEC;
    pluginMetaData.lineSize = new int[3];
    mMetaDatas[0] = pluginMetaData;
    return mMetaDatas;
  }

  public synchronized void onCompletion(IMediaPlayer mp) {
    Log.d(TAG, "onCompletion");
    // The state change makes getCurPosition return the duration from now on.
    mCurrentState = STATE_PLAYBACK_COMPLETED;
    if (mDecoderListener!=null) {
      mDecoderListener.onDecoderStateChanged(mIdentityId, PluginState.COMPLETED, "ijk conpleted!");
    }
  }

  @Override
  public synchronized void onBufferingUpdate(IMediaPlayer mp, int extra, int percent) {
    mBufferingPercent = percent;

  }

  public boolean onError(IMediaPlayer mp, int what, int extra) {
    Log.d(TAG, "mediaplayer error");
    // isInPlaybackState turns false, so position and seek queries stop reaching the player.
    mCurrentState = STATE_ERROR;
    if (mDecoderListener!=null) {
      mDecoderListener.onDecoderStateChanged(mIdentityId, PluginState.ERROR, "ijk error!");
    }
    return false;

  }

  @Override
  public void onSeekComplete(IMediaPlayer iMediaPlayer) {
    if (mDecoderListener!=null) {
      mDecoderListener.onDecoderStateChanged(mIdentityId, PluginState.SEEK_COMPLETE, "ijk seek complete!");
    }
  }

  public boolean onInfo(IMediaPlayer mp, int what, int extra) {
    // Info codes equal to the three error constants are reported to the listener as ERROR, but
    // mCurrentState is left unchanged. Rendering start is only logged.
    switch (what) {
      case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
      case IMediaPlayer.MEDIA_ERROR_IO:
      case IMediaPlayer.MEDIA_ERROR_TIMED_OUT: {
        if (mDecoderListener!=null) {
          mDecoderListener.onDecoderStateChanged(mIdentityId, PluginState.ERROR, "ijk error!");
        }
      }
      break;
      case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        Log.e(TAG, "video rendering start");
        break;
    }
    return false;
  }

  @Override
  public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    Log.d(TAG, "onVideoSizeChanged");
   }

  private boolean paused = false;

  public void onStatisticsDataChanged(IMediaPlayer iMediaPlayer, StatisticsData statisticsData) {

  }
}
