/*
 * Shows a live panoramic preview from a connected camera and drives photo, video, timelapse,
 * interval-photo and live-stream actions from one screen. Camera events reach cameraInfoHandler,
 * which CameraManager calls; mode-change messages are routed into updateCameraMode, which
 * reconfigures the capture button, mode selector, chronometer and overlays for the new mode. The
 * preview is built in two steps: initPlayer loads or generates calibration and weight images in a
 * folder named after the current Wi-Fi SSID, then showPlayer creates the PreviewPlayer and gives
 * it that data once loading starts. Firmware and app upgrade checks show prompts that share
 * dtTipDialog with other notices; dialogGrade decides which prompt may replace the one on screen,
 * and greenDAO counters limit how often optional prompts appear. Subclasses adjust behaviour
 * through the config and onCapture hooks and through the checks on whether mActivity is an
 * ActivityProjectCapture.
 */
package com.lanlevan.f4plus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.enitity.ResultCameraCalibration;
import com.lanlevan.f4_plus_sdk.enitity.ResultCameraInformation;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithCaptureParam;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithParam;
import com.lanlevan.f4_plus_sdk.type.Enum3ASwitch;
import com.lanlevan.f4_plus_sdk.type.EnumCameraSdcardState;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4_plus_sdk.type.EnumVideoResolution;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeCheckListener;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeClient;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeInfo;
import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeReval;
import com.lanlevan.f4_plus_sdk.upgrade.packetStruct.UpgradeResult;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.camera.CameraWifiListener;
import com.lanlevan.f4plus.db.FirmwareAppUpgradeCounter;
import com.lanlevan.f4plus.db.FirmwareUpgradeCounter;
import com.lanlevan.f4plus.ui.account.project.ActivityProjectManager;
import com.lanlevan.f4plus.ui.account.project.camera.ActivityProjectCapture;
import com.lanlevan.f4plus.ui.account.project.db.DaoMaster;
import com.lanlevan.f4plus.ui.account.project.db.FirmwareAppUpgradeCounterDao;
import com.lanlevan.f4plus.ui.account.project.db.FirmwareUpgradeCounterDao;
import com.lanlevan.f4plus.ui.account.project.widget.ProgressDialog;
import com.lanlevan.f4plus.ui.settings.ActivitySetting;
import com.lanlevan.f4plus.upgrade.AppUpgradeManager;
import com.lanlevan.f4plus.utils.DisplayUtil;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.utils.Utils;
import com.lanlevan.f4plus.widget.DTBattery;
import com.lanlevan.f4plus.widget.DTCaptureSettingDialog;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTRoundProgressBar;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.f4plus.widget.DetuChronometer;
import com.lanlevan.f4plus.widget.HorizontalModeSelector;
import com.lanlevan.getmaskandweight.FileReadandWrite;
import com.lanlevan.getmaskandweight.GetWeightAndMaskHelper;
import com.lanlevan.getmaskandweight.WeightAndMaskInfo;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.widget.ExpandableModeSelector;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.enitity.PanoPlayerError;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginError;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.player.panoplayer.enitity.PanoViewMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.greendao.database.Database;

/**
 * When the running instance is an ActivityProjectCapture, low-power and low-storage tips and the
 * firmware check are skipped, photos are taken with capture(false), and a separate progress dialog
 * is shown while a photo saves.
 */
