/*
 * Runs the live shooting screen for a camera reached over Wi-Fi. It shows a panoramic preview
 * stream, battery and storage readouts, and one shutter button whose action depends on the current
 * camera mode. Taps and SDK callbacks ask CameraManager to change the mode or connection state.
 * CameraManager reports back through cameraInfoHandler, whose branches redraw the controls,
 * readouts and tips. Settings picked in the settings dialog go to F4PlusSdk first and are copied
 * into CameraSettingState only when the camera accepts them, so that singleton holds the values
 * last accepted. initViews registers the handler and the Wi-Fi receiver and starts connecting;
 * onDestroy removes them, disconnects and releases the preview.
 */
package com.lanlevan.f4plus.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithCaptureParam;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithParam;
import com.lanlevan.f4_plus_sdk.type.EnumAwb;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumEv;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.EnumShutter;
import com.lanlevan.f4_plus_sdk.type.EnumVideoResolution;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.ActivityManager;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.camera.CameraWifiListener;
import com.lanlevan.f4plus.ui.settings.ActivitySetting;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.utils.Utils;
import com.lanlevan.f4plus.widget.DTCaptureSettingDialog;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.f4plus.widget.HorizontalModeSelector;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.PanoPlayer;
import com.player.renderer.PanoPlayerSurfaceView;

/**
 * The activity is its own click listener, and onClick dispatches on the view id. maskLayout is
 * registered as well, but onClick has no case for it, so a tap on the mask does nothing.
 */
public class ActivityCapture extends ActivityWithToolbar implements View.OnClickListener {

    private static final String TAG = ActivityCapture.class.getSimpleName();
    /**
     * Plays the camera's live stream. play() runs on connect and replay() after captures,
     * recordings and resolution changes. pause() and resume() follow the activity, and release()
     * runs on disconnect and in onDestroy.
     */
    private PreviewPlayer previewPlayer;
    private TextView tvSdCard;
    private TextView tvBattery;
    private ImageView btnCapture;
    private TextView tvConnectCamera;
    private ImageView btnCaptureSetting;
    private TextView tvConnectState;
    /**
     * Created and registered in initViews and unregistered in onDestroy; the two calls must stay
     * paired with the activity lifecycle.
     */
    private CameraWifiListener cameraWifiListener;
    private ViewGroup maskLayout;
    private ViewGroup captureController;
    private CheckBox cbToggleDelay;
    private ImageView btnChangeMode;
    private Chronometer tvCaptureInfo;
    private TextView viewCountDown;
    private Animation rotateAnimation;
    /**
     * The current settings dialog, or null. It is rebuilt on every tap of the settings button and
     * cleared on disconnect. Failure callbacks read it at callback time to move the selector back
     * to the stored value.
     */
    private DTCaptureSettingDialog dtCaptureSettingDialog;
    /**
     * Kept so that tipStandBy shows at most one standby dialog at a time, and so that
     * dismissStandByTip can close it from the SDK callback or on disconnect.
     */
    private DTTipDialog standByTipDialog;

    /**
     * As side effects, installs the toolbar's middle content and a near-black toolbar colour. It
     * returns the capture layout inflated with attachToRoot forced to false, whatever the caller
     * passes.
     */
    @Override
    public View getViewContent(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToRoot) {

        View toolbarMidContent = layoutInflater.inflate(R.layout.capture_toolbar_content, parent, false);
        setToolbarMidView(toolbarMidContent);
        setToolbarBackgroundColor(Color.parseColor("#0a0a0a"));
        return layoutInflater.inflate(R.layout.activity_capture, parent, false);
    }

