/*
 * Plays one camera media item in a panoramic surface view and manages its overlay controls and
 * camera connection alerts. initViews reads the PlaySourceInfo extra, starts playback from its XML
 * and wires the play button and seek bar. Player callbacks from PlayerListenerImpl then drive the
 * shared fields playStatus, curTime, lastTime, maxTime, hideTime and isHideBar, which decide what
 * the progress display shows and when the controls auto-hide. Only pic mode 6 shows the seek bar,
 * bottom bar and play button; other modes show just the toolbar and file info. A camera handler is
 * registered in initViews and removed in onDestroy, and it closes the screen or raises a
 * disconnect dialog.
 */
package com.lanlevan.f4plus.ui.player;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivityWithToolbar;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.module.libs.DateUtil;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.playerui.PlayerListenerImpl;
import com.lanlevan.playerui.pano.WorkSceneInfo;
import com.lanlevan.playerui.widget.seek.IndicatorSeekBar;
import com.lanlevan.playerui.widget.seek.SeekBarInterface;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPlayerOptionType;
import com.player.panoplayer.enitity.PanoViewMode;

import java.util.ArrayList;
import java.util.List;

public class ActivityCameraPlayer extends ActivityWithToolbar implements PlayerListenerImpl.WorkPlayerListener,
    SeekBar.OnSeekBarChangeListener, SeekBarInterface {
  private enum PlayStatus {//播放器状态
    PLAYING, PAUSE, FINISH
  }

  /**
   * Delay added to the current seek progress to get hideTime, in the same units as the playback
   * progress values.
   */
  private final int HIDE_TIME_GAP = 3000;

  private RelativeLayout rlCameraPlayer; //播放器界面
  private LinearLayout loadingView;
  private RelativeLayout bottomPlayerBar;
  private LinearLayout bottomPlayerInfo;//播放器底部view 包含进度条
  private PanoPlayerSurfaceView mPlayerSurfaceView; //播放器surfaceview
  private TextView tvCurTime;//当前时间
  private TextView tvTotalTime;//总时长
  private IndicatorSeekBar seekBar;//时间控制条
  private TextView tvSize;//视频文件大小
  private TextView tvDate;//照片时间显示
  private ImageView ivPlay;//播放暂停按钮
  private AnimationDrawable animationDrawable; // 帧动画
  private PlayerListenerImpl playerListenerImpl;//播放器状态监听
  private PlaySourceInfo playSourceInfo;
  private PlayStatus playStatus = PlayStatus.PLAYING;
  /**
   * Progress value at which the controls auto-hide; onVideoPlayProgressChanged hides them once
   * curTime reaches it, e.g. progress 5000 gives 8000.
   */
  private long hideTime = HIDE_TIME_GAP;
  private boolean isHideBar = false;//标识控制栏是否影藏
  private int maxTime;
  /**
   * Highest progress already shown; a report is drawn only if it is above this, so repeated or
   * backward reports are ignored.
   */
  private int lastTime = 0;
  private int curTime = 0;
  /**
   * True while the user drags the seek bar, so player progress reports do not move the thumb under
   * the finger.
   */
  private boolean isTracking = false;
  /**
   * Whether the latest seek bar change came from the user; onStopTrackingTouch seeks only when it
   * did.
   */
  private boolean seekBarChangedFromUser = false;

  @Override
  public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean isInflateView) {
    setToolbarBackgroundColor(Color.parseColor("#99000000"));
    return inflater.inflate(R.layout.activity_camera_player, container, false);
  }

  @Override
  public void initViews() {
    setToolbarBottomLineColor(Color.parseColor("#99000000"));
    CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);
    rlCameraPlayer = (RelativeLayout) findViewById(R.id.rl_camera_player);
    loadingView = (LinearLayout) findViewById(R.id.loading_view);
    bottomPlayerBar = (RelativeLayout) findViewById(R.id.bottom_player_bar);
    bottomPlayerInfo = (LinearLayout) findViewById(R.id.bottom_player_info);
    mPlayerSurfaceView = (PanoPlayerSurfaceView) findViewById(R.id.surface_view);
    tvCurTime = (TextView) findViewById(R.id.tv_cur_time);
    tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
    seekBar = (IndicatorSeekBar) findViewById(R.id.seek_bar);
    tvSize = (TextView) findViewById(R.id.tv_size);
    tvDate = (TextView) findViewById(R.id.tv_date);
    ivPlay = (ImageView) findViewById(R.id.iv_play);

    seekBar.setOnSeekBarChangeListener(this);
    seekBar.setSeekBarCallBack(this);
    // The extra must be present, since playSourceInfo is read here and in several later methods.
    playSourceInfo = (PlaySourceInfo) getIntent().getParcelableExtra("extra_data");
    //由扩展方式切换
    if (playSourceInfo.getPicMode() == 6) {
      seekBar.setVisibility(View.VISIBLE);
      bottomPlayerBar.setVisibility(View.VISIBLE);
      ivPlay.setVisibility(View.VISIBLE);
    } else {
      //图片视频时影藏
      seekBar.setVisibility(View.GONE);
      bottomPlayerBar.setVisibility(View.GONE);
      ivPlay.setVisibility(View.GONE);
    }
    // The size text is shown exactly as passed in the "key_size" extra.
    tvSize.setText(getString(R.string.file_size) + "：" + getIntent().getStringExtra("key_size"));
    tvDate.setText(
        getString(R.string.shooting_time) + "：" + formatDate(String.valueOf(getIntent().getLongExtra("key_time", 0))));

    setTitle(playSourceInfo.getTitle());
    setBackView(R.mipmap.close);
    setBackViewPaddingLeft(10);
    Timber.i("playSourceInfo :" + playSourceInfo.getXmlContent());
    playerListenerImpl = new PlayerListenerImpl(this, mPlayerSurfaceView, this);
    PanoPlayerUrl url = new PanoPlayerUrl();
    url.setXmlContent(playSourceInfo.getXmlContent());
    // The codec option turns the hardware decoder off; both options are passed with the XML to
    // start playback at once.
    List<PanoPlayerOption> options = new ArrayList<>(1);
    PanoPlayerOption codecItemOption = new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_CODEC, "hw_decoder",
        "false");
    PanoPlayerOption option = new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_PLAYER, "an", "1");
    options.add(codecItemOption);
    options.add(option);
    mPlayerSurfaceView.getRender().playByXml(url, options);
    ivPlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Play button cycles the state: PLAYING pauses, PAUSE resumes, and FINISH rewinds to 0 and
        // replays with the loading view shown. Each branch restarts the auto-hide countdown from
        // the current progress.
        if (playStatus == PlayStatus.PLAYING) {
          playerListenerImpl.pausePlayer();
          hideTime = seekBar.getProgress() + HIDE_TIME_GAP;
        } else if (playStatus == PlayStatus.PAUSE) {
          playerListenerImpl.startPlayer();
          hideTime = seekBar.getProgress() + HIDE_TIME_GAP;
        } else {
          //播放结束点击进度条归零
          seekBar.setProgress(0);
          hideTime = HIDE_TIME_GAP;
          playerListenerImpl.replay();
          toggleLoading(true);
        }
      }
    });
  }

  /**
   * Expects at least 12 digits shaped YYMMDDhhmmss: "20" is prefixed to the first six, and the
   * remaining three pairs become hh:mm:ss after a space.
   */
  private String formatDate(String dateStr) {
    return "20" + dateStr.substring(0, 6) + " " + dateStr.substring(6, 8) + ":" + dateStr.substring(8, 10) + ":"
        + dateStr.substring(10, 12);
  }

  /**
   * 开关loading状态
   *
   * @param visible 是否显示
   */
  private void toggleLoading(boolean visible) {
    if (visible) {
      loadingView.setVisibility(View.VISIBLE);
      ivPlay.setVisibility(View.GONE);
    } else {
      loadingView.setVisibility(View.GONE);
      // The play button comes back only in pic mode 6, the only mode where it is visible at all.
      if (playSourceInfo.getPicMode() == 6) {
        ivPlay.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 隐藏控制栏时间等
   */
  private synchronized void hideTimeBar() {
    // The isHideBar guard makes repeated calls do nothing, so progress ticks can call this every
    // time.
    if (isHideBar) {
      return;
    }
    toggleToolbar(false);
    //扩展方式切换时隐藏控制条
    if (playSourceInfo.getPicMode() == 6) {
      //调整seekbar 位置
      int left = seekBar.getLeft();
      seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_thumb_trans));
      bottomPlayerBar.setVisibility(View.GONE);
      ivPlay.setVisibility(View.GONE);
      RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
      relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      relativeParams.setMargins(left, 0, left,
          bottomPlayerInfo.getMeasuredHeight() - seekBar.getMeasuredHeight() / 2);
      seekBar.setLayoutParams(relativeParams);
      seekBar.setThumbOffset(0);
    }
    isHideBar = true;
  }

  /**
   * 显示控制栏
   */
  private synchronized void showTimeBar() {
    if (!isHideBar) {
      return;
    }
    toggleToolbar(true);
    //扩展方式切换时显示控制条
    if (playSourceInfo.getPicMode() == 6) {
      seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_thumb));
      bottomPlayerBar.setVisibility(View.VISIBLE);
      ivPlay.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
      relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      // Mirror of hideTimeBar: the bottom margin now adds the bottom bar height, so the seek bar
      // sits above both the bar and the info strip again.
      relativeParams.setMargins(seekBar.getLeft(), 0, seekBar.getLeft(),
          bottomPlayerBar.getMeasuredHeight() + bottomPlayerInfo.getMeasuredHeight() - seekBar.getMeasuredHeight() / 2);
      seekBar.setLayoutParams(relativeParams);
      seekBar.setThumbOffset(0);
    }
    isHideBar = false;
  }

  /**
   * 点击播放层切换控制条显示隐藏
   */
  @Override
  public void onPlaySurfaceViewClicked() {
    Timber.i("OnPlaySurfaceViewClicked");
    if (isHideBar) {
      // Showing the controls restarts the auto-hide countdown from the current progress.
      hideTime = seekBar.getProgress() + HIDE_TIME_GAP;
      showTimeBar();
    } else {
      hideTimeBar();
    }
  }

  @Override
  public void onPlayLoading() {
    Timber.i("onPlayingLoading");
    toggleLoading(true);
  }

  @Override
  public void onPlayLoaded() {
    Timber.i("OnPlayLoaded");
    // Forces the original view mode every time loading completes.
    playerListenerImpl.setViewMode(PanoViewMode.ORIGINAL);
    toggleLoading(false);
  }

  @Override
  public void onPlayError(PlayerListenerImpl.PlayError playError) {
    Timber.i("onPlayError :" + playError);
    toggleLoading(false);
    ToastUtil.showToastLong(this, R.string.player_abort);
    ivPlay.setImageResource(R.mipmap.play_icon);
    ivPlay.setVisibility(View.VISIBLE);
    // FINISH makes the next play button tap replay from the start.
    playStatus = PlayStatus.FINISH;
  }

  @Override
  public void onGyroStateChange(boolean enabled) {

  }

  @Override
  public void onViewModelChange(PanoViewMode panoViewMode) {

  }

  @Override
  public void onVideoPlayProgressChanged(int curTime, int secondCount, int maxTime) {
    Timber.i("curTime: " + curTime + "," + "maxTime :" + maxTime + "," + "lastTime:" + lastTime);
    this.maxTime = maxTime;
    this.curTime = curTime;
    // Values are still recorded above so the stop-tracking and play-button logic read the latest
    // progress.
    if (isTracking) {
      return;
    }

    if (this.curTime < this.maxTime && this.curTime > lastTime) {
      tvCurTime.setText(DateUtil.formatDuring(this.curTime));
      tvTotalTime.setText(DateUtil.formatDuring(this.maxTime));
      seekBar.setMax(this.maxTime);
      seekBar.setProgress(this.curTime);
      lastTime = this.curTime;
    }
    //播放时间大于隐藏时间
    if (this.curTime < this.maxTime && hideTime <= this.curTime) {
      ivPlay.setVisibility(View.GONE);
      hideTimeBar();
      bottomPlayerBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onVideoPlayStatusChanged(PlayerListenerImpl.VideoPlayStatus playStatus) {
    Timber.i("onVideoPlayStatusChanged :" + playStatus);
    if (playStatus == PlayerListenerImpl.VideoPlayStatus.Finish || playStatus == PlayerListenerImpl.VideoPlayStatus.Stop) {
      ivPlay.setImageResource(R.mipmap.play_icon);
      this.playStatus = PlayStatus.FINISH;
      // Resetting lastTime lets progress from a replay, which starts low again, pass the advance
      // check.
      lastTime = 0;
      showTimeBar();
      seekBar.setProgress(maxTime);
    } else if (playStatus == PlayerListenerImpl.VideoPlayStatus.Pause) {
      ivPlay.setImageResource(R.mipmap.play_icon);
      this.playStatus = PlayStatus.PAUSE;
    } else if (playStatus == PlayerListenerImpl.VideoPlayStatus.Playing) {
      ivPlay.setImageResource(R.mipmap.pause_icon);
      this.playStatus = PlayStatus.PLAYING;
      toggleLoading(false);
    }
  }

  @Override
  public void onWorkSceneInfosLoaded(List<WorkSceneInfo> workSceneInfos) {

  }

  @Override
  public void onBeginPlayScene(int id, WorkSceneInfo info, int duration) {

  }

  @Override
  public void onVideoQualityChanged(int level) {

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mPlayerSurfaceView != null) {
      mPlayerSurfaceView.onDestroy();
    }
    CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
  }

  /**
   * Created with the no-argument constructor while the activity is constructed, so messages run on
   * that thread's looper. what 0 carries a MsgId in obj; what 1 checks the current connect state
   * and reacts only to DISCONNECTED.
   */
  private Handler cameraInfoHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Timber.i("handler what :" + msg.what);
      switch (msg.what) {
        case 0:
          //相机的默认错误，如SD卡的插入，拔出等
          handlerCameraDefaultMessage(msg);
          break;
        case 1:
          CameraManager.CameraConnectState state = CameraManager.getInstance().getConnectState();
          switch (state) {
            default:
              break;
            case DISCONNECTED:
              //连接断开
              onCameraDisConnected(msg.obj);
              break;
          }
          break;
      }
    }
  };

  private void handlerCameraDefaultMessage(Message msg) {
    MsgId msgId = (MsgId) msg.obj;
    Timber.i("handlerCameraDefaultMessage :" + msg);
    switch (msgId) {
      // SD card removal closes the player; other MsgId values are only logged.
      case NOTIFY_SD_REMOVE:
        finish();
        break;
    }
  }

  private void onCameraDisConnected(Object obj) {
    if (obj != null && obj instanceof RvalCode) {
      RvalCode rvalCode = (RvalCode) obj;
      // dialogGrade below 3 means no disconnect dialog is showing. Showing one sets it to 3, which
      // blocks duplicates until OK resets it to 0.
      if (dialogGrade < 3) {
        dismissTipDialog();
        dtTipDialog = new DTTipDialog(this);
        // Title is the mapped error text plus the raw code in brackets.
        dtTipDialog.setTitle(CameraManager.getErrorString(rvalCode) + "[" + rvalCode.rvalCode + "]");
        dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
          @Override
          public void onClick(View v, DTDialog dialog) {
            dialog.dismiss();
            ActivityConnect.disconnectCameraAndShowConnect(ActivityCameraPlayer.this);
            dialogGrade = 0;
          }
        });
        dtTipDialog.show();
        dialogGrade = 3;
      }
    } else if (obj != null && obj instanceof MsgId) {
      String error = CameraManager.getErrorStringWithMsgId((MsgId) obj);
      // A MsgId with no mapped error text raises no dialog.
      if (!TextUtils.isEmpty(error)) {
        if (dialogGrade < 3) {
          dismissTipDialog();
          dtTipDialog = new DTTipDialog(this);
          dtTipDialog.setTitle(error);
          dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
            @Override
            public void onClick(View v, DTDialog dialog) {
              dialog.dismiss();
              ActivityConnect.disconnectCameraAndShowConnect(ActivityCameraPlayer.this);
              dialogGrade = 0;
            }
          });
          dtTipDialog.show();
          dialogGrade = 3;
        }
      }
    }
  }

  @Override
  protected boolean configIsShowTitle() {
    return true;
  }

  @Override
  protected boolean configIsShowBackView() {
    return true;
  }

  @Override
  protected boolean configIsOverLying() {
    return true;
  }

  @Override
  protected boolean configIsShowToolbarBottomLine() {
    return true;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    // Called for every change, user or programmatic, so the value reflects only the last change
    // before the drag ends.
    this.seekBarChangedFromUser = b;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    isTracking = true;
    //拖动时暂停播放
    playerListenerImpl.pausePlayer();
    curTime = seekBar.getProgress();
    // Setting lastTime one below the drag start lets a progress report at exactly that value pass
    // the advance check, e.g. start 4000 gives lastTime 3999.
    lastTime = seekBar.getProgress() - 1;
    ivPlay.setVisibility(View.GONE);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    Timber.i("onStopTrackingTouch :" + seekBarChangedFromUser + ",seekto :" + seekBar.getProgress());
    if (seekBarChangedFromUser) {
      curTime = seekBar.getProgress();
      lastTime = seekBar.getProgress() - 1;
      tvCurTime.setText(DateUtil.formatDuring(curTime));
      //进度为0时跳到1
      if (curTime == 0) {
        playerListenerImpl.seekTo(1);
      } else {
        playerListenerImpl.seekTo(curTime);
      }
      playerListenerImpl.startPlayer();
      //恢复播放后前进时间改变
      hideTime = seekBar.getProgress() + HIDE_TIME_GAP;
      ivPlay.setVisibility(View.VISIBLE);
    }
    isTracking = false;
  }

  @Override
  protected boolean configIsShowStatusBar() {
    return false;
  }

  @Override
  public String progressChangeCallBack(IndicatorSeekBar seekBar, int progress, int max) {
    return DateUtil.formatDuring(progress);
  }
}