public class ActivityCapture2 extends ActivityWithToolbar implements View.OnClickListener {
    /**
     * Keys for viewModeSelector; the click listener in initViews maps each one back to a
     * PanoViewMode. The listener also handles the VR key, although initViews adds only the planet,
     * normal and sphere items.
     */
    private static final String VIEW_MODE_VR = "vr";
    private static final String VIEW_MODE_PLANET = "planet";
    private static final String VIEW_MODE_SPHERE = "sphere";
    private static final String VIEW_MODE_NORMAL = "normal";
    //拍摄相关UI
    protected PanoPlayerSurfaceView playerSurfaceView;
    /**
     * Request code for the settings screen; onActivityResult checks it for the "project" action.
     */
    public final int REQUEST_SETTING = 1003;
    /**
     * Request code used by both firmware upgrade prompts when they start ActivityFirmwareUpgrade.
     */
    private final int REQUEST_FW_UPGRADE = 1002;
    private LinearLayout llTimelapse;
    private ImageView ivTimelapseCountBackground;
    /**
     * Set to this in initViews; the instanceof checks against it therefore test the runtime
     * subclass, not this class.
     */
    private Activity mActivity;
    private ViewGroup layoutController;
    /**
     * Becomes true when any upgrade callback reports something newer; updateCameraMode passes it
     * to toggleNewView on each mode change so the marker stays after the toolbar is reset.
     */
    private boolean isNew = false;
    private ImageView ivToggleScreen;
    private ImageView ivExitFullScreen;
    private TextView tvSdCard;
    private TextView tvBattery;
    private TextView tvTimelapseCount;
    private DetuChronometer tvCaptureInfo;
    private ImageView ivBattery;
    private DTBattery icBattery;
    private ImageView btnCapture;
    private String calibFileName = "calibration.txt";
    private String weightImgFileName = "weight.jpg";
    /**
     * Null until showPlayer first runs, and replaced by a new instance on each later call, so code
     * that can run earlier checks it for null.
     */
    private PreviewPlayer previewPlayer;
    private ImageView ivAlbum;
    private ViewGroup loadingView;
    private FragmentSettingGroup fragmentSettingGroup;
    private FragmentSettingDetail fragmentSettingDetail;
    protected TextView tvCountDown;
    /**
     * Updated only when full screen is left: width becomes the screen width and height half of it,
     * e.g. 1080 wide gives 540 high, matching the 2:1 panorama.
     */
    private int playerWidth = 0;
    private int playerHeight = 0;
    private ViewGroup layoutSetting;
    private HorizontalModeSelector modeSelector;
    /**
     * Order matters: index 0 is photo, 1 video and 2 live, matching the switch in onSelectChanged
     * and the selectItem calls in updateCameraMode. The labels come from the application context
     * when the field is set up.
     */
    private String[] modeKeys = new String[]{
            F4Application.getAppContext().getString(R.string.mode_photo),
            F4Application.getAppContext().getString(R.string.mode_video),
            F4Application.getAppContext().getString(R.string.mode_live)};
    /**
     * Created while the activity is built on the main thread, so runnables posted here run on the
     * UI thread.
     */
    protected Handler handler = new Handler();
    private LinearLayout llLive;
    private TextView tvLiveTip;
    private ImageView ivLiveTip;
    private ImageView ivLivingDot;
    private TextView tvLiving;
    private TextView tvTitle;
    private ExpandableModeSelector viewModeSelector;
    private DTRoundProgressBar rpbCapture;
    private ImageView captureSettingbg;
    /**
     * Calibration text given to the player when it starts LOADING; read from the cached
     * biaoding.txt or produced by GetWeightAndMaskHelper, on a background thread in both cases.
     */
    private String playerCalibration;
    /**
     * Paths of the four weight images wt0.jpg to wt3.jpg in the per-SSID folder; set by initPlayer
     * and passed to the player together with playerCalibration.
     */
    private String[] weightPath;
    //标定值
    private String calibration;
    WeightAndMaskInfo weightAndMaskInfo = new WeightAndMaskInfo();
    /**
     * Set when the player reports LOADED or ERROR; while it is false, the RECORD and CAPTURE
     * branches of updateCameraMode keep the loading overlay visible.
     */
    private boolean playerIsLoaded;
    /**
     * timer and timerTask are set together by previewReplay and cleared together by cancelReplay;
     * both being null means no replay is scheduled.
     */
    private Timer timer;
    private TimerTask timerTask;
    private TextView tvPlayerError;
    private String biaodingpath;
    private String weightimgpath;
    /**
     * Kept apart from dtTipDialog, so the standby prompt does not use dialogGrade and is not
     * replaced by other tips.
     */
    private DTTipDialog standByTipDialog;
    /**
     * Last mode picked in the full-screen selector; applied again each time full screen is
     * entered, while normal view always uses FLAT.
     */
    private PanoViewMode mViewMode = PanoViewMode.FISHEYE;
    /**
     * Registered with CameraManager in initViews and removed in onDestroy. It is created on the
     * main thread, so every case below runs on the UI thread and may touch views directly.
     * msg.what picks the event; obj, arg1 and arg2 carry case-specific data.
     */
    protected Handler cameraInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Timber.i("handler what :" + msg.what + "," + msg.obj);
            switch (msg.what) {
                // obj holds a MsgId; handlerCameraDefaultMessage reads the details.
                case 0: {//相机通知消息
                    handlerCameraDefaultMessage(msg);
                }
                break;
                case 1: {//连接状态变化
                    // The new state is read from CameraManager, not from the message; only the
                    // DISCONNECTED case uses msg.obj, which holds an RvalCode or a MsgId.
                    CameraManager.CameraConnectState connectState = CameraManager.getInstance().getConnectState();
                    Timber.e("CM_CAMERA_CONNECT_STATE_CHANGED :" + connectState);
                    switch (connectState) {
                        case CONNECTING: {
                            //connecting
                            onCameraConnecting();
                        }
                        break;
                        case CONNECTED: {
                            //connected
                            onCameraConnected();
                            dismissProgress();
                        }
                        break;
                        case DISCONNECTED: {
                            //disconnected
                            onCameraDisConnected(msg.obj);
                            dismissProgress();
                        }
                        break;
                        // While reconnecting, any old player error is hidden and the loading
                        // overlay is shown until the player reports again.
                        case RECONNECTING: {
                            Timber.i("RECONNECTING showProgress");
                            showProgress();
                            tvPlayerError.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
                break;
                // obj is the new mode and arg1 a count of seconds or shots. The first mode
                // message, when mCameraMode is still null, starts initPlayer unless the camera is
                // already living or recording a timelapse; in those modes no preview is built
                // here. mCameraMode is assigned after the check, so initPlayer runs only for the
                // first message.
                case 2: {//相机模式变化
                    CameraManager.CameraMode cameraMode = (CameraManager.CameraMode) msg.obj;
                    int intervalCount = msg.arg1;
                    Timber.i("mCameraMode :" + mCameraMode + "," + cameraMode);
                    if (mCameraMode == null && cameraMode != CameraManager.CameraMode.LIVING && cameraMode != CameraManager.CameraMode.RECORDING_TIMELAPSE) {

                        initPlayer();
                    }
                    mCameraMode = cameraMode;
                    updateCameraMode(cameraMode, intervalCount);
                }
                break;
                // Restarts the preview stream when CameraManager asks for it.
                case 3: {
                    if (previewPlayer != null) {
                        previewPlayer.replay();
                    }
                }
                break;
                case 4: {//电量
                    // obj equal to "in" means the camera is charging: only the charging image
                    // stays visible.
                    if ("in".equals(msg.obj)) {
                        Timber.i("充电");
                        tvBattery.setVisibility(View.GONE);
                        ivBattery.setVisibility(View.VISIBLE);
                        icBattery.setVisibility(View.GONE);
                    } else {
                        int power = msg.arg1;
                        Timber.i("电池 ： " + power);
                        // Only 0 to 100 is shown as a percentage, e.g. 57 gives "57%"; any other
                        // value shows the placeholder string in the text view, hides that text
                        // view and draws a full icon.
                        if (power >= 0 && power <= 100) {
                            String text = power + "%";
                            tvBattery.setText(text);
                            icBattery.setBattery(power);
                            tvBattery.setVisibility(View.VISIBLE);
                            ivBattery.setVisibility(View.GONE);
                            icBattery.setVisibility(View.VISIBLE);
                        } else {
                            String text = getString(R.string.value_empty);
                            icBattery.setBattery(100);
                            tvBattery.setText(text);
                            icBattery.setVisibility(View.VISIBLE);
                            ivBattery.setVisibility(View.GONE);
                            tvBattery.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                case 5: {//SD卡剩余空间
                    // obj is the free-space text; a non-empty value also means a card is present,
                    // but an empty one does not clear isSdcardInsert.
                    String freeSpace = (String) msg.obj;
                    if (TextUtils.isEmpty(freeSpace)) {
                        tvSdCard.setText("");
                    } else {
                        isSdcardInsert = true;
                        tvSdCard.setText(freeSpace);
                    }
                }
                break;
                case 6:
                case 7: {//电量低
                    // obj must be an Integer here; unboxing a null would throw
                    // NullPointerException.
                    int percent = (int) msg.obj;
                    if (!(mActivity instanceof ActivityProjectCapture)) {
                        tipWithCenterButton(getString(R.string.tip_low_power) + percent + "%");
                    }
                }
                break;
                case 8:
                case 9: {//存储空间不足
                    String freeSpace = (String) msg.obj;
                    if (!(mActivity instanceof ActivityProjectCapture)) {
                        tipWithCenterButton(getString(R.string.storage_not_enough) + freeSpace);
                    }
                }
                break;
                // obj is the remaining seconds of a delayed shot, shown as text.
                case 11: {//倒计时
                    String txt = String.valueOf(msg.obj);
                    tvCountDown.setText(txt);
                }
                break;
                // Sent when a delayed capture has finished counting, so the photo is taken now.
                case 12: {
                    captureImmediately();
                }
                break;
                case 13: {
                    startRecordImmediately();
                }
                break;
                // Firmware and app versions are only checked outside project capture, using the
                // information the camera reported.
                case 14: {//相机信息
                    ResultCameraInformation information = (ResultCameraInformation) msg.obj;
                    if (!(mActivity instanceof ActivityProjectCapture)) {//项目拍摄页面不检查固件和APP版本

                        checkFirmwareVersion(information);
                    }
                }
                break;
                case 15: {
                    ToastUtil.showToastLong(ActivityCapture2.this, R.string.sd_card_full);
                }
                break;
                case 16: {
                    ToastUtil.showToastLong(ActivityCapture2.this, R.string.sd_card_not_insert);
                }
                break;
                case 17: {
                    String logContent = CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_LOW_SPEED);
                    tipWithIcon(false, logContent, 0);
                }
                break;
                // Stored for the album button, which decides from this state whether the card can
                // be browsed.
                case 18: {
                    cameraSdcardState = (EnumCameraSdcardState) msg.obj;
                }
                break;
                // obj holds the timelapse interval chosen by the user.
                case 19: {//开始延时录像
                    EnumTimelapseTime enumTimelapseTime = (EnumTimelapseTime) msg.obj;
                    Timber.i("enumTimelapseTime :" + enumTimelapseTime);
                    startTimelapseRecord(enumTimelapseTime);
                }
                break;
                case 20: {
                    startIntervalPhoto();
                }
                break;
                case 21: {
                    stopIntervalPhoto();
                }
                break;
                case 22: {//间拍倒计时
                    int intervalCount = (int) msg.obj;
                    Timber.i("CM_CAMERA_INTERVAL_COUNT_DOWN :" + intervalCount);
                    // Ring progress counts up as intervalCount falls: with a setting of 10
                    // seconds, intervalCount 10 gives (10-10+1)*100/10 = 10, and 1 gives 100.
                    // Integer division applies, and the setting must be above zero.
                    int setTime = CameraSettingState.getInstance().getIntervalCapture().value;
                    btnCapture.setVisibility(View.GONE);
                    rpbCapture.setVisibility(View.VISIBLE);
                    rpbCapture.setCricleProgressColor(0xffffd500);
                    rpbCapture.setRoundRectColor(Color.WHITE);
                    rpbCapture.setProgress((setTime - intervalCount + 1) * 100 / setTime);
                }
                break;
            }
        }
    };
    private RelativeLayout rlInterval;
    private LinearLayout llInterval;
    protected TextView tvInterval;
    /**
     * Passed as the last argument of startIntervalPhoto.
     */
    private final int INTERVAL_COUNT = 1000;
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private CameraWifiListener cameraWifiListener;
    private final int MAX_TIP_FIRMWARE_UPGRADE_COUNT = 3;//每个固件版本最多提示三次固件升级
    private final int MAX_TIP_FIRMWARE_APP_UPGRADE_COUNT = 3;//每个APP版本最多提示三次固件APP升级
    private boolean isFullScreen = false;
    /**
     * Set when the album screen is opened from the album button.
     */
    private boolean isToAlbum = false;
    /**
     * Set by the free-space message and NOTIFY_SD_INSERT, cleared by NOTIFY_SD_REMOVE and
     * NOTIFY_SD_LOW_SPEED; the album button uses it while cameraSdcardState is still
     * SD_CARD_NOTYPE.
     */
    private boolean isSdcardInsert = false;
    /**
     * Set by NOTIFY_SD_FULL; it suppresses the tip for an aborted recording, since a full card
     * already raised its own tip.
     */
    private boolean isSdcardFull = false;
    /**
     * SD_CARD_NOTYPE stands for "no state reported yet"; message 18 replaces it.
     */
    private EnumCameraSdcardState cameraSdcardState = EnumCameraSdcardState.SD_CARD_NOTYPE;
    /**
     * Last mode delivered by message 2; null until the first one arrives. Other code reads the
     * current mode from CameraManager instead, which can differ briefly.
     */
    private CameraManager.CameraMode mCameraMode = null;
    private ImageView ivDot;
    /**
     * Whether ivDot was last shown by updateChronometerTime, which flips it on each call.
     */
    private boolean isDotVisible = true;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The toolbar middle view and background are set before the main layout is returned; both
        // layouts are inflated without attaching so the caller places the content view.
        View midView = inflater.inflate(R.layout.capture_toolbar_content, container, false);
        setToolbarMidView(midView);
        setToolbarBackgroundColor(Color.parseColor("#0a0a0a"));
        return inflater.inflate(R.layout.activity_capture2, container, false);
    }

    /**
     * Exposes the camera calibration to subclasses; null until the camera request succeeds.
     */
    protected String getCalibration() {
        return calibration;
    }

    protected String getWeightImgPath() {
        return weightimgpath;
    }

    /**
     * Subclasses may override where a disconnection leads; the grade-3 disconnection dialogs in
     * onCameraDisConnected call it.
     */
    protected void disconnectCamera() {
        ActivityConnect.disconnectCameraAndShowConnect(this);
    }

    private boolean isNetworkAvailable() {
        // Only the Wi-Fi network is examined; a missing ConnectivityManager or no Wi-Fi info gives
        // false, and so does Wi-Fi info that is not connected.
        ConnectivityManager manager = (ConnectivityManager) F4PlusSdk.getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (manager != null) {
            info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return !(info == null || !info.isConnected());
    }

    @Override
    public void initViews() {
        Timber.i("initViews");
        mActivity = ActivityCapture2.this;
        layoutSetting = (ViewGroup) findViewById(R.id.layout_setting);
        layoutController = (ViewGroup) findViewById(R.id.layout_controller);

        ivToggleScreen = (ImageView) findViewById(R.id.iv_toggle_screen);
        // Enabled only when the player reports LOADED, so full screen cannot be entered before
        // previewPlayer exists.
        ivToggleScreen.setEnabled(false);
        ivToggleScreen.setOnClickListener(this);

        ivExitFullScreen = (ImageView) findViewById(R.id.iv_exit_toggle_screen);
        ivExitFullScreen.setOnClickListener(this);

        tvSdCard = (TextView) findViewById(R.id.tv_storage);
        tvBattery = (TextView) findViewById(R.id.tv_battery);
        tvCountDown = (TextView) findViewById(R.id.tv_count_down);

        ivBattery = (ImageView) findViewById(R.id.iv_battery);
        icBattery = (DTBattery) findViewById(R.id.ic_battery);
        tvCaptureInfo = (DetuChronometer) findViewById(R.id.tv_capture_info);
        ivAlbum = (ImageView) findViewById(R.id.iv_album);
        ivAlbum.setOnClickListener(this);
        btnCapture = (ImageView) findViewById(R.id.btn_capture);
        btnCapture.setOnClickListener(this);
        loadingView = (ViewGroup) findViewById(R.id.loading_view);

        // Shown until the player reports LOADED or ERROR.
        loadingView.setVisibility(View.VISIBLE);
        modeSelector = (HorizontalModeSelector) findViewById(R.id.mode_selector);

        llLive = (LinearLayout) findViewById(R.id.ll_live);
        llLive.setOnClickListener(this);
        tvLiveTip = (TextView) findViewById(R.id.tv_live_tip);
        ivLiveTip = (ImageView) findViewById(R.id.iv_live_tip);
        ivLivingDot = (ImageView) findViewById(R.id.iv_living_dot);
        tvLiving = (TextView) findViewById(R.id.tv_living);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        viewModeSelector = (ExpandableModeSelector) findViewById(R.id.player_mode_selector);

        tvTimelapseCount = (TextView) findViewById(R.id.tv_timelapse_count_down);
        rpbCapture = (DTRoundProgressBar) findViewById(R.id.rpb_capture);
        rpbCapture.setOnClickListener(this);
        llTimelapse = (LinearLayout) findViewById(R.id.ll_timelapse);
        ivTimelapseCountBackground = (ImageView) findViewById(R.id.iv_timelapse_count_down_background);

        tvPlayerError = (TextView) findViewById(R.id.tv_player_error);

        playerSurfaceView = (PanoPlayerSurfaceView) findViewById(R.id.player_view);

        captureSettingbg = (ImageView) findViewById(R.id.capture_setting_bg);

        ivDot = (ImageView) findViewById(R.id.iv_dot);

        rlInterval = (RelativeLayout) findViewById(R.id.rl_interval);
        llInterval = (LinearLayout) findViewById(R.id.ll_interval);
        llInterval.setOnClickListener(this);
        tvInterval = (TextView) findViewById(R.id.tv_interval);
        cameraWifiListener = new CameraWifiListener(this);
        cameraWifiListener.registerReceiver();
        // From here on camera events reach cameraInfoHandler; onDestroy removes it again.
        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);
        tvCaptureInfo.setOnTimelapseListener(new DetuChronometer.OnTimelapseTickListener() {
            @Override
            public void onTimelapseTick(String textTime, long leftTimes, long leftTimelapseTime, long totalSeconds) {
                // Called on every timelapse tick: leftTimes is shown as the counter and the ring
                // is filled from the elapsed total.
                Timber.i("record time :" + textTime + "," + leftTimes + "," + leftTimelapseTime + "," + totalSeconds);
                tvTimelapseCount.setText(String.valueOf(leftTimes));
                rpbCapture.setCricleColor(Color.GRAY);
                rpbCapture.setCricleProgressColor(Color.WHITE);
                rpbCapture.setRoundRectColor(Color.YELLOW);
                // Multiplying by 100 as a long first avoids int overflow; totalSeconds 30 against
                // leftTimelapseTime 120 gives 3000 / 120 = 25 percent. leftTimelapseTime must be
                // non-zero.
                rpbCapture.setProgress((int) ((long) 100 * totalSeconds / leftTimelapseTime));
                // Each tick shrinks the counter to 65% around its centre over one second.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.65f, 1f, 0.65f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                tvTimelapseCount.setAnimation(scaleAnimation);

            }
        });

        if (configShowModeSelector()) {
            modeSelector.setVisibility(View.VISIBLE);
        } else {
            modeSelector.setVisibility(View.INVISIBLE);
        }
        if (configShowMenuAlbum()) {
            ivAlbum.setVisibility(View.VISIBLE);
        } else {
            ivAlbum.setVisibility(View.INVISIBLE);
        }

        // Album opens 4 s after the first mode update, and capture is enabled by updateCameraMode
        // or 500 ms after LOADED.
        ivAlbum.setEnabled(false);
        btnCapture.setEnabled(false);
        // Returning true consumes every touch, so the mode selector cannot be used until
        // updateCameraMode installs a listener that returns false for RECORD, CAPTURE or LIVE.
        modeSelector.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Glide loads the settings background with a blur of radius 50.
        Glide.with(this).load(R.mipmap.ic_capture_setting_bg).apply(RequestOptions.bitmapTransform(new BlurTransformation(50))).into(captureSettingbg);
        // The second argument is the selected index, as updateUI shows; 0 starts on photo.
        DTCaptureSettingDialog.DialogDataModel.HorizontalData horizontalData = new DTCaptureSettingDialog.DialogDataModel.HorizontalData(0, 0, modeKeys);
        modeSelector.setItems(horizontalData);
        // A selection only asks CameraManager to change mode; the resulting mode message (case 2)
        // updates the buttons, while the live panel is shown or hidden here at once.
        modeSelector.setOnItemSelectChangedListener(new HorizontalModeSelector.OnItemSelectChangedListener() {
            @Override
            public boolean onSelectChanged(int selectedIndex, DTCaptureSettingDialog.DialogDataModel.HorizontalData horizontalData) {
                switch (selectedIndex) {
                    case 0:
                        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                        llLive.setVisibility(View.GONE);
                        break;
                    case 1:
                        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                        llLive.setVisibility(View.GONE);
                        break;
                    case 2:
                        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.LIVE);
                        llLive.setVisibility(View.VISIBLE);
                        break;
                }
                return true;
            }
        });
        viewModeSelector.addItem(R.drawable.mode_littleplane, VIEW_MODE_PLANET);
        viewModeSelector.addItem(R.drawable.mode_def, VIEW_MODE_NORMAL);
        // The sphere item is the main one shown when collapsed, matching the FISHEYE default of
        // mViewMode.
        viewModeSelector.addMainItem(R.drawable.mode_sphere, VIEW_MODE_SPHERE);
        viewModeSelector.setOnItemClickListener(new ExpandableModeSelector.OnItemClickListener() {
            @Override
            public void onClick(String key) {
                switch (key) {
                    case VIEW_MODE_NORMAL: {
                        mViewMode = PanoViewMode.DEF;
                        setViewMode(PanoViewMode.DEF);
                    }
                    break;
                    case VIEW_MODE_PLANET: {
                        mViewMode = PanoViewMode.LITTLEPLANET;
                        setViewMode(PanoViewMode.LITTLEPLANET);
                    }
                    break;
                    case VIEW_MODE_SPHERE: {
                        mViewMode = PanoViewMode.FISHEYE;
                        setViewMode(PanoViewMode.FISHEYE);
                    }
                    break;
                    case VIEW_MODE_VR: {
                        mViewMode = PanoViewMode.VR_HORIZONTAL;
                        setViewMode(PanoViewMode.VR_HORIZONTAL);
                    }
                    break;
                }
            }
        });
        // The upgrade client is asked first whether the camera is mid-upgrade or in error; only
        // the last else branch continues to askToConnectCamera, so the normal connection waits on
        // this reply.
        UpgradeClient.getInstance().check(new UpgradeClient.UpgradeResultListener() {
            @Override
            public void onReceiveResult(UpgradeResult result) {

                // The upgrade client connection is closed before the result is handled, whatever
                // it is.
                UpgradeClient.getInstance().disconnect();

                // An uploading or successful upgrade state shows a blocking grade-3 notice; its
                // button disconnects, opens the connect screen, finishes this activity and resets
                // dialogGrade.
                if (result != null && (result.reval == UpgradeReval.CAMERA_UPLOADING || result.reval == UpgradeReval.SUCCESS)) {

                    // Grade 3 outranks update prompts (grade 2), so this notice replaces them but
                    // not another grade-3 or grade-4 dialog.
                    if (dialogGrade < 3) {
                        dismissTipDialog();
                        dtTipDialog = new DTTipDialog(ActivityCapture2.this);
                        dtTipDialog.setCancelable(false);
                        dtTipDialog.setTitle(R.string.tip_upgrading);
                        dtTipDialog.setCenterButtonText(R.string.got_it);
                        dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                            @Override
                            public void onClick(View view, DTDialog dialog) {
                                ActivityConnect.disconnectCameraAndShowConnect(ActivityCapture2.this);
                                finish();
                                dialogGrade = 0;
                            }
                        });
                        dtTipDialog.show();
                        dialogGrade = 3;
                    }
                } else if (result != null && (result.reval == UpgradeReval.CAMERA_1_ERROR || result.reval == UpgradeReval.CAMERA_2_ERROR || result.reval == UpgradeReval.CAMERA_3_ERROR || result.reval == UpgradeReval.CAMERA_4_ERROR)) {
                    Timber.i("检查固件升级 :" + result.reval);
                    if (dialogGrade < 3) {
                        dismissTipDialog();
                        dtTipDialog = new DTTipDialog(ActivityCapture2.this);
                        dtTipDialog.setCancelable(false);
                        dtTipDialog.setTitle(R.string.tip_abnormal);
                        dtTipDialog.setCenterButtonText(R.string.got_it);
                        dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                            @Override
                            public void onClick(View view, DTDialog dialog) {
                                ActivityConnect.disconnectCameraAndShowConnect(ActivityCapture2.this);
                                finish();
                                dialogGrade = 0;
                            }
                        });
                        dtTipDialog.show();
                        dialogGrade = 3;
                    }
                } else {
                    // Neither upgrading nor in error, so the camera connection starts.
                    CameraManager.getInstance().askToConnectCamera();
                }
            }