    @Override
    protected boolean configIsOverLying() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * constructs the activity. msg.what selects the kind of message: 0 is a camera event, 1 a
     * connection change, 2 a mode change, 3 a preview replay, 4 the battery, 5 the storage, and 6
     * to 9 low-power or low-storage tips.
     */
    private Handler cameraInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    handlerCameraDefaultMessage(msg);
                    break;
                case 1:
                    // The current connect state is read from CameraManager when the message is
                    // handled, not taken from the message, so the state at handling time is what
                    // gets drawn. Only a disconnect uses msg.obj, which holds the reason.
                    CameraManager.CameraConnectState cameraConnectState = CameraManager.getInstance().getConnectState();
                    switch (cameraConnectState) {
                        case CONNECTING:
                            onCameraConnecting();
                            break;
                        case DISCONNECTED:
                            Object reason = msg.obj;
                            onCameraDisConnected(reason);
                            break;
                        case CONNECTED:
                            onCameraConnected();
                            break;
                    }
                    break;
                case 2:
                    // The mode arrives in obj and its numeric parameter in arg1; together they are
                    // the only input to updateCameraMode.
                    CameraManager.CameraMode cameraMode = (CameraManager.CameraMode) msg.obj;
                    int cameraModeParam = msg.arg1;
                    updateCameraMode(cameraMode,cameraModeParam);
                    break;
                case 3:
                    // A replay request restarts the preview stream without touching the mode or
                    // the controls.
                    previewPlayer.replay();
                    break;
                case 4:
                    Object obj = msg.obj;
                    // The string "in" in obj marks external power. The label is forced to 100%
                    // with the charging icon, and arg1 is ignored.
                    if ("in".equals(obj)) {
                        tvBattery.setText("100%");
                        tvBattery.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_charge, 0, 0, 0);
                    } else {
                        int percent = msg.arg1;
                        String strBattery;
                        // Values outside 0 to 100 show the empty placeholder with the full icon.
                        // In range there are three icon tiers: below 20, 20 to 74, and 75 or more.
                        // So 19 gives icon_battery_20, 20 gives icon_battery_50, and 75 gives
                        // icon_battery_100.
                        if (percent<0||percent>100){// invalid value
                            strBattery = getString(R.string.value_empty);
                            tvBattery.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_100, 0, 0, 0);
                        }else{
                            strBattery = percent + "%";
                            if (percent < 20)
                                tvBattery.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_20, 0, 0, 0);
                            else if (percent < 75)
                                tvBattery.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_50, 0, 0, 0);
                            else
                                tvBattery.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_100, 0, 0, 0);
                        }
                        tvBattery.setText(strBattery);
                    }
                    break;
                case 5:
                    String remainSize = (String) msg.obj;
                    // A null or empty size string falls back to the empty placeholder, so the
                    // storage label is never left blank.
                    if (TextUtils.isEmpty(remainSize)){
                        remainSize = getString(R.string.value_empty);
                    }
                    tvSdCard.setText(remainSize);
                    break;

                case 6:// camera:low power(form MsgId)
                case 7:// form CameraManager
                    // obj must be a boxed Integer here; the cast unboxes it. The value is appended
                    // to the low-power text, so 15 shows the tip followed by 15%.
                    int percent = (int) msg.obj;
                    tipWithCenterButton(getString(R.string.tip_low_power)+percent+"%");
                    break;
                case 8:// camera:low storage(form MsgId)
                case 9:// form CameraManager
                    // For low storage, obj is already text and is appended after the tip string
                    // unchanged.
                    String lowStroageTip = (String) msg.obj;
                    tipWithCenterButton(getString(R.string.tip_low_storage)+lowStroageTip);
                    break;
            }
        }
    };

    /**
     * Binds the views, then starts the camera link. The handler is added to CameraManager before
     * askToConnectCamera and the default-mode request, so it is already listening when those
     * requests are made.
     */
    @Override
    public void initViews() {

        previewPlayer = new PreviewPlayer((PanoPlayerSurfaceView) findViewById(R.id.player_view));
        // The player listener drives the mask overlay. Loading writes the preparing text into it,
        // and the mask is hidden only once the stream loads or fails.
        previewPlayer.setListener(new IPanoPlayerListener() {
            @Override
            public void PanoPlayOnLoading() {
                tvConnectState.setText(R.string.preview_preparing);
            }

            @Override
            public void PanoPlayOnLoaded() {
                // hide mask_layout
                maskLayout.setVisibility(View.GONE);
            }

            @Override
            public void PanoPlayOnEnter(PanoramaData hotSpot) {

            }

            @Override
            public void PanoPlayOnLeave(PanoramaData panoramaData) {

            }

            @Override
            public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorCode) {
                // An error hides the mask too, so a failed stream does not leave the overlay up.
                maskLayout.setVisibility(View.GONE);
            }
        });
        tvSdCard = (TextView) findViewById(R.id.tv_storage);
        tvBattery = (TextView) findViewById(R.id.tv_battery);

        btnCapture = (ImageView) findViewById(R.id.btn_capture);
        btnCapture.setOnClickListener(this);

        maskLayout = (ViewGroup) findViewById(R.id.mask_layout);
        maskLayout.setOnClickListener(this);

        tvConnectCamera = (TextView) findViewById(R.id.btn_connect_camera);
        tvConnectCamera.setOnClickListener(this);

        btnCaptureSetting = (ImageView) findViewById(R.id.btn_capture_setting);
        btnCaptureSetting.setOnClickListener(this);

        tvConnectState = (TextView) findViewById(R.id.tv_connection_info);

        captureController = (ViewGroup) findViewById(R.id.capture_controller);

        cbToggleDelay = (CheckBox) findViewById(R.id.cb_toggle_delay);

        btnChangeMode = (ImageView) findViewById(R.id.btn_change_mode);
        btnChangeMode.setOnClickListener(this);

        tvCaptureInfo = (Chronometer) findViewById(R.id.tv_capture_info);
        viewCountDown = (TextView) findViewById(R.id.view_count_down);

        // The rotation animation is given a linear interpolator so that it turns at a constant
        // speed. updateCameraMode clears any animation from btnCapture.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        // The Wi-Fi listener takes this activity as its context, and its receiver stays registered
        // until onDestroy.
        this.cameraWifiListener = new CameraWifiListener(this);
        this.cameraWifiListener.registerReceiver();

        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);
        CameraManager.getInstance().askToConnectCamera();

        // Asks CameraManager for DEFAULT_CAMERA_MODE at startup, the same mode
        // onCameraDisConnected returns to.
        CameraManager.getInstance().updateCameraMode(CameraManager.DEFAULT_CAMERA_MODE);
    }

    /**
     * Undoes initViews. The handler is removed from CameraManager before the disconnect is issued,
     * so it is off the listener list by then. The Wi-Fi receiver is unregistered and the player
     * released afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
        CameraManager.getInstance().disconnectCamera();
        this.cameraWifiListener.unregisterReceiver();
        previewPlayer.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview follows the activity's foreground state: paused in onPause and resumed here.
        previewPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        previewPlayer.pause();
    }

    /**
     * Builds a new standby dialog only when none is showing, so repeated shutter taps or STANDBY
     * mode messages do not stack dialogs. Its button asks the SDK to leave standby and closes the
     * dialog whether the request succeeds or fails. The mode itself is left for later
     * CameraManager messages to change.
     */
    private void tipStandBy() {
        if (standByTipDialog==null||!standByTipDialog.isShowing()){
            standByTipDialog = new DTTipDialog(this);
            standByTipDialog.setTitle(R.string.camera_is_dormant);
            standByTipDialog.setCenterButtonText(R.string.restore);
            standByTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View v, DTDialog dialog) {
                    F4PlusSdk.getInstance().exitStandBy(new CommandRequestListener<ResultBase>() {
                        @Override
                        public void onSuccess(ResultBase response) {
                            super.onSuccess(response);
                            dismissStandByTip();
                        }

                        @Override
                        public void onFailure(RvalCode rvalCode) {
                            super.onFailure(rvalCode);
                            dismissStandByTip();
                        }
                    });
                }
            });
            standByTipDialog.show();
        }
    }
    /**
     * Does nothing if no dialog was ever made or the dialog is already closed, so it can be called
     * at any time.
     */
    private void dismissStandByTip() {
        if (standByTipDialog != null && standByTipDialog.isShowing())
        standByTipDialog.dismiss();
    }

    @Override
    protected boolean configIsShowStatusBar() {
        return false;
    }

    /**
     * Paired with onMoreViewClicked, which opens ActivitySetting, and with
     * toggleControllerVisibility, which hides the more view while shooting.
     */
    @Override
    protected boolean configIsShowMoreView() {
        return true;
    }

    /**
     * Opens ActivitySetting after the base class has handled the tap.
     */
    @Override
    protected void onMoreViewClicked() {
        super.onMoreViewClicked();
        Intent intent = new Intent(this, ActivitySetting.class);
        startActivity(intent);
    }

    /**
     * true shows the more view, the mode button and the settings button over the opaque controller
     * colour. false hides them with INVISIBLE, which keeps their layout space, and switches to the
     * transparent colour. Every shooting, countdown and preparing mode passes false.
     */
    private void toggleControllerVisibility(boolean visibility) {
        toggleMoreView(visibility);
        btnChangeMode.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        btnCaptureSetting.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        if (visibility)
            captureController.setBackgroundResource(R.color.capture_controller);
        else
            captureController.setBackgroundResource(R.color.capture_controller_transparent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_capture:
                // The shutter's meaning comes from CameraManager's current mode. It starts a
                // capture or a recording, stops a recording, cancels a countdown, or opens the
                // standby tip. Modes without a case, such as CAPTURING and RECORD_PREPARING, match
                // no branch, so the tap does nothing.
                switch (CameraManager.getInstance().getCameraMode()) {
                    case CAPTURE:// start to capture
                        capture();
                        break;
                    case RECORD:// start to record
                        startRecord();
                        break;
                    case STANDBY:
                        tipStandBy();
                        break;
                    case RECORDING:// stop recording
                        stopRecord();
                        break;
                    case DELAY_CAPTURE_COUNTING:// stop delay capturing
                        stopDelayCaptureCount();
                        break;
                    case DELAY_RECORD_COUNTING://stop delay recording
                        stopDelayRecordCount();
                        break;
                }
                break;
            case R.id.btn_change_mode:
                // Any mode other than CAPTURE requests CAPTURE, and CAPTURE requests RECORD, so
                // the button toggles between the two. The icons change only when the mode comes
                // back through the handler.
                if (CameraManager.getInstance().isMode(CameraManager.CameraMode.CAPTURE)) {
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                } else {
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                }
                break;
            case R.id.btn_capture_setting:
                // The pressed icon stays on until the dialog is dismissed, when onDismiss restores
                // the normal icon.
                btnCaptureSetting.setImageResource(R.mipmap.ic_setting_pressed);
                // A dialog that is still showing is closed and dropped first, so only one settings
                // dialog exists and the field refers to the one on screen.
                if (dtCaptureSettingDialog != null && dtCaptureSettingDialog.isShowing()) {
                    dtCaptureSettingDialog.dismiss();
                    dtCaptureSettingDialog = null;
                }
                dtCaptureSettingDialog = new DTCaptureSettingDialog(this);
                // Touching outside the dialog closes it, which also restores the button icon
                // through onDismiss.
                dtCaptureSettingDialog.setCanceledOnTouchOutside(true);
                dtCaptureSettingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        btnCaptureSetting.setImageResource(R.mipmap.ic_setting);
                    }
                });
                // The dialog is shown before its selection listener and items are set.
                // setVerticalItems at the end of this case fills it with photo or record options.
                dtCaptureSettingDialog.show();
                dtCaptureSettingDialog.setOnItemSelectChangedListener(new HorizontalModeSelector.OnItemSelectChangedListener() {
                    @Override
                    public boolean onSelectChanged(int position, DTCaptureSettingDialog.DialogDataModel.HorizontalData value) {
                        // Each change shows progress and sends one SDK command. Every branch,
                        // including the final else, dismisses progress on both success and
                        // failure.
                        showProgress();
                        // Options are matched by their string-resource key. The position is used
                        // directly as the enum ordinal, so the dialog's list order must match the
                        // enum's declaration order: position 2 selects values()[2].
                        if (R.string.setting_delay == value.getHorizontalKey()) {
                            final EnumDelayTime enumDelayTime = EnumDelayTime.values()[position];
                            // The delay applies to capture or to recording depending on the
                            // current mode, and CameraSettingState stores a separate value for
                            // each.
                            if (CameraManager.getInstance().isMode(CameraManager.CameraMode.CAPTURE)) {
                                F4PlusSdk.getInstance().setDelayCaptureTime(enumDelayTime, new CommandRequestListener<ResultBase>() {
                                    @Override
                                    public void onSuccess(ResultBase response) {
                                        super.onSuccess(response);
                                        // Local state is written only after the camera accepts the
                                        // command, which keeps CameraSettingState in step with the
                                        // camera.
                                        CameraSettingState.getInstance().setDelayCaptureTime(enumDelayTime);
                                        dismissProgress();
                                    }

                                    @Override
                                    public void onFailure(RvalCode rvalCode) {
                                        super.onFailure(rvalCode);
                                        tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);

                                        // On rejection the selector moves back to the stored
                                        // value's ordinal, so the dialog again shows the setting
                                        // still in effect.
                                        int actualIndex = CameraSettingState.getInstance().getDelayCaptureTime().ordinal();
                                        dtCaptureSettingDialog.selectHorizontalIndex(actualIndex);
                                        dismissProgress();
                                    }
                                });
                            } else {
                                F4PlusSdk.getInstance().setDelayRecordTime(enumDelayTime, new CommandRequestListener<ResultBase>() {
                                    @Override
                                    public void onSuccess(ResultBase response) {
                                        super.onSuccess(response);
                                        CameraSettingState.getInstance().setDelayRecordTime(enumDelayTime);
                                        dismissProgress();
                                    }

                                    @Override
                                    public void onFailure(RvalCode rvalCode) {
                                        super.onFailure(rvalCode);
                                        tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                                        int actualIndex = CameraSettingState.getInstance().getDelayRecordTime().ordinal();
                                        dtCaptureSettingDialog.selectHorizontalIndex(actualIndex);
                                        dismissProgress();
                                    }
                                });
                            }
                        } else if (R.string.setting_wb == value.getHorizontalKey()) {
                            // White balance, EV, ISO and shutter follow the same pattern as delay:
                            // send the command, store the value on success, move the selector back
                            // on failure.
                            final EnumAwb enumAwb = EnumAwb.values()[position];
                            F4PlusSdk.getInstance().setAwb(enumAwb, new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onSuccess(ResultBase response) {
                                    super.onSuccess(response);
                                    CameraSettingState.getInstance().setWb(enumAwb);
                                    dismissProgress();
                                }

                                @Override
                                public void onFailure(RvalCode rvalCode) {
                                    super.onFailure(rvalCode);
                                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                                    int actualIndex = CameraSettingState.getInstance().getWb().ordinal();
                                    dtCaptureSettingDialog.selectHorizontalIndex(actualIndex);
                                    dismissProgress();
                                }
                            });
                        } else if (R.string.setting_ev == value.getHorizontalKey()) {
                            final EnumEv enumEv = EnumEv.values()[position];
                            F4PlusSdk.getInstance().setEValue(enumEv, new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onSuccess(ResultBase response) {
                                    super.onSuccess(response);
                                    CameraSettingState.getInstance().setEv(enumEv);
                                    dismissProgress();
                                }

                                @Override
                                public void onFailure(RvalCode rvalCode) {
                                    super.onFailure(rvalCode);
                                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                                    int actualIndex = CameraSettingState.getInstance().getEv().ordinal();
                                    dtCaptureSettingDialog.selectHorizontalIndex(actualIndex);
                                    dismissProgress();
                                }
                            });
                        } else if (R.string.setting_iso == value.getHorizontalKey()) {
                            final EnumIso enumIso = EnumIso.values()[position];
                            F4PlusSdk.getInstance().setIso(enumIso, new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onSuccess(ResultBase response) {
                                    super.onSuccess(response);
                                    CameraSettingState.getInstance().setIso(enumIso);
                                    dismissProgress();
                                }

                                @Override
                                public void onFailure(RvalCode rvalCode) {
                                    super.onFailure(rvalCode);
                                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                                    int actualIndex = CameraSettingState.getInstance().getIso().ordinal();
                                    dtCaptureSettingDialog.selectHorizontalIndex(actualIndex);
                                    dismissProgress();
                                }
                            });
                        } else if (R.string.setting_shutter == value.getHorizontalKey()) {
                            final EnumShutter enumShutter = EnumShutter.values()[position];
                            F4PlusSdk.getInstance().setExposureLong(enumShutter, new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onSuccess(ResultBase response) {
                                    super.onSuccess(response);
                                    CameraSettingState.getInstance().setShutter(enumShutter);
                                    dismissProgress();
                                }

                                @Override
                                public void onFailure(RvalCode rvalCode) {
                                    super.onFailure(rvalCode);
                                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                                    int actualIndex = CameraSettingState.getInstance().getShutter().ordinal();
                                    dtCaptureSettingDialog.selectHorizontalIndex(actualIndex);
                                    dismissProgress();
                                }
                            });
                        } else if (R.string.setting_record_resolution == value.getHorizontalKey()) {
                            // refresh stream - stop ----
                            F4PlusSdk.getInstance().stopVf(null);
                            // refresh stream - send command
                            final EnumVideoResolution enumVideoResolution = EnumVideoResolution.values()[position];
                            // The preview stream is stopped before the resolution command and
                            // restarted with resetVf right after it. The three calls are issued
                            // back to back from here, and the player replays only in resetVf's
                            // onFinish.
                            F4PlusSdk.getInstance().setRecordResolution(enumVideoResolution, new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onSuccess(ResultBase response) {
                                    super.onSuccess(response);

                                    CameraSettingState.getInstance().setRecordResolution(enumVideoResolution);
                                    dismissProgress();
                                }

                                @Override
                                public void onFailure(RvalCode rvalCode) {
                                    super.onFailure(rvalCode);
                                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                                    int actualIndex = CameraSettingState.getInstance().getRecordResolution().ordinal();
                                    dtCaptureSettingDialog.selectHorizontalIndex(actualIndex);
                                    dismissProgress();
                                }
                            });
                            // refresh stream - start ----
                            F4PlusSdk.getInstance().resetVf(new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    previewPlayer.replay();
                                }
                            });
                        } else {
                            // or nothing
                            dismissProgress();
                        }
                        // Returns true for handled and unhandled keys alike. A rejected command is
                        // undone later, asynchronously, through selectHorizontalIndex rather than
                        // through this return value.
                        return true;
                    }
                });
                // Which option set fills the dialog depends on the mode at the moment of the tap:
                // CAPTURE gets the photo options, and every other mode gets the record options.
                DTCaptureSettingDialog.DialogDataModel dialogDataModel;
                if (CameraManager.getInstance().isMode(CameraManager.CameraMode.CAPTURE)) {
                    dialogDataModel = dtCaptureSettingDialog.generatePhotographSettingOptions();
                } else {
                    dialogDataModel = dtCaptureSettingDialog.generateRecordSettingOptions();
                }
                dtCaptureSettingDialog.setVerticalItems(dialogDataModel);
                break;
            case R.id.btn_connect_camera:
                // check if is camera wifi,
                // go to WifiListActivity if is not,
                // or connect to camera directly
                String ssid = NetworkUtils.getSSID(this);
                // A non-camera SSID opens ActivityWifiList with request code 1000;
                // onActivityResult reconnects when that screen returns RESULT_OK. On a camera SSID
                // the connection is requested directly.
                boolean isCameraDevice = CameraManager.checkCameraConnectedBySsid(ssid);
                if (!isCameraDevice) {
                    Intent intent = new Intent(this, ActivityWifiList.class);
                    // The Wi-Fi list screen receives the camera string as its title through
                    // EXTRA_TITLE.
                    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.camera));
                    this.startActivityForResult(intent, 1000);
                } else {
                    // 当前Wifi是相机，
                    CameraManager.getInstance().askToConnectCamera();
                }
                break;
        }
    }

    /**
     * A non-zero delay setting starts a countdown on the camera instead of a shot. The mode
     * becomes DELAY_CAPTURE_COUNTING and the countdown text is blanked. Once the camera accepts,
     * the text shows the full delay: a delay whose value is 5 shows 5. Later ticks arrive as
     * NOTIFY_DELAY_CAPTURE_TIMECOUNT, and a failed start returns the mode to CAPTURE.
     */
    private void capture() {
        final int delayCaptureTime = CameraSettingState.getInstance().getDelayCaptureTime().value;
        showProgress();
        if (delayCaptureTime != 0) {
            CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.DELAY_CAPTURE_COUNTING);
            viewCountDown.setText("");
            F4PlusSdk.getInstance().startDelayCapture(new CommandRequestListener<ResultBase>() {
                @Override
                public void onSuccess(ResultBase response) {
                    super.onSuccess(response);
                    viewCountDown.setText(String.valueOf(delayCaptureTime));
                }

                @Override
                public void onFailure(RvalCode rvalCode) {
                    super.onFailure(rvalCode);
                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Progress is dismissed in onFinish rather than in the success or failure
                    // callbacks.
                    dismissProgress();
                }
            });
        } else {
            // With zero delay the mode goes to CAPTURING for the duration of the shot. Both
            // success and failure request CAPTURE again, so the shutter is usable afterwards.
            CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURING);
            F4PlusSdk.getInstance().capture(new CommandRequestListener<ResultWithCaptureParam>() {
                @Override
                public void onSuccess(ResultWithCaptureParam response) {
                    super.onSuccess(response);
                    tipWithIcon(true, R.string.has_been_saved, 0);
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                }

                @Override
                public void onFailure(RvalCode rvalCode) {
                    super.onFailure(rvalCode);
                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgress();
                    // The preview is restarted whenever an immediate shot's command finishes.
                    previewPlayer.replay();
                }
            });
        }
    }

    /**
     * Works like capture but for video. A non-zero delay starts a camera countdown in
     * DELAY_RECORD_COUNTING. Otherwise the mode stays RECORD_PREPARING until the start result
     * arrives: success moves to RECORDING and failure returns to RECORD.
     */
    private void startRecord() {
        final int delayRecordTime = CameraSettingState.getInstance().getDelayRecordTime().value;
        showProgress();
        if (delayRecordTime != 0) {
            CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.DELAY_RECORD_COUNTING);
            viewCountDown.setText("");
            F4PlusSdk.getInstance().startDelayRecord(new CommandRequestListener<ResultBase>() {
                @Override
                public void onSuccess(ResultBase response) {
                    super.onSuccess(response);
                    viewCountDown.setText(String.valueOf(delayRecordTime));
                }

                @Override
                public void onFailure(RvalCode rvalCode) {
                    super.onFailure(rvalCode);
                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgress();
                }
            });
        } else {
            CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD_PREPARING);
            F4PlusSdk.getInstance().startRecord(new CommandRequestListener<ResultWithParam>() {
                @Override
                public void onSuccess(ResultWithParam response) {
                    super.onSuccess(response);
                    // The parameter 0 reaches updateCameraMode as elapsed seconds, so the clock is
                    // drawn at zero; NOTIFY_RECORD_TIMECOUNT messages then advance it.
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING, 0);
                }

                @Override
                public void onFailure(RvalCode rvalCode) {
                    super.onFailure(rvalCode);
                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Refuses to stop before 5 seconds, as read back from the on-screen clock by getDuration. A
     * clock that parses to 4 seconds only shows the short-time tip; 5 or more sends stopRecord.
     * Clock text that cannot be parsed counts as 0 and is also refused.
     */
    private void stopRecord() {
        int duration = getDuration();
        if (duration < 5) {
            // A recording that is too short only shows the tip; the mode stays RECORDING.
            tipWithIcon(false,R.string.tip_short_time,0);
        } else {
            showProgress();
            F4PlusSdk.getInstance().stopRecord(new CommandRequestListener<ResultBase>() {
                @Override
                public void onSuccess(ResultBase response) {
                    super.onSuccess(response);
                    tipWithIcon(true, R.string.has_been_saved, 0);
                    // Success returns to RECORD. Failure leaves the mode unchanged, so the shutter
                    // still means stop.
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                }

                @Override
                public void onFailure(RvalCode rvalCode) {
                    super.onFailure(rvalCode);
                    tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgress();
                    // The preview restarts once the stop command finishes.
                    previewPlayer.replay();
                }
            });
        }
    }

    /**
     * Cancels a pending delayed shot. The mode returns to CAPTURE only after the camera confirms;
     * on failure the countdown mode stays.
     */
    private void stopDelayCaptureCount() {
        showProgress();
        F4PlusSdk.getInstance().stopDelayCapture(new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase response) {
                super.onSuccess(response);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
            }

            @Override
            public void onFailure(RvalCode rvalCode) {
                super.onFailure(rvalCode);
                tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * The recording counterpart of stopDelayCaptureCount: the mode goes back to RECORD only after
     * the camera confirms the cancel.
     */
    private void stopDelayRecordCount() {
        showProgress();
        F4PlusSdk.getInstance().stopDelayRecord(new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase response) {
                super.onSuccess(response);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
            }

            @Override
            public void onFailure(RvalCode rvalCode) {
                super.onFailure(rvalCode);
                tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }




    /**
     * Redraws the controls for a mode reported by CameraManager. It is called only from the
     * handler's what-2 branch; elsewhere the activity asks CameraManager for a mode. modeParam
     * holds seconds: elapsed time for RECORDING and the remaining count for the delay modes. The
     * other cases do not read it.
     */
    private void updateCameraMode(CameraManager.CameraMode mode,int modeParam) {
        Timber.tag("updateCameraMode").i("updateCameraMode ------ "+mode+" - "+modeParam);
        // Every mode-specific view is hidden first, and each case turns back on only what it
        // needs.
        tvCaptureInfo.setVisibility(View.GONE);
        viewCountDown.setVisibility(View.GONE);
        cbToggleDelay.setVisibility(View.INVISIBLE);
        // clear rotate Animation
        if (!CameraManager.getInstance().isMode(CameraManager.CameraMode.RECORD_PREPARING)
                || !CameraManager.getInstance().isMode(CameraManager.CameraMode.CAPTURING)) {
            btnCapture.clearAnimation();
        }

        if (!CameraManager.getInstance().isMode(CameraManager.CameraMode.RECORDING)) {
        }
        switch (mode) {
            case CAPTURE:
                toggleControllerVisibility(true);
                btnChangeMode.setImageResource(R.mipmap.ic_mode_record);
                btnCapture.setImageResource(R.mipmap.ic_photograph);
                break;
            case RECORD:
                toggleControllerVisibility(true);
                btnChangeMode.setImageResource(R.mipmap.ic_mode_photograph);
                btnCapture.setImageResource(R.mipmap.ic_record);
                break;
            case RECORDING:
                toggleControllerVisibility(false);
                tvCaptureInfo.setVisibility(View.VISIBLE);
                updateChronometerTime(modeParam*1000);
                btnCapture.setImageResource(R.mipmap.ic_recording);
                break;
            case DELAY_CAPTURE_COUNTING:
                toggleControllerVisibility(false);
                viewCountDown.setVisibility(View.VISIBLE);
                // modeParam is the remaining count from a countdown tick. capture() and
                // startRecord() instead write the full delay as soon as the camera accepts.
                viewCountDown.setText(String.valueOf(modeParam));
                btnCapture.setImageResource(R.mipmap.ic_countdown_recording);
                break;
            case DELAY_RECORD_COUNTING:
                toggleControllerVisibility(false);
                viewCountDown.setVisibility(View.VISIBLE);
                viewCountDown.setText(String.valueOf(modeParam));
                btnCapture.setImageResource(R.mipmap.ic_countdown_recording);
                break;
            case STANDBY:
                // STANDBY only opens the tip dialog; controller visibility is left as the previous
                // mode set it.
                tipStandBy();
                break;
            case CAPTURING:
                // While a photo is processing, the controls are locked and the clock view shows a
                // processing text instead of a time.
                toggleControllerVisibility(false);
                btnCapture.setImageResource(R.mipmap.ic_preparing);
                tvCaptureInfo.setVisibility(View.VISIBLE);
                tvCaptureInfo.setText(R.string.picture_processing);
                break;
            case RECORD_PREPARING:
                toggleControllerVisibility(false);
                btnCapture.setImageResource(R.mipmap.ic_preparing);
                tvCaptureInfo.setVisibility(View.VISIBLE);
                tvCaptureInfo.setText(R.string.record_preparing);
                viewCountDown.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts the preview only; the mask is hidden later by the player listener once the stream
     * loads.
     */
    private void onCameraConnected() {
        previewPlayer.play();
    }

    /**
     * Returns the screen to its unconnected state. An RvalCode reason produces a long toast. A
     * MsgId reason produces a dialog, but only when this activity is on top and the message maps
     * to non-empty text. Any other reason, or null, only resets the UI.
     */
    private void onCameraDisConnected(Object reason) {
        // hide tipdialog
        dismissStandByTip();
        if (reason != null && reason instanceof RvalCode) {
            RvalCode rvalCode = (RvalCode) reason;
            ToastUtil.showToastLong(this, CameraManager.getErrorString(rvalCode));
        }else if (reason != null && reason instanceof MsgId) {
            MsgId msgId = (MsgId) reason;
            String tip = CameraManager.getErrorStringWithMsgId(msgId);
            if (ActivityManager.getInstance().isTopActivity(this)&&!TextUtils.isEmpty(tip)){
                DTTipDialog dtTipDialog = new DTTipDialog(this);
                dtTipDialog.setTitle(tip);
                dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                    @Override
                    public void onClick(View v, DTDialog dialog) {
                        dialog.dismiss();
                        // The dialog button closes it and hands off to ActivityConnect to drop the
                        // link and show the connect screen.
                        ActivityConnect.disconnectCameraAndShowConnect(ActivityCapture.this);
                    }
                });
                dtTipDialog.show();
            }
        }
        // The readouts and the mode are reset so stale battery, storage and shooting state are not
        // shown after a reconnect. The mask and the connect button go back on screen.
        tvBattery.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_100, 0, 0, 0);
        tvConnectState.setText(R.string.please_connect_f4plus);
        tvConnectCamera.setVisibility(View.VISIBLE);
        // show mask_layout;
        maskLayout.setVisibility(View.VISIBLE);
        // update camera mode to default
        CameraManager.getInstance().updateCameraMode(CameraManager.DEFAULT_CAMERA_MODE);
        tvBattery.setText(R.string.value_empty);
        tvSdCard.setText(R.string.value_empty);
        // 关闭已打开的拍摄设置对话框
        if (dtCaptureSettingDialog != null && dtCaptureSettingDialog.isShowing()) {
            // An open settings dialog is closed and the field cleared, the same null state the
            // settings button handles on its next tap.
            dtCaptureSettingDialog.dismiss();
            dtCaptureSettingDialog = null;
        }
        // stop preview player
        previewPlayer.release();
    }

    /**
     * Shows the connecting text and hides the connect button; the button is made visible again
     * only in onCameraDisConnected.
     */
    private void onCameraConnecting() {
        tvConnectState.setText(R.string.connecting);
        tvConnectCamera.setVisibility(View.INVISIBLE);
    }

    /**
     * Only request 1000 from the Wi-Fi list is handled, and only RESULT_OK triggers a connect. Any
     * other result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    // ask connect Camera
                    CameraManager.getInstance().askToConnectCamera();
                }
                break;
        }
    }

    /**
     * Handles camera events. msg.obj holds the MsgId. arg1 is either a result code compared with
     * RET_SUCCESS, or a number of seconds for countdown and recording-time notifications. Mode
     * changes are requested through CameraManager, not by calling updateCameraMode directly.
     */
    private void handlerCameraDefaultMessage(Message message) {
        MsgId msgId = (MsgId) message.obj;
        int rval = message.arg1;
        switch (msgId) {
            case NOTIFY_DELAY_CAPTURE_TIMECOUNT:
                // Each countdown tick carries the remaining seconds in rval, which ends up in the
                // countdown text.
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.DELAY_CAPTURE_COUNTING,rval);
                break;
            case NOTIFY_START_CAPTURE:
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURING);
                break;
            case CAMERA_CAPTURE:
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
                // Any rval other than RET_SUCCESS's code is mapped to an error string and shown
                // together with that code. Either way the mode returns to CAPTURE and the preview
                // restarts.
                if (rval == RvalCode.RET_SUCCESS.rvalCode) {
                    tipWithIcon(true, R.string.has_been_saved, 0);
                } else {
                    tipWithIcon(false, CameraManager.getErrorString(rval), rval);
                }
                // refresh Preview ----
                previewPlayer.replay();
                break;
            case NOTIFY_DELAY_RECORD_TIMECOUNT:
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.DELAY_RECORD_COUNTING,rval);
                break;
            case NOTIFY_START_RECORD:
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD_PREPARING);
                break;
            case CAMERA_START_RECORD:
                // A failed start falls back to RECORD and shows the error. Success starts the
                // clock at zero seconds.
                if (rval == RvalCode.RET_SUCCESS.rvalCode) {
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING, 0);
                } else {
                    CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                    tipWithIcon(false, CameraManager.getErrorString(rval), rval);
                }
                break;
            // Both stop notifications report the file as saved and return to RECORD; only
            // CAMERA_STOP_RECORD also restarts the preview.
            case NOTIFY_STOP_RECORD:
                tipWithIcon(true, R.string.has_been_saved, 0);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                break;
            case CAMERA_STOP_RECORD:
                tipWithIcon(true, R.string.has_been_saved, 0);
                // refresh Preview ----
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                previewPlayer.replay();
                break;
            case NOTIFY_RECORD_ABORT_FINISHED:
                // An aborted recording is reported with a failure tip, and the mode returns to
                // RECORD.
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_RECORD_ABORT_FINISHED),0);
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORD);
                break;
            case NOTIFY_RECORD_TIMECOUNT:
                // Each tick requests RECORDING again with the elapsed seconds, which redraws the
                // clock.
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING,rval);
                break;
            case NOTIFY_SD_REMOVE:
                // SD-card notifications only show a tip with their mapped text; the mode is not
                // changed.
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_REMOVE),0);
                break;
            case NOTIFY_SD_FULL:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_FULL),0);
                break;
            case NOTIFY_SD_LOW_SPEED:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_LOW_SPEED),0);
                break;
            case NOTIFY_SD_ERROR:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_ERROR),0);
                break;
            // Power events only swap the battery icon; the percentage text waits for the next
            // what-4 message.
            case NOTIFY_DC_IN:
                tvBattery.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_charge, 0, 0, 0);
                break;
            case NOTIFY_DC_OUT:
                tvBattery.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_100, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Takes milliseconds and narrows them to int for the formatter. Values above
     * Integer.MAX_VALUE, about 24.8 days in milliseconds, wrap when narrowed.
     */
    private void updateChronometerTime(long timeMills) {
        tvCaptureInfo.setText(formatDuration((int) timeMills));
    }

    /**
     * Public static wrapper over Utils.formatDuration, fed with milliseconds by
     * updateChronometerTime.
     */
    public static String formatDuration(int duration){
        return Utils.formatDuration(duration);
    }

    /**
     * Reads elapsed seconds back from the clock's text as hours, minutes and seconds separated by
     * colons: 1:02:03 gives 3600 + 120 + 3 = 3723. Text with fewer than three parts, or with
     * non-numeric parts, throws inside the try, and the method returns 0.
     */
    public int getDuration(){
        int ret = 0;
        try {
            String[] arr = tvCaptureInfo.getText().toString().split(":");
            int h = Integer.valueOf(arr[0]);
            int m = Integer.valueOf(arr[1]);
            int s = Integer.valueOf(arr[2]);
            ret = h*60*60+m*60+s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