            @Override
            public void onConnectFailure() {
                if (dialogGrade < 3) {
                    dismissTipDialog();
                    dtTipDialog = new DTTipDialog(ActivityCapture2.this);
                    dtTipDialog.setCancelable(false);
                    dtTipDialog.setTitle(R.string.tip_camera_is_on);
                    dtTipDialog.setCenterButtonText(R.string.got_it);
                    dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                        @Override
                        public void onClick(View view, DTDialog dialog) {
                            ActivityConnect.disconnectCameraAndShowConnect(ActivityCapture2.this);
                            finish();
                            dialogGrade = 0;
                        }
                    });
                    dtTipDialog.show();
                    dialogGrade = 3;
                }
            }
        });
        // Both fragments are created once and reused; showFragmentSettingGroup and
        // showFragmentSettingDetail swap between them.
        fragmentSettingDetail = new FragmentSettingDetail();
        fragmentSettingGroup = new FragmentSettingGroup();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_setting, fragmentSettingGroup).commit();
    }

    /**
     * Works on a new thread. The folder comes from the storage root plus the SSID, so each camera
     * network keeps its own files. When wt0.jpg and biaoding.txt exist the cached calibration is
     * used; otherwise the camera's calibration is fetched, checked, turned into weight images plus
     * a player calibration, saved, and the player is shown.
     */
    private void initPlayer() {
        Timber.i("initPlayer");
        new Thread(new Runnable() {
            @Override
            public void run() {

                GetWeightAndMaskHelper getWeightAndMaskHelper = new GetWeightAndMaskHelper();
                File sdDir = null;
                String sdDir1;
                sdDir = FileUtil.getRootDir();
                sdDir1 = sdDir.getAbsolutePath();
                String biaodingMuLu = sdDir1 + File.separator + NetworkUtils.getSSID(ActivityCapture2.this);
                File file = new File(biaodingMuLu);
                // mkdir creates only the last folder level, so the storage root must already
                // exist.
                if (!file.exists()) {
                    file.mkdir();
                }
                // These four paths are where the helper writes the weight images and where the
                // player reads them.
                weightPath = new String[]{
                        biaodingMuLu + "/wt0.jpg",
                        biaodingMuLu + "/wt1.jpg",
                        biaodingMuLu + "/wt2.jpg",
                        biaodingMuLu + "/wt3.jpg"
                };
                final String biaodingpath = biaodingMuLu + "/biaoding.txt";
                File weightimg0 = new File(weightPath[0]);
                File biaoding = new File(biaodingpath);


                // Only wt0.jpg stands for the four images; if it and the text file exist, the
                // others are assumed present.
                if (weightimg0.exists() && biaoding.exists() == true) {
                    //进行播放准备工作
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//判断系统版本
                        playerCalibration = FileReadandWrite.readtxt(biaoding);
                        Timber.i("存在标定文件 :" + playerCalibration);
                        showPlayer();
                    }
                } else {
                    //不存在标定文件 向相机发起标定请求
                    F4PlusSdk.getInstance().getCameraCalibration(new CommandRequestListener<ResultCameraCalibration>() {
                        @Override
                        public void onSuccess(ResultCameraCalibration data) {
                            super.onSuccess(data);
                            Timber.i("获取标定成功 :" + data.getParam());
                            calibration = data.getParam();
                        }

                        @Override
                        public void onFailure(RvalCode code) {
                            super.onFailure(code);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Validation and weight generation run on their own thread, away from
                            // the callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //判断标定数据是否正确
                                    boolean caliIsRight = isCalibrationRight(calibration);
                                    if (caliIsRight == true) {
                                        Timber.i("标定验证正确");
                                        GetWeightAndMaskHelper getWeightAndMaskHelper = new GetWeightAndMaskHelper();
                                        // Output panorama size of 1024 by 512 for the generated
                                        // weights and masks.
                                        int[] panoSIZE = new int[]{1024, 512};
                                        playerCalibration = getWeightAndMaskHelper.GetWgetWeightAndMaskInfo(calibration, panoSIZE, weightPath);
                                        Timber.i("标定值 :" + playerCalibration);
                                        // The generated calibration is cached, so the next session
                                        // on this SSID takes the quick path above.
                                        FileReadandWrite.writetxt(biaodingpath, playerCalibration);
                                        //重新加载生成的新标定
                                        showPlayer();
                                    } else {
                                        Timber.i("标定验证错误");
                                        GetWeightAndMaskHelper getWeightAndMaskHelper = new GetWeightAndMaskHelper();
                                        //标定不正确时使用固定的标定值
                                        String hardCode = "A:_4000_3000_-3_-465_3915_3915_2_203.729_55_90_2_0_-0.346621_0.214988_44.621_14.0211_0_0_0_0_"
                                                + "B:_4000_3000_16_-474_3919_3919_2_202.197_145.849_91.6581_-2.06139_0_-0.256364_0.110774_66.2789_6.20713_0_0_0_0_"
                                                + "C:_4000_3000_5_-427_3864_3864_2_199.69_54.8259_-90.61_-179.144_0_-0.270679_0.142519_57.8891_6.8586_0_0_0_0_"
                                                + "D:_4000_3000_15_-467_3942_3942_2_207.991_-33.6985_89.0577_-0.285306_0_-0.330378_0.183777_40.8338_-25.4735_0_0_0_0_&&";
                                        int[] panoSIZE = new int[]{1024, 512};
                                        playerCalibration = getWeightAndMaskHelper.GetWgetWeightAndMaskInfo(hardCode, panoSIZE, weightPath);
                                        Timber.i("标定值 :" + playerCalibration);
                                        FileReadandWrite.writetxt(biaodingpath, playerCalibration);
                                        //重新加载生成的新标定
                                        showPlayer();
                                    }
                                }
                            }).start();

                        }
                    });
                }

            }

        }).start();

    }


    /**
     * Each call builds a new PreviewPlayer on playerSurfaceView and starts it; it is called again
     * after a playback FINISH, a network error, a timelapse stop and an SD removal during
     * timelapse. The listener gives calibration and weights at LOADING, enables controls at LOADED
     * and shows the error text at ERROR.
     */
    private void showPlayer() {
        Timber.i("showPlayer");
        previewPlayer = new PreviewPlayer(playerSurfaceView);
        previewPlayer.setPanoPlayerListener(new IPanoPlayerListener() {
            @Override
            public void onPanoPlayerStatusChanged(PanoPlayerStatus panoPlayerStatus, String url) {
                Timber.i("onPanoPlayerStatusChanged :" + panoPlayerStatus + "," + url);
                if (panoPlayerStatus == PanoPlayerStatus.LOADING) {
                    // Calibration and weights must be supplied at LOADING, before the player
                    // renders, because the stitched view depends on them.
                    previewPlayer.getPanoPlayer().setCurrentImageDataCali(playerCalibration);
                    previewPlayer.getPanoPlayer().setWeight(weightPath);
                } else if (panoPlayerStatus == PanoPlayerStatus.LOADED) {
                    ivToggleScreen.setEnabled(true);
                    tvPlayerError.setVisibility(View.GONE);
                    Timber.i("PanoPlayOnLoaded");
                    // Capture is enabled 500 ms after LOADED rather than at once.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnCapture.setEnabled(true);
                        }
                    }, 500);
                    if (previewPlayer != null) {
                        loadingView.setVisibility(View.GONE);
                        playerIsLoaded = true;
                    }
                } else if (panoPlayerStatus == PanoPlayerStatus.ERROR) {
                    Timber.i("PanoPlayOnError :" + panoPlayerStatus);
                    loadingView.setVisibility(View.GONE);
                    // ERROR also counts as loaded so updateCameraMode does not bring the loading
                    // overlay back over the error text.
                    playerIsLoaded = true;
                    tvPlayerError.setVisibility(View.VISIBLE);
                    // The url argument carries the error identifier, turned into readable text by
                    // PanoPlayerError.
                    tvPlayerError.setText(PanoPlayerError.parseByString(url).toString());
                }
            }

            @Override
            public void onPanoPlayerConfigLoaded(int i) {
                Timber.i("onPanoPlayerConfigLoaded :" + i);


            }
        });
        previewPlayer.setPanoPluginListener(new IPanoPluginListener() {
            @Override
            public void onPanoPluginStateChanged(PanoPluginStatus panoPluginStatus, String url) {
                Timber.i("onPanoPluginStateChanged :" + panoPluginStatus + "," + url);
                if (panoPluginStatus == PanoPluginStatus.PREPARED) {
                    // Once the stream is prepared, any periodic replay is no longer needed.
                    cancelReplay();
                    // The error text is hidden through runOnUiThread so the view change runs on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvPlayerError.setVisibility(View.GONE);
                        }
                    });
                } else if (panoPluginStatus == PanoPluginStatus.FINISH) {
                    Timber.i("getCurrMode :" + CameraManager.getInstance().getCameraMode());
                    // During CAPTURING or RECORD_PREPARING the overlay stays hidden so the ended
                    // stream does not flash a loading screen; in other modes it is shown until the
                    // new player loads.
                    if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.CAPTURING || CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.RECORD_PREPARING) {
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    //播放突然结束的时候重新播放
                    showPlayer();
                } else if (panoPluginStatus == PanoPluginStatus.ERROR) {
                    PanoPluginError errorType = PanoPluginError.parseByString(url);
                    // Only NETWORK errors restart the player; other plugin errors are only logged.
                    switch (errorType) {
                        case NETWORK: {
                            Timber.i("*onPanoPluginStateChanged, Network Error!");
                            loadingView.setVisibility(View.VISIBLE);
                            //网络出错 直接重新播放
                            showPlayer();

                        }
                        break;
                    }
                }
            }

            @Override
            public void onPanoPluginProgressChanged(long l, long l1, long l2) {
                Timber.i("onPanoPluginProgressChanged");

            }
        });
        previewPlayer.play();

    }

    private void setViewMode(PanoViewMode mode) {
        // Reached only from the view-mode selector, which appears in full screen; full screen is
        // entered through the toggle that LOADED enables, so previewPlayer is set by then.
        previewPlayer.setModeView(mode);
    }


    /**
     * Accepts a calibration only if every camera block reports 4000 by 3000. The text is split on
     * ':' and the part before the first colon is skipped; each later part is split on '_', and
     * fields 1 and 2 are compared. For "A:_4000_3000_x_B:_4000_3000_y", the part "_4000_3000_x_B"
     * splits into "", "4000", "3000", ..., so it passes. Null or empty gives false; text without
     * ':' has no parts to check and gives true.
     */
    private boolean isCalibrationRight(String calibration) {
        if (calibration == null || calibration.isEmpty()) {
            return false;
        }
        String[] calibrationSpare = calibration.split(":");

        String[] calibrationSparePam = null;

        for (int i = 1; i < calibrationSpare.length; i++) {
            calibrationSparePam = calibrationSpare[i].split("_");
            Timber.i("验证标定 :" + calibrationSparePam[1] + "," + calibrationSparePam[2]);
            if (!calibrationSparePam[1].equals("4000") || !calibrationSparePam[2].equals("3000")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes the camera information to the upgrade client, which calls back one of four outcomes.
     * The forced-upgrade prompt has no counter, while optional firmware prompts and app prompts
     * are limited to three per version and serial through two greenDAO tables.
     */
    private void checkFirmwareVersion(ResultCameraInformation information) {

        UpgradeClient.getInstance().checkUpgrade(new UpgradeCheckListener() {

            @Override
            public void newest() {
                Timber.i("固件已是最新版本");
                // The marker is cleared first and turned back on only if compareVersion reports
                // that the app itself can be updated.
                toggleNewView(false);
                //没有新固件版本 检查是否软件升级
                boolean compareVersion = AppUpgradeManager.getInstance().compareVersion();
                if (compareVersion == true) {
                    toggleNewView(true);

                }
            }

            @Override
            public void needForceUpgrade(final UpgradeInfo upgradeInfo, final String serial) {
                Timber.i("固件需要强制升级");
                isNew = true;
                toggleNewView(true);

                // Grade 2 is below the blocking notices, so a forced prompt cannot cover a
                // disconnection or upgrade-state dialog.
                if (dialogGrade < 2) {
                    dismissTipDialog();
                    dtTipDialog = new DTTipDialog(ActivityCapture2.this);
                    dtTipDialog.setCancelable(false);
                    dtTipDialog.setTextGravity(Gravity.LEFT);
                    dtTipDialog.setTitle(R.string.new_firmware_version);
                    // With AUTO language the default locale's country picks the notes: mainland
                    // China gives simplified Chinese, Taiwan, Hong Kong or Macau gives traditional
                    // Chinese, France gives French, and anything else English. Locale.CHINESE has
                    // an empty country, so a locale with no country also gets the
                    // simplified-Chinese notes.
                    if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.AUTO) {
                        Locale myLocale = Locale.getDefault();
                        if (myLocale.getCountry().equals(Locale.CHINESE.getCountry()) || myLocale.getCountry().equals(Locale.CHINA.getCountry())) {
                            // Chinese texts use the full-width colon after the heading; other
                            // languages use an ASCII colon.
                            dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + "：\n" + upgradeInfo.getContent());
                        } else if (myLocale.getCountry().equals(Locale.TAIWAN.getCountry()) || myLocale.getCountry().equalsIgnoreCase("hk") || myLocale.getCountry().equalsIgnoreCase("mo")) {
                            dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + "：\n" + upgradeInfo.getContentTw());
                        } else if (myLocale.getCountry().equals(Locale.FRANCE.getCountry())) {
                            dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + upgradeInfo.getContentFr());
                        } else {
                            dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + upgradeInfo.getContentEn());
                        }
                    } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.ENGLISH) {
                        dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + upgradeInfo.getContentEn());
                    } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.FRANCE) {
                        dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + upgradeInfo.getContentFr());
                    } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.CHINESE) {
                        dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + "：\n" + upgradeInfo.getContent());
                    } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.TAIWAN) {
                        dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + "：\n" + upgradeInfo.getContentTw());
                    }
                    // The only button leads to the upgrade screen with FORCE true; the dialog
                    // cannot be cancelled.
                    dtTipDialog.setCenterButtonText(R.string.go_to_upgrade);
                    dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                        @Override
                        public void onClick(View view, DTDialog dialog) {
                            Intent intent = new Intent(ActivityCapture2.this, ActivityFirmwareUpgrade.class);
                            intent.putExtra(ActivityFirmwareUpgrade.UPGRADE_INFO, upgradeInfo);
                            intent.putExtra(ActivityFirmwareUpgrade.SERIAL_NUMBER, serial);
                            intent.putExtra(ActivityFirmwareUpgrade.FORCE, true);
                            startActivityForResult(intent, REQUEST_FW_UPGRADE);
                            dialogGrade = 0;
                        }
                    });
                    dtTipDialog.show();
                    dialogGrade = 2;
                }


            }

            @Override
            public void needUpgrade(final UpgradeInfo info, final String serial) {
                Timber.i("固件需要非强制升级");
                isNew = true;
                toggleNewView(true);

                // The counter database is opened on each callback through a greenDAO
                // DevOpenHelper.
                Database db = new DaoMaster.DevOpenHelper(getApplication(), "FIRMWARE_UPGRADE_COUNTER", null).getWritableDb();
                DaoMaster daoMaster = new DaoMaster(db);
                FirmwareUpgradeCounterDao firmwareDao = daoMaster.newSession().getFirmwareUpgradeCounterDao();
                // One counter row is kept per firmware version and camera serial.
                List<FirmwareUpgradeCounter> firmwares = firmwareDao.queryBuilder().where(FirmwareUpgradeCounterDao.Properties.FwVersion.eq(info.getVersion())).where(FirmwareUpgradeCounterDao.Properties.FwSerial.eq(serial)).list();

                if (firmwares == null || firmwares.size() == 0) {
                    Timber.i("提示固件升级次数:1," + serial);
                    tipFirmwareUpgrade(info, serial);
                    // The new row's id is the current row count, e.g. a table holding 2 rows gets
                    // id 2, and its count starts at 1 for the prompt just requested.
                    firmwareDao.insert(new FirmwareUpgradeCounter(firmwareDao.count(), info.getVersion(), serial, 1));
                } else {
                    long id = firmwares.get(0).getId();
                    int showTimes = firmwares.get(0).getCount();
                    // Counts go 1, 2, 3 and stop: a row with count 1 or 2 prompts again and is
                    // raised, a row with 3 is left as is. The count rises even when
                    // tipFirmwareUpgrade shows nothing because a higher-grade dialog is open.
                    if (showTimes < 3) {
                        tipFirmwareUpgrade(info, serial);
                        showTimes = showTimes + 1;
                        Timber.i("提示固件升级次数:" + showTimes + "," + serial);
                        firmwareDao.update(new FirmwareUpgradeCounter(id, info.getVersion(), serial, showTimes));
                    }
                }


            }

            @Override
            public void appNeedUpgrade(String serial) {
                Timber.i("APP需要更新");
                isNew = true;
                toggleNewView(true);


                // Same limit as firmware prompts, but keyed on the running app version and the
                // camera serial in a separate database.
                Database db = new DaoMaster.DevOpenHelper(getApplication(), "FIRMWARE_APP_UPGRADE_COUNTER", null).getWritableDb();
                DaoMaster daoMaster = new DaoMaster(db);
                FirmwareAppUpgradeCounterDao firmwareAppDao = daoMaster.newSession().getFirmwareAppUpgradeCounterDao();
                List<FirmwareAppUpgradeCounter> firmwareApps = firmwareAppDao.queryBuilder().where(FirmwareAppUpgradeCounterDao.Properties.AppVersion.eq(F4Application.getAppVersion())).where(FirmwareAppUpgradeCounterDao.Properties.FwSerial.eq(serial)).list();
                Timber.i("固件升级APP :" + firmwareApps.size());
                if (firmwareApps == null || firmwareApps.size() == 0) {
                    Timber.i("提示固件APP升级次数:1," + serial);
                    tipAppUpgrade();
                    firmwareAppDao.insert(new FirmwareAppUpgradeCounter(firmwareAppDao.count(), F4Application.getAppVersion(), serial, 1));
                } else {
                    long id = firmwareApps.get(0).getId();
                    int showTimes = firmwareApps.get(0).getCount();
                    if (showTimes < 3) {
                        tipAppUpgrade();
                        showTimes = showTimes + 1;
                        Timber.i("提示固件APP升级次数:" + showTimes + "," + serial);
                        firmwareAppDao.update(new FirmwareAppUpgradeCounter(id, F4Application.getAppVersion(), serial, showTimes));
                    }
                }

            }
        }, information);

    }

    /**
     * Optional-upgrade prompt at grade 2 with the same language choice as the forced prompt;
     * "view" opens the upgrade screen with FORCE false, and "later" only resets dialogGrade.
     */
    private void tipFirmwareUpgrade(final UpgradeInfo upgradeInfo, final String serial) {
        if (dialogGrade < 2) {
            dismissTipDialog();
            dtTipDialog = new DTTipDialog(ActivityCapture2.this);
            dtTipDialog.setCancelable(false);
            dtTipDialog.setTextGravity(Gravity.LEFT);
            dtTipDialog.setTitle(R.string.new_firmware_version);
            if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.AUTO) {
                Locale myLocale = Locale.getDefault();
                if (myLocale.getCountry().equals(Locale.CHINESE.getCountry()) || myLocale.getCountry().equals(Locale.CHINA.getCountry())) {
                    dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + "：\n" + upgradeInfo.getContent());
                } else if (myLocale.getCountry().equals(Locale.TAIWAN.getCountry()) || myLocale.getCountry().equalsIgnoreCase("hk") || myLocale.getCountry().equalsIgnoreCase("mo")) {
                    dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + "：\n" + upgradeInfo.getContentTw());
                } else if (myLocale.getCountry().equals(Locale.FRANCE.getCountry())) {
                    dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + upgradeInfo.getContentFr());
                } else {
                    dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + upgradeInfo.getContentEn());
                }
            } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.ENGLISH) {
                dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + upgradeInfo.getContentEn());
            } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.FRANCE) {
                dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + upgradeInfo.getContentFr());
            } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.CHINESE) {
                dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + "：\n" + upgradeInfo.getContent());
            } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.TAIWAN) {
                dtTipDialog.updataMessage(getString(R.string.version_name) + ":" + upgradeInfo.getVersion() + "\n\n" + getString(R.string.upgrade_content) + "：\n" + upgradeInfo.getContentTw());
            }
            dtTipDialog.setPositiveButtonText(R.string.to_view);
            dtTipDialog.setOnPositiveClickListener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    Intent intent = new Intent(ActivityCapture2.this, ActivityFirmwareUpgrade.class);
                    intent.putExtra(ActivityFirmwareUpgrade.UPGRADE_INFO, upgradeInfo);
                    intent.putExtra(ActivityFirmwareUpgrade.SERIAL_NUMBER, serial);
                    intent.putExtra(ActivityFirmwareUpgrade.FORCE, false);
                    startActivityForResult(intent, REQUEST_FW_UPGRADE);
                    dialogGrade = 0;
                }
            });
            dtTipDialog.setNegativeButtonText(R.string.later);
            dtTipDialog.setOnNegativeClickListener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    dialogGrade = 0;
                }
            });
            dtTipDialog.show();
            dialogGrade = 2;
        }

    }


    /**
     * Grade-2 notice that the app is too old for the camera firmware; its button closes it and
     * keeps the update marker shown.
     */
    private void tipAppUpgrade() {
        if (dialogGrade < 2) {
            dismissTipDialog();
            dtTipDialog = new DTTipDialog(ActivityCapture2.this);
            dtTipDialog.setCancelable(false);
            dtTipDialog.setTextGravity(Gravity.LEFT);
            dtTipDialog.setTitle(R.string.low_app_version);
            dtTipDialog.updataMessage(R.string.tip_low_app_version_should_upgrade);
            dtTipDialog.setCenterButtonText(R.string.got_it);
            dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    dtTipDialog.dismiss();
                    toggleNewView(true);
                    dialogGrade = 0;
                }
            });
            dtTipDialog.show();
            dialogGrade = 2;
        }

    }

    @Override
    public void updateUI() {
        if (fragmentSettingGroup != null && fragmentSettingGroup.isVisible()) {
            fragmentSettingGroup.refresh(true);
        } else if (fragmentSettingDetail != null && fragmentSettingDetail.isVisible()) {
            fragmentSettingDetail.refresh();
        }

        int selectedIndex = -1;
        if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.CAPTURE) {
            selectedIndex = 0;
        } else if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.RECORD) {
            selectedIndex = 1;
        } else if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.LIVE) {
            selectedIndex = 2;
        }
        String[] modeKeys = new String[]{
                F4Application.getAppContext().getString(R.string.mode_photo),
                F4Application.getAppContext().getString(R.string.mode_video),
                F4Application.getAppContext().getString(R.string.mode_live)};
        DTCaptureSettingDialog.DialogDataModel.HorizontalData horizontalData = new DTCaptureSettingDialog.DialogDataModel.HorizontalData(0, selectedIndex, modeKeys);
        modeSelector.setItems(horizontalData);
        tvLiveTip.setText(R.string.live_tip);
        tvLiving.setText(R.string.living);
        tvTitle.setText(R.string.living);
    }


    public void showFragmentSettingGroup() {
        // commitAllowingStateLoss lets the swap go through even after the activity state is saved,
        // at the cost of the transaction being lost on restore.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .replace(R.id.layout_setting, fragmentSettingGroup).commitAllowingStateLoss();
    }

    public void showFragmentSettingDetail(String keyName) {
        // The detail fragment must be told which setting to show before it is added.
        fragmentSettingDetail.setTitleAndData(keyName);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                .replace(R.id.layout_setting, fragmentSettingDetail).commitAllowingStateLoss();
    }

    /**
     * Full screen hides settings, controls and toolbar, lets the player fill the height and
     * applies mViewMode; leaving it sets the height to half the screen width and forces FLAT. Both
     * paths need previewPlayer, which exists once the toggle is enabled by LOADED.
     */
    private void toggleFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            ivExitFullScreen.setVisibility(View.VISIBLE);
            ivToggleScreen.setVisibility(View.GONE);
            layoutSetting.setVisibility(View.GONE);
            layoutController.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = playerSurfaceView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerSurfaceView.setLayoutParams(layoutParams);
            previewPlayer.setModeView(mViewMode);
            viewModeSelector.setVisibility(View.VISIBLE);
        } else {
            ivExitFullScreen.setVisibility(View.GONE);
            ivToggleScreen.setVisibility(View.VISIBLE);
            ivToggleScreen.setImageResource(R.mipmap.ic_full_screen);
            layoutSetting.setVisibility(View.VISIBLE);
            layoutController.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = playerSurfaceView.getLayoutParams();
            layoutParams.height = DisplayUtil.getScreenSize().x / 2;
            playerWidth = DisplayUtil.getScreenSize().x;
            playerHeight = layoutParams.height;
            playerSurfaceView.setLayoutParams(layoutParams);
            previewPlayer.getPanoPlayer().setViewMode(PanoViewMode.FLAT);
            viewModeSelector.setVisibility(View.GONE);
        }
        toggleToolbar(!isFullScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.i("onConfigurationChanged :" + newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

        }
    }

    @Override
    protected void onResume() {
        // The preview follows the activity lifecycle; before the player exists these calls are
        // skipped.
        super.onResume();
        if (previewPlayer != null) previewPlayer.resume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (previewPlayer != null) {
            previewPlayer.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
        CameraManager.getInstance().disconnectCamera();
        cameraWifiListener.unregisterReceiver();

        if (previewPlayer != null) {

            cancelReplay();

            previewPlayer.release();
        }
    }

    @Override
    protected void onMoreViewClicked() {
        super.onMoreViewClicked();
        Intent intent = new Intent(this, ActivitySetting.class);
        startActivityForResult(intent, REQUEST_SETTING);
    }

    /**
     * Hooks for subclasses; in this class the album button, settings menu and mode selector are
     * all shown.
     */
    protected boolean configShowMenuAlbum() {
        return true;
    }

    protected boolean configShowSetMenu() {
        return true;
    }

    protected boolean configShowModeSelector() {
        return true;
    }

    /**
     * Default photo feedback; subclasses override it to handle the capture parameters.
     */
    protected void onCaptureSuccess(ResultWithCaptureParam param) {
        tipWithIcon(true, R.string.has_been_saved, 0);
    }

    /**
     * Empty hook, called first on each capture failure.
     */
    protected void onCaptureFailure() {

    }

    /**
     * Handles a disconnection whose cause is in o. An RvalCode shows a grade-3 error with its
     * numeric code. A MsgId first tidies the live or recording UI, then shows a dialog unless the
     * message has no text. Wi-Fi loss uses grade 4 so it can replace a grade-3 dialog and goes
     * straight to the connect screen; other causes use grade 3 and disconnectCamera.
     */
    protected void onCameraDisConnected(Object o) {
        dismissStandByTip();
        if (o != null && o instanceof RvalCode) {
            RvalCode rvalCode = (RvalCode) o;
            if (dialogGrade < 3) {
                dismissTipDialog();
                dtTipDialog = new DTTipDialog(ActivityCapture2.this);
                String logContent = CameraManager.getErrorString(rvalCode);
                dtTipDialog.setTitle(logContent + "[" + rvalCode.rvalCode + "]");
                dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, DTDialog dialog) {
                        dialog.dismiss();
                        disconnectCamera();
                        dialogGrade = 0;
                    }
                });
                dtTipDialog.show();
                dialogGrade = 3;
            }
        } else if (o != null && o instanceof MsgId) {
            MsgId msgId = (MsgId) o;
            // Leaving live because of USB storage mode or Wi-Fi loss puts the live panel back to
            // its idle look.
            if ((msgId == MsgId.NOTIFY_ENTER_USB_MSC || msgId == MsgId.NOTIFY_WIFI_DISCONNECTED) && mCameraMode == CameraManager.CameraMode.LIVING) {
                btnCapture.setImageResource(R.mipmap.live_switch);
                modeSelector.setVisibility(View.VISIBLE);
                ivLivingDot.setVisibility(View.GONE);
                tvLiving.setVisibility(View.GONE);
                tvLiveTip.setText(R.string.live_tip);
                ivLiveTip.setImageResource(R.mipmap.live_process);
                tvTitle.setVisibility(View.GONE);
            }
            // Entering USB storage mode ends any running recording, so the chronometer stops and
            // the UI returns to RECORD.
            if (msgId == MsgId.NOTIFY_ENTER_USB_MSC && (mCameraMode == CameraManager.CameraMode.RECORDING_TIMELAPSE || mCameraMode == CameraManager.CameraMode.RECORDING)) {
                tvCaptureInfo.stop();
                ivDot.setVisibility(View.GONE);
                tvCaptureInfo.setVisibility(View.GONE);
                updateCameraMode(CameraManager.CameraMode.RECORD, 0);
            }
            String logContent = CameraManager.getErrorStringWithMsgId(msgId);
            if (TextUtils.isEmpty(logContent)) {
                return;
            }
            if (dialogGrade < 3 && msgId != MsgId.NOTIFY_WIFI_DISCONNECTED) {
                dismissTipDialog();
                dtTipDialog = new DTTipDialog(ActivityCapture2.this);
                dtTipDialog.setTitle(logContent);
                dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, DTDialog dialog) {
                        dialog.dismiss();
                        disconnectCamera();
                        dialogGrade = 0;
                    }
                });
                dtTipDialog.show();
                dialogGrade = 3;
            } else if (dialogGrade < 4 && msgId == MsgId.NOTIFY_WIFI_DISCONNECTED) {
                Timber.i("dialogGrade :" + dialogGrade);
                dismissTipDialog();
                dtTipDialog = new DTTipDialog(ActivityCapture2.this);
                dtTipDialog.setTitle(logContent);
                dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, DTDialog dialog) {
                        dialog.dismiss();
                        ActivityConnect.disconnectCameraAndShowConnect(ActivityCapture2.this);
                        dialogGrade = 0;
                    }
                });
                dtTipDialog.show();
                dialogGrade = 4;
            }
        }
    }

    /**
     * Empty hook; subclasses may react while a connection is in progress.
     */
    protected void onCameraConnecting() {

    }

    private void onCameraConnected() {
        // Restarts the preview after a reconnection; before the first showPlayer there is nothing
        // to restart.
        if (previewPlayer != null) {
            previewPlayer.play();
        }
    }

    @Override
    protected boolean configIsShowStatusBar() {
        return false;
    }

    @Override
    protected boolean configIsShowMoreLeftView() {
        return false;
    }

    @Override
    protected boolean configIsShowMoreView() {
        return true;
    }

    //根据当前相机模式处理拍摄按钮点击
    protected void captureButtonClick() {
        switch (CameraManager.getInstance().getCameraMode()) {
            case CAPTURE:
                // Regular capture passes true and project capture false.
                if (!(mActivity instanceof ActivityProjectCapture)) {
                    CameraManager.getInstance().capture(true);
                } else {
                    CameraManager.getInstance().capture(false);
                }
                break;
            case INTERVAL_CAPTURE:
                stopIntervalPhoto();
                break;
            case RECORD:
                CameraManager.getInstance().record();
                break;
            case RECORDING:
                stopRecord();
                break;
            case RECORDING_TIMELAPSE:
                stopTimelapseRecord();
                break;
            case DELAY_CAPTURE_COUNTING:
                CameraManager.getInstance().cancelDelayCapture();
                break;
            case DELAY_RECORD_COUNTING:
                CameraManager.getInstance().cancelDelayRecord();
                break;
            case STANDBY:
                tipStandBy();
                break;
            case LIVE:
                startLive();
                break;
            case LIVING:
                stopLive();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The progress ring stands in for the capture button during timelapse and interval
        // countdown, so both IDs lead to captureButtonClick.
        switch (view.getId()) {

            case R.id.btn_capture: {
                captureButtonClick();
            }
            break;
            case R.id.iv_toggle_screen: {
                isFullScreen = true;
                toggleFullScreen(true);
            }
            break;
            case R.id.iv_exit_toggle_screen: {
                isFullScreen = false;
                toggleFullScreen(false);
            }
            break;

            case R.id.iv_album: {
                // The album cannot open while recording, recording a timelapse or taking interval
                // photos.
                if (CameraManager.CameraMode.RECORDING.equals(CameraManager.getInstance().getCameraMode())) {
                    ToastUtil.showToastShort(this, R.string.tip_stop_record_first);
                    return;
                }
                if (CameraManager.CameraMode.RECORDING_TIMELAPSE.equals(CameraManager.getInstance().getCameraMode())) {
                    ToastUtil.showToastShort(this, R.string.tip_stop_record_first);
                    return;
                }
                if (CameraManager.CameraMode.INTERVAL_CAPTURE.equals(CameraManager.getInstance().getCameraMode())) {
                    ToastUtil.showToastShort(this, R.string.tip_interval_capturing);
                    return;
                }
                // With no card state reported yet, isSdcardInsert decides; otherwise low-speed or
                // faulty cards are refused, a removed card shows "not inserted", and every other
                // state opens the album.
                if (cameraSdcardState == EnumCameraSdcardState.SD_CARD_NOTYPE) {
                    if (!isSdcardInsert) {
                        tipWithIcon(false, R.string.sd_card_not_insert, 0);
                    } else {
                        isToAlbum = true;
                        // The replay timer is cancelled 500 ms after the album is opened.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (previewPlayer != null) {
                                    cancelReplay();
                                }
                            }
                        }, 500);
                        startActivity(new Intent(ActivityCapture2.this, ActivityCameraAlbum.class));
                    }
                } else {
                    if (cameraSdcardState == EnumCameraSdcardState.SD_CARD_LOW_SPEED || cameraSdcardState == EnumCameraSdcardState.SD_CARD_ERROR) {
                        tipWithIcon(false, R.string.tip_card_is_not_qualified, 0);
                    } else if (cameraSdcardState == EnumCameraSdcardState.SD_CARD_REMOVED) {
                        tipWithIcon(false, R.string.sd_card_not_insert, 0);
                    } else {
                        isToAlbum = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (previewPlayer != null) {
                                    cancelReplay();
                                }
                            }
                        }, 500);
                        startActivity(new Intent(ActivityCapture2.this, ActivityCameraAlbum.class));
                    }
                }

            }
            break;
            case R.id.rpb_capture:
                captureButtonClick();
                break;
        }
    }

    /**
     * Live starts through a chain of camera commands: 3A on, viewfinder stop, 1920x1080 30p
     * recording resolution, viewfinder reset, then mode LIVING. Each step starts only after the
     * previous one succeeds. A failure during recording shows a toast and returns; other failures
     * offer a retry and hide progress.
     */
    private void startLive() {
        if (CameraManager.CameraMode.RECORDING.equals(CameraManager.getInstance().getCameraMode())) {
            ToastUtil.showToastShort(this, R.string.tip_stop_record_first);
            return;
        }
        if (CameraManager.CameraMode.RECORDING_TIMELAPSE.equals(CameraManager.getInstance().getCameraMode())) {
            ToastUtil.showToastShort(this, R.string.tip_stop_record_first);
            return;
        }
        showProgress();
        // The capture button shows the preparing icon while the chain runs; tipLiveFailure
        // restores the live icon.
        btnCapture.setImageResource(R.mipmap.ic_preparing);
        F4PlusSdk.getInstance().set3A(Enum3ASwitch.ON, new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase data) {
                super.onSuccess(data);


                F4PlusSdk.getInstance().stopVf(new CommandRequestListener<ResultBase>() {
                    @Override
                    public void onSuccess(ResultBase data) {
                        super.onSuccess(data);

                        F4PlusSdk.getInstance().setRecordResolution(EnumVideoResolution.VIDEO_RESOLUTION_1920x1080_30P, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase data) {
                                super.onSuccess(data);

                                F4PlusSdk.getInstance().resetVf(new CommandRequestListener<ResultBase>() {
                                    @Override
                                    public void onSuccess(ResultBase data) {
                                        super.onSuccess(data);
                                        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.LIVING);
                                        ToastUtil.showToastShort(ActivityCapture2.this, R.string.start_live_success);
                                    }

                                    @Override
                                    public void onFailure(RvalCode code) {
                                        super.onFailure(code);
                                        if (CameraManager.CameraMode.RECORDING.equals(CameraManager.getInstance().getCameraMode())) {
                                            ToastUtil.showToastShort(ActivityCapture2.this, R.string.tip_stop_record_first);
                                            return;
                                        }
                                        if (CameraManager.CameraMode.RECORDING_TIMELAPSE.equals(CameraManager.getInstance().getCameraMode())) {
                                            ToastUtil.showToastShort(ActivityCapture2.this, R.string.tip_stop_record_first);
                                            return;
                                        }
                                        tipLiveFailure();
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        // Progress is hidden at the end of the final step whether
                                        // it succeeded or failed.
                                        dismissProgress();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(RvalCode code) {
                                super.onFailure(code);
                                if (CameraManager.CameraMode.RECORDING.equals(CameraManager.getInstance().getCameraMode())) {
                                    ToastUtil.showToastShort(ActivityCapture2.this, R.string.tip_stop_record_first);
                                    return;
                                }
                                if (CameraManager.CameraMode.RECORDING_TIMELAPSE.equals(CameraManager.getInstance().getCameraMode())) {
                                    ToastUtil.showToastShort(ActivityCapture2.this, R.string.tip_stop_record_first);
                                    return;
                                }
                                tipLiveFailure();
                                dismissProgress();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(RvalCode code) {
                        super.onFailure(code);
                        if (CameraManager.CameraMode.RECORDING.equals(CameraManager.getInstance().getCameraMode())) {
                            ToastUtil.showToastShort(ActivityCapture2.this, R.string.tip_stop_record_first);
                            return;
                        }
                        if (CameraManager.CameraMode.RECORDING_TIMELAPSE.equals(CameraManager.getInstance().getCameraMode())) {
                            ToastUtil.showToastShort(ActivityCapture2.this, R.string.tip_stop_record_first);
                            return;
                        }
                        tipLiveFailure();
                        dismissProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }

            @Override
            public void onFailure(RvalCode code) {
                super.onFailure(code);
                if (CameraManager.CameraMode.RECORDING.equals(CameraManager.getInstance().getCameraMode())) {
                    ToastUtil.showToastShort(ActivityCapture2.this, R.string.tip_stop_record_first);
                    return;
                }
                if (CameraManager.CameraMode.RECORDING_TIMELAPSE.equals(CameraManager.getInstance().getCameraMode())) {
                    ToastUtil.showToastShort(ActivityCapture2.this, R.string.tip_stop_record_first);
                    return;
                }
                tipLiveFailure();
                dismissProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Asks before stopping live at grade 2. After a successful stop a toast shows, and 500 ms
     * later the camera is disconnected and the connect screen opened; a failed stop shows the
     * error code.
     */
    private void stopLive() {
        if (dialogGrade < 2) {
            dismissTipDialog();
            dtTipDialog = new DTTipDialog(ActivityCapture2.this);
            dtTipDialog.setTitle(R.string.stop_live_tip);
            dtTipDialog.setPositiveButtonText(R.string.stop_live);
            dtTipDialog.setNegativeButtonText(R.string.cancel);
            dtTipDialog.setOnPositiveClickListener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    dialogGrade = 0;
                    F4PlusSdk.getInstance().stopLive(new CommandRequestListener<ResultBase>() {
                        @Override
                        public void onSuccess(ResultBase data) {
                            super.onSuccess(data);
                            ToastUtil.showToastShort(ActivityCapture2.this, R.string.stop_live_success);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityConnect.disconnectCameraAndShowConnect(ActivityCapture2.this);
                                }
                            }, 500);
                        }

                        @Override
                        public void onFailure(RvalCode code) {
                            super.onFailure(code);
                            tipWithIcon(false, R.string.stop_live_fail, code.rvalCode);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });

                }
            });
            dtTipDialog.setOnNegativeClickListener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    dialogGrade = 0;
                    dtTipDialog.dismiss();
                }
            });
            dialogGrade = 2;
            dtTipDialog.show();
        }

    }

    /**
     * Puts the live icon back and offers a grade-2 retry that calls startLive again.
     */
    private void tipLiveFailure() {
        btnCapture.setImageResource(R.mipmap.live_switch);
        if (dialogGrade < 2) {
            dismissTipDialog();
            dtTipDialog = new DTTipDialog(ActivityCapture2.this);
            dtTipDialog.setTitle(R.string.start_live_fail_retry);
            dtTipDialog.setPositiveButtonText(R.string.player_ui_retry);
            dtTipDialog.setNegativeButtonText(R.string.cancel);
            dtTipDialog.setOnPositiveClickListener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    dialogGrade = 0;
                    startLive();
                }
            });
            dtTipDialog.setOnNegativeClickListener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    dialogGrade = 0;
                    dtTipDialog.dismiss();
                }
            });
            dialogGrade = 2;
            dtTipDialog.show();
        }
    }

    /**
     * Starts a timer that calls replay at once and then every 10 s on the timer's thread. Nothing
     * is scheduled without a player or while a timer already exists, so only one replay timer
     * runs.
     */
    protected void previewReplay() {
        Timber.i("previewReplay");
        if (previewPlayer != null && timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    previewPlayer.replay();
                }
            };
            timer.schedule(timerTask, 0, 10000);
        }
    }

    /**
     * Cancels the timer and task and clears both fields; repeat calls do nothing further.
     */
    protected void cancelReplay() {
        Timber.i("cancelReplay");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Created in captureImmediately for project capture, in place of showProgress.
     */
    protected ProgressDialog progressDialog;

    /**
     * Marks the heartbeat as busy and sets CAPTURING before sending the capture command; both are
     * undone after success or failure. Storage errors show a long toast and other errors a tip
     * with the code, and the outcome is logged as an analytics event.
     */
    protected void captureImmediately() {
        if (mActivity instanceof ActivityProjectCapture) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(R.string.project_pictureSaving);
            progressDialog.show();
        } else {
            showProgress();
        }
        CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(true);
        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURING);
        F4PlusSdk.getInstance().capture(new CommandRequestListener<ResultWithCaptureParam>() {
            @Override
            public void onSuccess(final ResultWithCaptureParam data) {
                super.onSuccess(data);
                MobclickAgent.onEvent(ActivityCapture2.this, "ClickPhotoButton", "成功");
                // Success waits 500 ms before returning to CAPTURE and reporting, posted to the
                // main looper so the UI work runs on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                        dismissProgress();
                        CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(false);
                        onCaptureSuccess(data);
                    }
                }, 500);
            }

            @Override
            public void onFailure(RvalCode code) {
                super.onFailure(code);
                Timber.i("RvalCode :" + code + "," + cameraSdcardState);
                onCaptureFailure();
                if (code == RvalCode.RET_NO_MORE_SPACE || code == RvalCode.RET_CAMERA_CARD_FULL || code == RvalCode.RET_CAMERA_FACTORY) {
                    String logContent = CameraManager.getErrorString(code);
                    ToastUtil.showToastLong(ActivityCapture2.this, logContent);
                } else {
                    String logContent = CameraManager.getErrorString(code);
                    tipWithIcon(false, logContent, code.rvalCode);
                }
                // On failure the mode, progress and heartbeat flag are reset at once, without the
                // delay used on success.
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                dismissProgress();
                CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(false);

                Map<String, String> map = new HashMap<String, String>();
                map.put("reason", CameraManager.getErrorString(code));
                map.put("rvalCode", String.valueOf(code));
                MobclickAgent.onEvent(ActivityCapture2.this, "ClickPhotoButton", "失败 " + code);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Timber.i("capture finish");
            }
        });
    }

    /**
     * RECORD_PREPARING is shown while the start command runs; success moves to RECORDING with 0
     * seconds elapsed, failure back to RECORD, and onFinish hides progress either way.
     */
    private void startRecordImmediately() {
        showProgress();
        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD_PREPARING);
        F4PlusSdk.getInstance().startRecord(new CommandRequestListener<ResultWithParam>() {
            @Override
            public void onSuccess(ResultWithParam data) {
                super.onSuccess(data);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING, 0);
                MobclickAgent.onEvent(ActivityCapture2.this, "ClickRecordButton", "成功");
            }

            @Override
            public void onFailure(RvalCode code) {
                super.onFailure(code);

                if (code == RvalCode.RET_NO_MORE_SPACE || code == RvalCode.RET_CAMERA_CARD_FULL || code == RvalCode.RET_CAMERA_FACTORY) {
                    String logContent = CameraManager.getErrorString(code);
                    ToastUtil.showToastLong(ActivityCapture2.this, logContent);
                } else {
                    String logContent = CameraManager.getErrorString(code);
                    tipWithIcon(false, logContent, code.rvalCode);
                }
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                MobclickAgent.onEvent(ActivityCapture2.this, "ClickRecordButton", "失败 " + code);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    //停止录像
    protected void stopRecord() {
        // Recordings shorter than 5 s cannot be stopped: with the chronometer base at 100000 ms
        // elapsed time, a press at 103500 gives 3500 < 5000, so only a toast shows.
        if (SystemClock.elapsedRealtime() - tvCaptureInfo.getBase() < 5000) {
            ToastUtil.showToastLong(this, R.string.tip_short_time);
            return;
        }
        showProgress();
        // The chronometer stops before the command is sent; on failure it restarts from the same
        // base, so the shown time still covers the whole recording.
        tvCaptureInfo.stop();
        CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(true);
        F4PlusSdk.getInstance().stopRecord(new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase data) {
                super.onSuccess(data);
                tipWithIcon(true, R.string.has_been_saved, 0);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                dismissProgress();
                CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(false);
            }

            @Override
            public void onFailure(RvalCode code) {
                super.onFailure(code);
                if (code == RvalCode.RET_NO_MORE_SPACE || code == RvalCode.RET_CAMERA_CARD_FULL || code == RvalCode.RET_CAMERA_FACTORY) {
                    String logContent = CameraManager.getErrorString(code);
                    ToastUtil.showToastLong(ActivityCapture2.this, logContent);
                } else {
                    String logContent = CameraManager.getErrorString(code);
                    tipWithIcon(false, logContent, code.rvalCode);
                }
                dismissProgress();
                tvCaptureInfo.setBase(tvCaptureInfo.getBase(), DetuChronometer.ChromometerMode.Normal, 0, 0);
                tvCaptureInfo.start();
                tvCaptureInfo.setVisibility(View.VISIBLE);
                CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Public so message 19 and subclasses can start timelapse with a chosen interval. On success
     * replay is cancelled and the interval is stored in CameraSettingState, which the chronometer
     * and the failure path of stopTimelapseRecord read.
     */
    public void startTimelapseRecord(final EnumTimelapseTime enumTimelapseTime) {
        showProgress();
        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD_PREPARING);
        F4PlusSdk.getInstance().startTimelapseRecord(enumTimelapseTime, new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase data) {
                super.onSuccess(data);
                if (previewPlayer != null) {
                    cancelReplay();
                }
                CameraSettingState.getInstance().setCameraTimelapse(enumTimelapseTime);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING_TIMELAPSE, 0);
                MobclickAgent.onEvent(ActivityCapture2.this, "ClickRecordButton", "成功");
            }

            @Override
            public void onFailure(RvalCode code) {
                super.onFailure(code);
                if (code == RvalCode.RET_NO_MORE_SPACE || code == RvalCode.RET_CAMERA_CARD_FULL || code == RvalCode.RET_CAMERA_FACTORY) {
                    String logContent = CameraManager.getErrorString(code);
                    ToastUtil.showToastLong(ActivityCapture2.this, logContent);
                } else {
                    String logContent = CameraManager.getErrorString(code);
                    tipWithIcon(false, logContent, code.rvalCode);
                }

                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                MobclickAgent.onEvent(ActivityCapture2.this, "ClickRecordButton", "失败 " + code);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * Same 5 s minimum as stopRecord. On success the preview is rebuilt with showPlayer behind the
     * loading overlay; on failure the chronometer resumes in timelapse mode with the same
     * arguments updateCameraMode uses.
     */
    public void stopTimelapseRecord() {
        if (SystemClock.elapsedRealtime() - tvCaptureInfo.getBase() < 5000) {//录像时长太短
            ToastUtil.showToastLong(this, R.string.tip_short_time);
            return;
        }
        showProgress();
        tvCaptureInfo.stop();
        CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(true);
        F4PlusSdk.getInstance().stopTimelapseRecord(new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase data) {
                super.onSuccess(data);
                tipWithIcon(true, R.string.has_been_saved, 0);
                loadingView.setVisibility(View.VISIBLE);
                showPlayer();
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                dismissProgress();
                CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(false);
            }

            @Override
            public void onFailure(RvalCode code) {
                super.onFailure(code);
                if (code == RvalCode.RET_NO_MORE_SPACE || code == RvalCode.RET_CAMERA_CARD_FULL || code == RvalCode.RET_CAMERA_FACTORY) {
                    String logContent = CameraManager.getErrorString(code);
                    ToastUtil.showToastLong(ActivityCapture2.this, logContent);
                } else {
                    String logContent = CameraManager.getErrorString(code);
                    tipWithIcon(false, logContent, code.rvalCode);
                }
                dismissProgress();
                tvCaptureInfo.setBase(tvCaptureInfo.getBase(), DetuChronometer.ChromometerMode.Timelapse, 30, CameraSettingState.getInstance().getCameraTimelapse().value);
                tvCaptureInfo.start();
                tvCaptureInfo.setVisibility(View.VISIBLE);
                CameraManager.getInstance().getCameraHeartBeat().setHeartHandling(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * checkTakePhoto must succeed before startIntervalPhoto is sent; success sets INTERVAL_CAPTURE
     * and any failure returns to CAPTURE. Progress is hidden by the inner onFinish or by the outer
     * failure.
     */
    private void startIntervalPhoto() {
        showProgress();
        F4PlusSdk.getInstance().checkTakePhoto(new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase data) {
                super.onSuccess(data);
                F4PlusSdk.getInstance().startIntervalPhoto(new CommandRequestListener<ResultBase>() {
                    @Override
                    public void onSuccess(ResultBase data) {
                        super.onSuccess(data);
                        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.INTERVAL_CAPTURE);
                    }

                    @Override
                    public void onFailure(RvalCode code) {
                        super.onFailure(code);
                        CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }
                }, INTERVAL_COUNT);
            }

            @Override
            public void onFailure(RvalCode code) {
                super.onFailure(code);
                String logContent = CameraManager.getErrorString(code);
                tipWithIcon(false, logContent, code.rvalCode);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                dismissProgress();

                Map<String, String> map = new HashMap<String, String>();
                map.put("reason", CameraManager.getErrorString(code));
                map.put("rvalCode", String.valueOf(code));
                MobclickAgent.onEvent(ActivityCapture2.this, "ClickIntervalPhotoButton", "失败 " + code);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * On success CameraManager's local interval state is cancelled; progress is hidden in onFinish
     * either way.
     */
    protected void stopIntervalPhoto() {
        showProgress();
        F4PlusSdk.getInstance().stopIntervalPhoto(new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase data) {
                super.onSuccess(data);
                CameraManager.getInstance().cancelIntervalCapture();
            }

            @Override
            public void onFailure(RvalCode code) {
                super.onFailure(code);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }


    /**
     * msg.obj is the MsgId and arg1, stored as delayTime, means different things per message:
     * seconds to wait, a result code compared with RET_SUCCESS, or an interval count. A null MsgId
     * is ignored.
     */
    private void handlerCameraDefaultMessage(Message msg) {
        MsgId msgId = (MsgId) msg.obj;
        if (msgId == null) return;
        Timber.i("handlerCameraDefaultMessage :" + msg);
        int delayTime = msg.arg1;
        switch (msgId) {
            case NOTIFY_DELAY_CAPTURE_TIMECOUNT: {
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.DELAY_CAPTURE_COUNTING, delayTime);
            }
            break;
            case NOTIFY_START_CAPTURE: {
                Timber.i("NOTIFY_START_CAPTURE");
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURING);
            }
            break;
            case CAMERA_CAPTURE: {
                Timber.i("CAMERA_CAPTURE:" + delayTime);
                // During interval shooting each photo arrives as CAMERA_CAPTURE, and the mode
                // stays INTERVAL_CAPTURE so the sequence continues.
                if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.INTERVAL_CAPTURE) {//间拍时保持当前模式
                } else {
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                }
                if (delayTime == RvalCode.RET_SUCCESS.rvalCode) {
                    tipWithIcon(true, R.string.has_been_saved, 0);
                } else {
                    tipWithIcon(false, CameraManager.getErrorString(delayTime), delayTime);
                }
            }
            break;
            //启动间拍
            case NOTIFY_INTERVAL_CAPTURE_START: {
                // The ring is filled first and, 30 ms later, swapped for the capture button with
                // the preparing icon.
                rpbCapture.setProgress(100);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rpbCapture.setVisibility(View.GONE);
                        btnCapture.setVisibility(View.VISIBLE);
                        btnCapture.setImageResource(R.mipmap.ic_preparing);
                    }
                }, 30);

            }
            break;
            case NOTIFY_DELAY_RECORD_TIMECOUNT: {
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.DELAY_RECORD_COUNTING, delayTime);
            }
            break;
            case NOTIFY_START_RECORD: {
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD_PREPARING);
            }
            break;
            case CAMERA_START_RECORD: {

                if (delayTime == RvalCode.RET_SUCCESS.rvalCode) {
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING, 0);
                } else {
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                    tipWithIcon(false, CameraManager.getErrorString(delayTime), delayTime);
                }
            }
            break;
            case NOTIFY_STOP_RECORD: {
                tipWithIcon(true, R.string.has_been_saved, 0);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
            }
            break;
            case CAMERA_STOP_RECORD: {
                tipWithIcon(true, R.string.has_been_saved, 0);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
            }
            break;
            // After a timelapse stopped on the camera the preview is rebuilt, like in
            // stopTimelapseRecord.
            case STOP_TIMELAPSE_RECORD: {
                tipWithIcon(true, R.string.has_been_saved, 0);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                loadingView.setVisibility(View.VISIBLE);
                showPlayer();
            }
            break;
            case NOTIFY_RECORD_ABORT_FINISHED: {
                // The abort tip appears only when a card is present and not full, since removal
                // and full-card events already raised their own tips.
                if (isSdcardInsert && !isSdcardFull) {
                    String logContent = CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_RECORD_ABORT_FINISHED);
                    tipWithIcon(false, logContent, 0);
                }
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
            }
            break;
            case NOTIFY_SD_REMOVE: {
                isSdcardInsert = false;
                String logContent = CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_REMOVE);
                tipWithIcon(false, logContent, 0);
                // mCameraMode, the last mode message, decides whether a timelapse was running; if
                // so the UI returns to RECORD and the preview is rebuilt.
                if (mCameraMode == CameraManager.CameraMode.RECORDING_TIMELAPSE) {
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                    loadingView.setVisibility(View.VISIBLE);
                    showPlayer();
                }
            }
            break;
            case NOTIFY_SD_INSERT: {
                isSdcardInsert = true;
            }
            break;
            case NOTIFY_SD_FULL: {
                isSdcardFull = true;
                String logContent = CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_FULL);
                tipWithIcon(false, logContent, 0);
            }
            break;
            case NOTIFY_SD_LOW_SPEED: {
                isSdcardInsert = false;
                String logContent = CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_LOW_SPEED);
                tipWithIcon(false, logContent, 0);
            }
            break;
            case NOTIFY_SD_ERROR: {
                String logContent = CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_ERROR);
                tipWithIcon(false, logContent, 0);
            }
            break;
            case NOTIFY_DC_IN: {
                Timber.i("充电2");
                ivBattery.setVisibility(View.INVISIBLE);
                icBattery.setVisibility(View.GONE);
                tvBattery.setVisibility(View.GONE);
            }
            break;
            // Until the next battery report, unplugging shows 100%.
            case NOTIFY_DC_OUT: {
                Timber.i("电池2 :" + msg.arg2);
                icBattery.setBattery(100);
                tvBattery.setText("100%");
                tvBattery.setVisibility(View.VISIBLE);
                ivBattery.setVisibility(View.GONE);
                icBattery.setVisibility(View.VISIBLE);
            }
            break;
            case NOTIFY_INTERVAL_CAPTURE_COUNT: {
                // Shows the count from arg1 and lets CameraManager run its local count from there.
                tvInterval.setText(String.valueOf(delayTime));
                CameraManager.getInstance().startIntervalCount();
            }
            break;
            case NOTIFY_INTERVAL_CAPTURE_ERROR://间拍错误
            {
                CameraManager.getInstance().cancelIntervalCapture();
            }
            break;
            case NOTIFY_INTERVAL_CAPTURE_STOP:
            {
                CameraManager.getInstance().cancelIntervalCapture();
            }
            break;
        }
    }

    /**
     * First a common reset runs: capture is enabled except in project capture, album access 4 s
     * later, the selector, chronometer, countdown and dot are hidden, the more button shown and
     * the settings group refreshed. The mode's branch then shows what it needs. intervalCount
     * means seconds already recorded for RECORDING and RECORDING_TIMELAPSE, and the shot count for
     * INTERVAL_CAPTURE.
     */
    protected void updateCameraMode(CameraManager.CameraMode mode, int intervalCount) {
        Timber.tag("updateCameraMode").i("updateCameraMode ------ " + mode + " - " + intervalCount);
        if (!(mActivity instanceof ActivityProjectCapture)) {
            btnCapture.setEnabled(true);
        }

        // A new 4 s album enable is posted on every call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivAlbum.setEnabled(true);
            }
        }, 4000);
        modeSelector.setVisibility(View.INVISIBLE);
        tvCaptureInfo.setVisibility(View.INVISIBLE);
        tvCountDown.setVisibility(View.INVISIBLE);
        ivDot.setVisibility(View.INVISIBLE);
        toggleMoreView(true);
        toggleNewView(isNew);
        // When refresh reports false, the group fragment is put back in the settings area, e.g.
        // replacing the detail fragment.
        if (!fragmentSettingGroup.refresh(false)) {
            showFragmentSettingGroup();
        }
        // The check reads CameraManager's mode, not the mode argument, so a running recording
        // keeps its chronometer through this reset.
        if (!CameraManager.getInstance().isMode(CameraManager.CameraMode.RECORDING) && !CameraManager.getInstance().isMode(CameraManager.CameraMode.RECORDING_TIMELAPSE)) {
            tvCaptureInfo.stop();
        }
        switch (mode) {
            case RECORD:
                btnCapture.setVisibility(View.VISIBLE);
                rpbCapture.setVisibility(View.GONE);
                llTimelapse.setVisibility(View.GONE);
                ivTimelapseCountBackground.setVisibility(View.GONE);
                tvTimelapseCount.setVisibility(View.GONE);
                btnCapture.setImageResource(R.mipmap.ic_record);
                if (configShowModeSelector()) {
                    modeSelector.setVisibility(View.VISIBLE);
                }
                modeSelector.selectItem(1);
                // Returning false lets touches reach the selector again after the blocking
                // listener from initViews.
                modeSelector.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                if (!playerIsLoaded) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                llLive.setVisibility(View.GONE);
                break;
            case CAPTURE:
                rlInterval.setVisibility(View.GONE);
                tvInterval.setText("0");
                btnCapture.setVisibility(View.VISIBLE);
                rpbCapture.setVisibility(View.GONE);
                llInterval.setVisibility(View.GONE);
                btnCapture.setImageResource(R.mipmap.ic_photograph);
                if (configShowModeSelector()) {
                    modeSelector.setVisibility(View.VISIBLE);
                }
                modeSelector.selectItem(0);
                modeSelector.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                // If calibration and weights are ready but no player was created, the preview is
                // started here.
                if (previewPlayer == null && playerCalibration != null && weightPath != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    showPlayer();
                }
                if (!playerIsLoaded) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                llLive.setVisibility(View.GONE);
                break;
            case STANDBY:
                tipStandBy();
                break;
            case LIVE:
                modeSelector.setVisibility(View.VISIBLE);
                modeSelector.selectItem(2);
                modeSelector.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                btnCapture.setImageResource(R.mipmap.live_switch);
                loadingView.setVisibility(View.GONE);
                break;
            case RECORDING:
                btnCapture.setImageResource(R.mipmap.ic_recording);
                tvCaptureInfo.setVisibility(View.VISIBLE);
                ivDot.setVisibility(View.VISIBLE);
                // The base is set back by the seconds already recorded, so the chronometer resumes
                // at the camera's time: intervalCount 12 starts it at 12 seconds.
                tvCaptureInfo.setBase(SystemClock.elapsedRealtime() - intervalCount * 1000, DetuChronometer.ChromometerMode.Normal, 0, 0);
                tvCaptureInfo.start();
                // ivDot's drawable must be an AnimationDrawable, otherwise the cast throws.
                AnimationDrawable animationDrawable = (AnimationDrawable) ivDot.getDrawable();
                animationDrawable.start();
                llLive.setVisibility(View.GONE);
                toggleMoreView(false);
                break;
            case DELAY_CAPTURE_COUNTING:
                tvCountDown.setVisibility(View.VISIBLE);
                toggleMoreView(false);
                break;
            case DELAY_RECORD_COUNTING:
                tvCountDown.setVisibility(View.VISIBLE);
                toggleMoreView(false);
                break;
            case INTERVAL_CAPTURE: {
                toggleMoreView(false);
                rlInterval.setVisibility(View.VISIBLE);
                btnCapture.setVisibility(View.VISIBLE);
                btnCapture.setImageResource(R.mipmap.ic_preparing);
                rpbCapture.setVisibility(View.GONE);
                llInterval.setVisibility(View.VISIBLE);
                if (previewPlayer != null) {
                    cancelReplay();
                }
                // Shows the shot count the mode message brought in arg1.
                tvInterval.setText(String.valueOf(intervalCount));
            }
            break;
            case CAPTURING:
                // Replay is stopped while a photo is processed, and the chronometer view shows the
                // processing text instead of a time.
                cancelReplay();
                rpbCapture.setVisibility(View.GONE);
                btnCapture.setVisibility(View.VISIBLE);
                btnCapture.setImageResource(R.mipmap.ic_preparing);
                tvCaptureInfo.setVisibility(View.VISIBLE);
                tvCaptureInfo.setText(R.string.picture_processing);
                break;
            case RECORD_PREPARING:
                cancelReplay();
                btnCapture.setImageResource(R.mipmap.ic_preparing);
                tvCaptureInfo.setVisibility(View.VISIBLE);
                tvCaptureInfo.setText(R.string.record_preparing);
                toggleMoreView(false);
                break;
            case RECORDING_TIMELAPSE:
                btnCapture.setImageResource(R.mipmap.ic_recording);
                btnCapture.setVisibility(View.GONE);
                rpbCapture.setVisibility(View.VISIBLE);
                tvTimelapseCount.setVisibility(View.VISIBLE);
                llTimelapse.setVisibility(View.VISIBLE);
                tvCaptureInfo.setVisibility(View.VISIBLE);
                ivTimelapseCountBackground.setVisibility(View.VISIBLE);
                ivDot.setVisibility(View.VISIBLE);
                // Same resume logic as RECORDING, in timelapse mode; the tick listener from
                // initViews updates the ring and counter from here.
                tvCaptureInfo.setBase(SystemClock.elapsedRealtime() - intervalCount * 1000, DetuChronometer.ChromometerMode.Timelapse, 30, CameraSettingState.getInstance().getCameraTimelapse().value);
                tvCaptureInfo.start();
                AnimationDrawable animationDrawable1 = (AnimationDrawable) ivDot.getDrawable();
                animationDrawable1.start();
                llLive.setVisibility(View.GONE);
                toggleMoreView(false);
                break;
            // Live mode hides the album and mode selector and starts the blinking live dot, whose
            // drawable must be an AnimationDrawable.
            case LIVING:
                modeSelector.setVisibility(View.GONE);
                modeSelector.selectItem(2);
                btnCapture.setImageResource(R.mipmap.ic_recording);
                ivAlbum.setVisibility(View.GONE);
                llLive.setVisibility(View.VISIBLE);
                toggleMoreView(false);
                tvLiveTip.setText(R.string.living_tip);
                ivLivingDot.setVisibility(View.VISIBLE);
                tvLiving.setVisibility(View.VISIBLE);
                ivLiveTip.setImageResource(R.mipmap.living);
                tvTitle.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                AnimationDrawable animationDrawable2 = (AnimationDrawable) ivLivingDot.getDrawable();
                animationDrawable2.start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SETTING:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String actionName = data.getStringExtra("action");
                    if ("project".equals(actionName)) {
                        startActivity(new Intent(this, ActivityProjectManager.class));
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Shows base, cast to int, as a duration and flips the dot on each call, so repeated calls
     * make it blink.
     */
    private void updateChronometerTime(long base) {
        tvCaptureInfo.setText(Utils.formatDuration((int) base));
        if (isDotVisible) {
            ivDot.setVisibility(View.GONE);
            isDotVisible = false;
        } else {
            ivDot.setVisibility(View.VISIBLE);
            isDotVisible = true;
        }
    }

    private void tipStandBy() {
        // A new standby dialog is built only when none is showing, so repeated STANDBY events do
        // not stack dialogs.
        if (standByTipDialog == null || !standByTipDialog.isShowing()) {
            standByTipDialog = new DTTipDialog(this);
            standByTipDialog.setTitle(R.string.camera_is_dormant);
            standByTipDialog.setCenterButtonText(R.string.restore);
            standByTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    // The dialog closes whether leaving standby succeeds or fails; the resulting
                    // mode change comes later through cameraInfoHandler.
                    F4PlusSdk.getInstance().exitStandBy(new CommandRequestListener<ResultBase>() {
                        @Override
                        public void onSuccess(ResultBase data) {
                            super.onSuccess(data);
                            dismissStandByTip();
                        }

                        @Override
                        public void onFailure(RvalCode code) {
                            super.onFailure(code);
                            dismissStandByTip();
                        }
                    });
                }
            });
            standByTipDialog.show();
        }
    }

    /**
     * Also called when the camera disconnects, so a standby prompt does not stay over the
     * disconnection dialog.
     */
    private void dismissStandByTip() {
        if (standByTipDialog != null && standByTipDialog.isShowing()) {
            standByTipDialog.dismiss();
        }
    }


}
