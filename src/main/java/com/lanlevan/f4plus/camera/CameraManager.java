/*
 * Keeps one process-wide link to the camera through the SDK singleton, tracking its connection
 * state and its current mode, and reports every change to registered Android Handlers as Messages
 * whose what codes come from CameraNotify. A connection starts only when the phone's Wi-Fi SSID
 * has a known camera prefix. On success the camera's time is synced, all settings are pulled into
 * CameraSettingState, device info is fetched, a notification listener is registered and the
 * heartbeat starts. Capture and record requests first check SD card state and storage read from
 * CameraHeartBeat. They then either tell clients to start at once or run a one-second
 * CountDownTimer whose ticks precede the start message. Disconnecting tears down the SDK, the
 * delay timer, the heartbeat and the listener, and static helpers turn RvalCode and MsgId values
 * into user-facing tip strings.
 */
package com.lanlevan.f4plus.camera;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.api.NotificationListener;
import com.lanlevan.f4_plus_sdk.api.OnInitListener;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.enitity.ResultCameraInformation;
import com.lanlevan.f4_plus_sdk.enitity.ResultHeartBeat;
import com.lanlevan.f4_plus_sdk.enitity.ResultQueryAllSetting;
import com.lanlevan.f4_plus_sdk.type.Enum3ASwitch;
import com.lanlevan.f4_plus_sdk.type.EnumAutoSleepTime;
import com.lanlevan.f4_plus_sdk.type.EnumAwb;
import com.lanlevan.f4_plus_sdk.type.EnumCameraSdcardState;
import com.lanlevan.f4_plus_sdk.type.EnumCameraState;
import com.lanlevan.f4_plus_sdk.type.EnumEv;
import com.lanlevan.f4_plus_sdk.type.EnumExposureMode;
import com.lanlevan.f4_plus_sdk.type.EnumFan;
import com.lanlevan.f4_plus_sdk.type.EnumFreq;
import com.lanlevan.f4_plus_sdk.type.EnumHdr;
import com.lanlevan.f4_plus_sdk.type.EnumIntervalCapture;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.EnumMetering;
import com.lanlevan.f4_plus_sdk.type.EnumQuality;
import com.lanlevan.f4_plus_sdk.type.EnumSharpness;
import com.lanlevan.f4_plus_sdk.type.EnumShutter;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4_plus_sdk.type.EnumVideoResolution;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding all mutable camera-link state; the private constructor means getInstance is
 * the only way to obtain it.
 */
public final class CameraManager {
    private static final String TAG = "CameraManager";
    /**
     * Created lazily by the first getInstance call, which also happens when the static
     * getCameraModeByEnum runs.
     */
    private static CameraManager instance;
    /**
     * A network counts as the camera's when its SSID starts with any of these prefixes
     * (case-sensitive startsWith): "F4P_1234" matches the fourth, while "MyF4Plus_1" matches none
     * because the prefix must be at position 0.
     */
    public static final String[] prefixSsid = new String[]{"F4Plus_", "F4Plus-", "Detu-F4-", "F4P_"};
    /**
     * Mode the manager starts in before any camera state has been read.
     */
    public static final CameraMode DEFAULT_CAMERA_MODE = CameraManager.CameraMode.CAPTURE;


    /**
     * countDownTimer is shared by delayed capture and delayed record, so starting or cancelling
     * one also cancels the other; intervalCountDownTimer is separate and is stopped only through
     * stopIntervalCountDown, which disconnection does not call.
     */
    private CountDownTimer countDownTimer, intervalCountDownTimer;
    /**
     * Weak references keep registration from holding Handlers alive; cleared references remain in
     * the list and notifyClient simply skips them.
     */
    private final List<WeakReference<Handler>> registeredHandlers = new ArrayList<>();
    /**
     * Starts DISCONNECTED; every updateState method returns early when already in its target
     * state, so clients get one message per real transition.
     */
    private CameraConnectState connectState = CameraManager.CameraConnectState.DISCONNECTED;
    /**
     * Registered in updateStateConnected and updateStateReConnected and unregistered in
     * updateStateDisconnected, so camera push notices only arrive while connected.
     */
    private NotificationListener notificationListener = new NotificationListener() {
        @Override
        public void onReceive(MsgId msgId, int arg0) {
            // Used as-is only by the default branch, which forwards the MsgId in obj and the raw
            // argument in arg1 under CM_CAMERA_DEFAULT.
            Message msg = new Message();

            switch (msgId) {
                case NOTIFY_ENTER_STANDBY:
                    updateCameraMode(CameraMode.STANDBY);
                    break;

                case NOTIFY_EXIT_STANDBY:
                    // Leaving standby puts the mode to RECORD (not CAPTURE), and clients are then
                    // told to reset the viewfinder.
                    updateCameraMode(CameraMode.RECORD);
                    msg = new Message();
                    msg.what = CameraNotify.CM_CAMERA_RESET_VF;
                    notifyClient(msg);

                    break;
                case NOTIFY_ENTER_USB_MSC:
                    // The MsgId travels as obj of CM_CAMERA_CONNECT_STATE_CHANGED, where
                    // getErrorStringWithMsgId can turn it into the USB-mode tip.
                    updateStateDisconnected(msgId);

                    break;

                default:
                    msg.what = CameraNotify.CM_CAMERA_DEFAULT;
                    msg.obj = msgId;
                    msg.arg1 = arg0;
                    notifyClient(msg);

                    break;
            }
        }
    };

    /**
     * These four fields hold seconds read from CameraSettingState when capture, record or
     * startIntervalCount runs; the timers post-decrement them on each tick, so during a countdown
     * they hold the remaining seconds.
     */
    private int delayCaptureTime = 0;
    private int intervalCaptureTime = 0;
    private int delayTime = 0;
    private int timelapse = 0;


    private CameraManager() {
    }

    private CameraMode cameraMode = DEFAULT_CAMERA_MODE;
    /**
     * Started on each successful connect and stopped on disconnect; capture and record read its
     * static SD card state and storage values.
     */
    private CameraHeartBeat cameraHeartBeat = new CameraHeartBeat();

    public CameraHeartBeat getCameraHeartBeat() {
        return cameraHeartBeat;
    }

    /**
     * Returns the same instance on every call after the first; there is no locking around the null
     * check.
     */
    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }

        return instance;
    }

    /**
     * 判断wifi名是否正确 来连接相机
     */
    public void askToConnectCamera() {
        // Does nothing, with no state change or message, unless the current SSID passes
        // checkCameraConnectedBySsid. The state is set to CONNECTING before the SDK call; success
        // leads to the full setup in updateStateConnected, and failure leads to DISCONNECTED with
        // the RvalCode as the reason.
        if (checkCameraConnectedBySsid(NetworkUtils.getSSID(F4Application.getAppContext()))) {
            updateStateConnecting();
            F4PlusSdk.getInstance().connect(new OnInitListener() {
                @Override
                public void onInitialized() {
                    //同步时间
                    updateStateConnected();
                }

                @Override
                public void onInitializeFailed(RvalCode rvalCode) {
                    //连接失败
                    updateStateDisconnected(rvalCode);
                }
            });
        }
    }

    /**
     * 判定wifi名是否是相机的名字
     */
    public static boolean checkCameraConnectedBySsid(String currentSsid) {
        // TextUtils.isEmpty covers both null and "", so either returns false without looping.
        if (!TextUtils.isEmpty(currentSsid)) {
            for (String ssid : prefixSsid) {
                if (currentSsid.startsWith(ssid)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 初始化相机 系统时间
     */
    public void initCamera() {
        // The time sync passes a null listener, so its result is never observed; the settings
        // query and the info request are then issued straight away, without waiting on one
        // another.
        F4PlusSdk.getInstance().updateCameraTime(null);
        queryAllCurrentSetting();

        getCameraInformation();
    }

    /**
     * 查询相机硬件状态
     */
    public void queryAllCurrentSetting() {
        // Each raw int from the camera becomes an enum through valueOf and is stored in
        // CameraSettingState; the camera state is instead mapped to a CameraMode and published
        // through updateCameraMode.
        F4PlusSdk.getInstance().queryAllCurrentSetting(new CommandRequestListener<ResultQueryAllSetting>() {
            @Override
            public void onSuccess(ResultQueryAllSetting result) {
                super.onSuccess(result);

                EnumAwb awb = EnumAwb.valueOf(result.getParam().getAwb());
                CameraSettingState.getInstance().setWb(awb);

                EnumHdr hdr = EnumHdr.valueOf(result.getParam().getHdr());
                CameraSettingState.getInstance().setHdr(hdr);

                EnumSharpness sharpness = EnumSharpness.valueOf(result.getParam().getSharpness());
                CameraSettingState.getInstance().setSharpness(sharpness);

                EnumQuality quality = EnumQuality.valueOf(result.getParam().getVideo_quality());
                CameraSettingState.getInstance().setRecordQuality(quality);

                EnumVideoResolution resolution = EnumVideoResolution.valueOf(result.getParam().getVideo_resolution());
                CameraSettingState.getInstance().setRecordResolution(resolution);

                EnumAutoSleepTime time = EnumAutoSleepTime.valueOf(result.getParam().getAuto_sleep_time());
                CameraSettingState.getInstance().setAutoSleepTime(time);

                EnumFan fan = EnumFan.valueOf(result.getParam().getFunlevel());
                CameraSettingState.getInstance().setFan(fan);

                EnumCameraState state = EnumCameraState.valueOf(result.getParam().getCamera_state());
                // The state parameter is narrowed to int and travels as arg1 of the
                // CM_CAMERA_MODE_CHANGED message.
                updateCameraMode(getCameraModeByEnum(state), (int) result.getParam().getCamera_state_param());

                EnumFreq freq = EnumFreq.valueOf(result.getParam().getLightFreq());
                CameraSettingState.getInstance().setFreq(freq);

                Enum3ASwitch eas = Enum3ASwitch.valueOf(result.getParam().getCal_3a_switch());
                CameraSettingState.getInstance().set3A(eas);

                EnumMetering metering = EnumMetering.valueOf(result.getParam().getMetering_mode());
                CameraSettingState.getInstance().setMetering(metering);

                EnumTimelapseTime time1 = EnumTimelapseTime.valueOf(result.getParam().getVideo_timelapse());
                CameraSettingState.getInstance().setCameraTimelapse(time1);

                Timber.i("light freq :" + metering);

                // Unlike the other fields, capture_loop is used as an ordinal index into values(),
                // so it must lie between 0 and values().length - 1, or an
                // ArrayIndexOutOfBoundsException ends the callback and leaves the later settings
                // unset.
                EnumIntervalCapture intervalCapture = EnumIntervalCapture.values()[result.getParam().getCapture_loop()];
                CameraSettingState.getInstance().setIntervalCapture(intervalCapture);

                EnumExposureMode exposureMode = EnumExposureMode.valueOf(result.getParam().getPhotoExposureMode());
                CameraSettingState.getInstance().setExposureMode(exposureMode);

                EnumEv ev = EnumEv.valueOf(result.getParam().getPhotoEV());
                CameraSettingState.getInstance().setEv(ev);

                EnumIso iso = EnumIso.valueOf(result.getParam().getPhotoISO());
                CameraSettingState.getInstance().setIso(iso);

                EnumShutter shutter = EnumShutter.valueOf(result.getParam().getPhotoShutterTime());
                CameraSettingState.getInstance().setShutter(shutter);
            }

            @Override
            public void onFailure(RvalCode rvalCode) {
                super.onFailure(rvalCode);

                // A standby reply means the camera is reachable but asleep, so only the mode
                // changes; any other failure code disconnects, with that code passed on as the
                // reason.
                if (RvalCode.RET_CAMERA_STANDBY.equals(rvalCode)) {
                    updateCameraMode(CameraMode.STANDBY);
                } else {
                    updateStateDisconnected(rvalCode);
                }
            }
        });
    }

    /**
     * 重置相机
     */
    public void resetVf() {
        // Clients get CM_CAMERA_RESET_VF from onFinish rather than onSuccess, and the result
        // object is never inspected.
        F4PlusSdk.getInstance().resetVf(new CommandRequestListener<ResultBase>() {
            @Override
            public void onFinish() {
                super.onFinish();

                Message msg = new Message();
                msg.what = CameraNotify.CM_CAMERA_RESET_VF;
                notifyClient(msg);
            }
        });
    }

    /**
     * 获取相机硬件详细信息
     */
    public void getCameraInformation() {
        // On success the serial number and three version strings go into CameraSettingState, and
        // the whole result is forwarded as obj of CM_CAMERA_DEVICE_INFO; a failure sends nothing
        // and changes no state.
        F4PlusSdk.getInstance().getCameraInformation(new CommandRequestListener<ResultCameraInformation>() {
            @Override
            public void onSuccess(ResultCameraInformation resultCameraInformation) {
                super.onSuccess(resultCameraInformation);

                CameraSettingState.getInstance().setSerialNum(resultCameraInformation.getParam().getSerialNum());
                CameraSettingState.getInstance().setRouterAppVersion(resultCameraInformation.getParam().getRouterAppVer());
                CameraSettingState.getInstance().setRouterSysVersion(resultCameraInformation.getParam().getRouterSysVer());
                CameraSettingState.getInstance().setFirmwareVersion(resultCameraInformation.getParam().getCameraSoftVer());
                Message msg = new Message();
                msg.what = CameraNotify.CM_CAMERA_DEVICE_INFO;
                msg.obj = resultCameraInformation;
                notifyClient(msg);
            }

            @Override
            public void onFailure(RvalCode rvalCode) {

            }
        });
    }

    /**
     * Every branch assigns mode, so the starting value read from the singleton is always
     * overwritten. For example, F4PRO_PRE_RECORD, F4PRO_START_RECORD and F4PRO_RECORDING_TIME_LESS
     * all yield RECORDING, F4PRO_STOP_RECORD yields RECORD, and any state not listed falls back to
     * CAPTURE.
     */
    public static CameraMode getCameraModeByEnum(EnumCameraState state) {
        CameraMode mode = getInstance().getCameraMode();
        switch (state) {
            case F4PRO_LIVE:
                mode = CameraMode.LIVING;

                break;
            case F4PRO_INTERVAL:
                mode = CameraMode.INTERVAL_CAPTURE;
                break;
            case F4PRO_TIMELAPSE:
                mode = CameraMode.RECORDING_TIMELAPSE;
                break;
            case F4PRO_PRE_RECORD:
            case F4PRO_RECORDING:
            case F4PRO_START_RECORD:
            case F4PRO_RECORDING_TIME_LESS:
                mode = CameraMode.RECORDING;
                break;
            case F4PRO_DELAY_TAKING_PHOTO:
                mode = CameraMode.DELAY_CAPTURE_COUNTING;
                break;
            case F4PRO_DELAY_RECORDING:
                mode = CameraMode.DELAY_RECORD_COUNTING;
                break;
            case F4PRO_STOP_RECORD:
                mode = CameraMode.RECORD;
                break;
            default:
                mode = CameraMode.CAPTURE;
                break;
        }
        return mode;
    }


    /**
     * Adding the same Handler twice creates two entries, so it then receives every message twice.
     */
    public void addCameraInfoListener(Handler handler) {
        registeredHandlers.add(new WeakReference<Handler>(handler));
    }

    /**
     * Iterates over a copy so registeredHandlers can be changed inside the loop; every entry whose
     * referent equals handler is removed, so handler must not be null, and cleared references are
     * not pruned here.
     */
    public void removeCameraInfoListener(Handler handler) {
        List<WeakReference<Handler>> deleteHandlers = new ArrayList<>();
        deleteHandlers.addAll(registeredHandlers);

        for (WeakReference<Handler> cur : deleteHandlers) {
            if (handler.equals(cur.get())) {
                registeredHandlers.remove(cur);
            }
        }

        deleteHandlers.clear();
    }

    /**
     * Sends a Message that carries only a what code, with obj null and arg1 0.
     */
    void notifyClientEmptyMessage(final int what) {
        Message msg = new Message();
        msg.what = what;
        notifyClient(msg);
    }

    /**
     * An Android Message can be queued only once, so after each handler except the last a copy is
     * made with Message.obtain for the next one. With three entries, the original goes to the
     * first, copy A to the second and copy B to the third, and a copy is made even when a
     * reference has been cleared. An empty list sends nothing.
     */
    void notifyClient(Message msg) {
        for (int i = 0; i < registeredHandlers.size(); i++) {
            Handler handler = registeredHandlers.get(i).get();
            if (handler != null) {
                handler.sendMessage(msg);
            }
            if (i != registeredHandlers.size() - 1) {
                msg = Message.obtain(msg);// clone it if it is sent not last.
            }
        }
    }

    /**
     * Cancels and nulls the timer so the next start builds a fresh one; calling it with no timer
     * running does nothing.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void stopIntervalCountDown() {
        if (intervalCountDownTimer != null) {
            Timber.i("stopIntervalCountDown");
            intervalCountDownTimer.cancel();
            intervalCountDownTimer = null;
        }
    }


    /**
     * A delay setting of 0 skips every SD card check. In that case the first call of an interval
     * sequence (isFirst with a nonzero interval) gets CM_CAMERA_START_INTERVAL, and every other
     * call gets CM_CAMERA_START_CAPTURE.
     */
    public void capture(final boolean isFirst) {
        delayCaptureTime = CameraSettingState.getInstance().getDelayCaptureTime().value;
        intervalCaptureTime = CameraSettingState.getInstance().getIntervalCapture().value;
        if (delayCaptureTime != 0) {
            // NOTYPE means no card state has been reported yet, so the stored storage value
            // decides instead.
            if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_NOTYPE) {
                // A storage value of -1 means it has not been read yet. A heartbeat fetches
                // remaining capacity, stores it times 1024, and retries with isFirst false. If the
                // heartbeat fails, or returns without a param, nothing is sent and the request is
                // silently dropped.
                if (CameraHeartBeat.getStorage() == -1) {
                    Timber.i("刚加载预览,暂无读取sdcard");
                    //调心跳
                    F4PlusSdk.getInstance().sendHeartbeat(new CommandRequestListener<ResultHeartBeat>() {
                        @Override
                        public void onSuccess(ResultHeartBeat resultHeartBeat) {
                            super.onSuccess(resultHeartBeat);
                            if (resultHeartBeat != null && resultHeartBeat.getParam() != null) {
                                CameraHeartBeat.setStorage(1024L * resultHeartBeat.getParam().getRemain_capacity());
                                capture(false);
                            }
                        }

                        @Override
                        public void onFailure(final RvalCode rvalCode) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    // The threshold is 1024 * 1024 * 400 = 419,430,400 in storage units. Exactly 0
                    // reports no card, any value from 1 up to the threshold reports card full, and
                    // only values above it start the countdown.
                    if (CameraHeartBeat.getStorage() <= 1024L * 1024L * 400L) {
                        if (CameraHeartBeat.getStorage() == 0L) {
                            notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_NOT_INSERT);
                        } else {
                            notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_FULL);
                        }
                    } else {
                        startDelayCapture();
                    }
                }
            } else {
                // Card states map to notices: low speed or error gives not valid, removed gives
                // not inserted, full gives full, and only INSERTED starts the countdown; any other
                // state sends nothing.
                if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_LOW_SPEED
                        || CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_ERROR) {
                    notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_NOVALID);
                } else if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_REMOVED) {
                    notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_NOT_INSERT);
                } else if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_FULL) {
                    notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_FULL);
                } else if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_INSERTED) {
                    startDelayCapture();
                }
            }
        } else {
            if (intervalCaptureTime != 0 && isFirst) {
                notifyClientEmptyMessage(CameraNotify.CM_CAMERA_START_INTERVAL);
            } else {
                notifyClientEmptyMessage(CameraNotify.CM_CAMERA_START_CAPTURE);
            }
        }
    }

    /**
     * Sets the mode first, so clients see DELAY_CAPTURE_COUNTING before any tick, then cancels any
     * running delay timer, including a delayed record.
     */
    private void startDelayCapture() {
        getInstance().updateCameraMode(CameraMode.DELAY_CAPTURE_COUNTING);
        stopCountDown();
        // One extra second is added so the tick for the last value fits. With a delay of 3 the
        // timer runs 4000 ms, and ticks carry 3, 2, 1 and so on before onFinish sends
        // CM_CAMERA_START_CAPTURE.
        countDownTimer = new CountDownTimer((delayCaptureTime + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Timber.i("onTick :" + millisUntilFinished);
                Message msg = new Message();
                msg.what = CameraNotify.CM_CAMERA_COUNT_DOWN;
                // Post-decrement sends the current value, boxed as an Integer, and then lowers the
                // shared field.
                msg.obj = delayCaptureTime--;
                notifyClient(msg);
            }

            @Override
            public void onFinish() {
                notifyClientEmptyMessage(CameraNotify.CM_CAMERA_START_CAPTURE);
            }
        };

        countDownTimer.start();
    }

    /**
     * Also cancels a running delayed record, because the timer is shared; the mode returns to
     * CAPTURE.
     */
    public void cancelDelayCapture() {
        stopCountDown();
        updateCameraMode(CameraMode.CAPTURE);
    }

    /**
     * Reloads the interval from settings each time, because earlier ticks have counted the field
     * down; ticks send the remaining seconds as CM_CAMERA_INTERVAL_COUNT_DOWN.
     */
    public void startIntervalCount() {
        stopIntervalCountDown();
        intervalCaptureTime = CameraSettingState.getInstance().getIntervalCapture().value;
        Timber.i("startIntervalCount :" + intervalCaptureTime);
        intervalCountDownTimer = new CountDownTimer((intervalCaptureTime + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Timber.i("onTick :" + millisUntilFinished);
                Message msg = new Message();
                msg.what = CameraNotify.CM_CAMERA_INTERVAL_COUNT_DOWN;
                msg.obj = intervalCaptureTime--;
                notifyClient(msg);
            }

            // Ends without a message or mode change; what happens after the interval is left to
            // whoever called startIntervalCount.
            @Override
            public void onFinish() {
            }
        };

        intervalCountDownTimer.start();
    }

    public void cancelIntervalCapture() {
        stopIntervalCountDown();
        updateCameraMode(CameraMode.CAPTURE);
    }

    /**
     * Follows the same SD card checks as capture, but uses the delayed-record time and the local
     * timelapse setting. A heartbeat retry calls record() again, which re-reads both settings.
     */
    public void record() {
        delayTime = CameraSettingState.getInstance().getDelayRecordTime().value;
        timelapse = CameraSettingState.getInstance().getLocalTimelapse().value;
        if (delayTime != 0) {
            if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_NOTYPE) {
                if (CameraHeartBeat.getStorage() == -1) {
                    Timber.i("刚加载预览,暂无读取sdcard");
                    //调心跳
                    F4PlusSdk.getInstance().sendHeartbeat(new CommandRequestListener<ResultHeartBeat>() {
                        @Override
                        public void onSuccess(ResultHeartBeat resultHeartBeat) {
                            super.onSuccess(resultHeartBeat);
                            if (resultHeartBeat != null && resultHeartBeat.getParam() != null) {
                                CameraHeartBeat.setStorage(1024L * resultHeartBeat.getParam().getRemain_capacity());
                                record();
                            }
                        }

                        @Override
                        public void onFailure(final RvalCode rvalCode) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    if (CameraHeartBeat.getStorage() <= 1024L * 1024L * 400L) {
                        if (CameraHeartBeat.getStorage() == 0L) {
                            notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_NOT_INSERT);
                        } else {
                            notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_FULL);
                        }
                    } else {
                        startDelayRecord();
                    }
                }
            } else {
                if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_LOW_SPEED
                        || CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_ERROR) {
                    notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_NOVALID);
                } else if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_REMOVED) {
                    notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_NOT_INSERT);
                } else if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_FULL) {
                    notifyClientEmptyMessage(CameraNotify.CM_CAMERA_CARD_FULL);
                } else if (CameraHeartBeat.getCameraSdcardState() == EnumCameraSdcardState.SD_CARD_INSERTED) {
                    startDelayRecord();
                }
            }
        } else {
            // A nonzero timelapse value is turned into an EnumTimelapseTime and sent as obj of
            // CM_CAMERA_TIMELAPSE_RECORD instead of a plain start-record notice.
            if (timelapse != 0) {
                Message msg = new Message();
                msg.what = CameraNotify.CM_CAMERA_TIMELAPSE_RECORD;
                msg.obj = EnumTimelapseTime.valueOf(timelapse);
                notifyClient(msg);
            } else {
                notifyClientEmptyMessage(CameraNotify.CM_CAMERA_START_RECORD);
            }
        }
    }

    /**
     * Ticks use the same CM_CAMERA_COUNT_DOWN code as delayed capture; only the mode,
     * DELAY_RECORD_COUNTING, sets them apart. Starting this also cancels a pending delayed
     * capture.
     */
    private void startDelayRecord() {
        getInstance().updateCameraMode(CameraMode.DELAY_RECORD_COUNTING);
        stopCountDown();
        countDownTimer = new CountDownTimer((delayTime + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Timber.i("onTick :" + millisUntilFinished);
                Message msg = new Message();
                msg.what = CameraNotify.CM_CAMERA_COUNT_DOWN;
                msg.obj = delayTime--;
                notifyClient(msg);
            }

            @Override
            public void onFinish() {
                // Uses the timelapse value stored when record() ran, so a settings change during
                // the countdown is not picked up.
                if (timelapse == 0) {
                    notifyClientEmptyMessage(CameraNotify.CM_CAMERA_START_RECORD);
                } else {
                    Message msg = new Message();
                    msg.what = CameraNotify.CM_CAMERA_TIMELAPSE_RECORD;
                    msg.obj = EnumTimelapseTime.valueOf(timelapse);
                    notifyClient(msg);
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Cancels the shared delay timer and returns the mode to RECORD rather than CAPTURE.
     */
    public void cancelDelayRecord() {
        stopCountDown();
        updateCameraMode(CameraMode.RECORD);
    }


    public boolean isCameraConnected() {
        // CONNECTING and RECONNECTING both count as not connected.
        return CameraManager.CameraConnectState.CONNECTED.equals(this.connectState);
    }

    public CameraConnectState getConnectState() {
        return this.connectState;
    }

    /**
     * The literal 1 equals CM_CAMERA_CONNECT_STATE_CHANGED, sent here with a null obj. The state
     * is set before initCamera, so a failure callback from the setup queries still finds CONNECTED
     * and can go on to disconnect.
     */
    void updateStateConnected() {
        if (CameraManager.CameraConnectState.CONNECTED.equals(this.connectState))
            return;
        Timber.i("相机连接成功");
        this.connectState = CameraManager.CameraConnectState.CONNECTED;
        this.notifyClientEmptyMessage(1);

        this.initCamera();
        F4PlusSdk.getInstance().registerNotificationListener(this.notificationListener);
        cameraHeartBeat.startHeartBeat();
    }

    /**
     * 相机重连成功
     */
    void updateStateReConnected() {
        if (CameraManager.CameraConnectState.CONNECTED.equals(this.connectState))
            return;
        Timber.i("相机重连成功");
        this.connectState = CameraManager.CameraConnectState.CONNECTED;
        this.notifyClientEmptyMessage(1);

        F4PlusSdk.getInstance().registerNotificationListener(this.notificationListener);
        cameraHeartBeat.startHeartBeat();
    }

    /**
     * 相机重连中
     */
    void updateStateReconnecting() {
        if (CameraManager.CameraConnectState.RECONNECTING.equals(this.connectState))
            return;
        Timber.i("相机重连");
        this.connectState = CameraManager.CameraConnectState.RECONNECTING;
        this.notifyClientEmptyMessage(1);
    }

    /**
     * 相机连接中
     */
    void updateStateConnecting() {
        if (CameraManager.CameraConnectState.CONNECTING.equals(this.connectState))
            return;
        Timber.i("相机连接中");
        this.connectState = CameraManager.CameraConnectState.CONNECTING;
        this.notifyClientEmptyMessage(1);
    }

    /**
     * 相机连接断开
     *
     * @param object MsgId RvalCode
     */
    public void updateStateDisconnected(Object object) {
        if (CameraManager.CameraConnectState.DISCONNECTED.equals(this.connectState))
            return;
        Timber.i("相机断开");
        this.connectState = CameraManager.CameraConnectState.DISCONNECTED;
        F4PlusSdk.getInstance().destroy();

        stopCountDown();

        cameraHeartBeat.stopHeartBeat();
        Message msg = new Message();
        msg.what = CameraNotify.CM_CAMERA_CONNECT_STATE_CHANGED;
        msg.obj = object;
        notifyClient(msg);

        F4PlusSdk.getInstance().unRegisterNotificationListener(this.notificationListener);
    }

    /**
     * Passes null as the reason, so getErrorString or getErrorStringWithMsgId would fall back to
     * the generic camera error text.
     */
    public void disconnectCamera() {
        updateStateDisconnected(null);
    }

    /**
     * 获取相机状态
     */
    public CameraMode getCameraMode() {
        return cameraMode;
    }

    public void updateCameraMode(CameraMode cameraMode) {
        updateCameraMode(cameraMode, 0);
    }

    /**
     * 更新相机状态
     */
    public void updateCameraMode(CameraMode cameraMode, int param) {
        this.cameraMode = cameraMode;
        Message msg = new Message();
        msg.what = CameraNotify.CM_CAMERA_MODE_CHANGED;
        msg.obj = cameraMode;
        msg.arg1 = param;
        notifyClient(msg);
    }

    /**
     * 判断相机状态
     */
    public boolean isMode(CameraMode mode) {
        // A null argument returns false rather than throwing.
        return mode != null && mode.equals(this.cameraMode);
    }

    public static String getErrorString(int rvalCode) {
        RvalCode code = RvalCode.valueOf(rvalCode);
        return getErrorString(code);
    }

    /**
     * Starts from the generic camera_error text, which is kept for null and for unlisted codes.
     * The four session and JSON-package codes return fixed Chinese literals instead of resources,
     * and some codes share a string, such as RET_NO_MORE_SPACE and RET_CAMERA_CARD_FULL, which
     * both give tip_card_is_full.
     */
    public static String getErrorString(RvalCode rvalCode) {
        String tip = F4Application.getAppContext().getString(R.string.camera_error);
        if (rvalCode != null) {
            switch (rvalCode) {
                case SESSION_START_ALREADY:
                    tip = "当前会话已存在";
                    break;
                case SESSION_HAVE_NOT_STARTED:
                    tip = "会话没开始";
                    break;
                case RET_SESSION_START_FAIL:
                    tip = "开启会话失败";
                    break;
                case JSON_PACKAGE_ERROR:
                    tip = "固件JSON包生成错误";
                    break;

                case RET_HDMI_INSERTED:
                    tip = F4Application.getAppContext().getString(R.string.tip_hdmi_inserted);
                    break;
                case RET_F4PRO_NOT_READY:
                    tip = F4Application.getAppContext().getString(R.string.tip_camera_is_not_ready);
                    break;
                case RET_SYSTEM_BUSY:
                    tip = F4Application.getAppContext().getString(R.string.tip_system_busy);
                    break;
                case RET_LOW_POWER:
                    tip = F4Application.getAppContext().getString(R.string.tip_capture_low_battery);
                    break;
                case RET_NO_MORE_SPACE:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_is_full);
                    break;
                case RET_CARD_PROTECTED:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_protected_mode);
                    break;
                case RET_CART_REMOVED:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_not_inserted);
                    break;
                case RET_INVALID_OPERATION:
                case RET_OPERATION_UNSUPPORTED:
                case RET_INVALID_OPERATION_VALUE:
                    tip = F4Application.getAppContext().getString(R.string.invalid_operation);
                    break;

                case RET_SYSTEM_BUSY_RECORDING:
                    tip = F4Application.getAppContext().getString(R.string.tip_record_busy);
                    break;
                case RET_SYSTEM_BUSY_CAPTURING:
                    tip = F4Application.getAppContext().getString(R.string.tip_capture_busy);
                    break;
                case RET_SYSTEM_DEVICE_ABNORMAL:
                    tip = F4Application.getAppContext().getString(R.string.tip_device_abnormal);
                    break;
                case RET_A12_BOOTUP_FAILURE:
                    tip = F4Application.getAppContext().getString(R.string.tip_start_up_failed);
                    break;
                case RET_SYNC_SETTINGS_FAILURE:
                    tip = F4Application.getAppContext().getString(R.string.tip_sync_settings_failed);
                    break;
                case RET_SYSTEM_BUSY_SETTING:
                    tip = F4Application.getAppContext().getString(R.string.tip_system_setting_busy);
                    break;
                case RET_CAMERA_HAVENOT_BOOTED:
                    tip = F4Application.getAppContext().getString(R.string.tip_not_start_up);
                    break;
                case RET_SYSTEM_BUSY_DELAY_CAPTURING:
                    tip = F4Application.getAppContext().getString(R.string.tip_timed_capture_busy);
                    break;
                case RET_SYSTEM_BUSY_DELAY_RECORDING:
                    tip = F4Application.getAppContext().getString(R.string.tip_timed_record_busy);
                    break;
                case RET_NOT_IN_DELAY_CAPTURING_STATE:
                    tip = F4Application.getAppContext().getString(R.string.tip_not_in_timed_capture);
                    break;
                case RET_NOT_IN_DELAY_RECORDING_STATE:
                    tip = F4Application.getAppContext().getString(R.string.tip_not_in_timed_record);
                    break;
                case RET_INVALID_TOKEN:
                case RET_REACH_MAX_CLIENT:
                    tip = F4Application.getAppContext().getString(R.string.tip_camera_is_using);
                    break;
                case RET_CAMERA_NO_SDCARD:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_not_inserted);
                    break;
                case RET_CAMERA_CARD_FULL:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_is_full);
                    break;
                case RET_STORAGE_NOT_READY:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_not_ready);
                    break;
                case RET_CAMERA_NOT_READY:
                    tip = F4Application.getAppContext().getString(R.string.tip_camera_not_ready);
                    break;
                case RET_CARD_ERR:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_is_error);
                    break;
                case RET_CARD_LOW_LEVEL:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_is_not_qualified);
                    break;
                case RET_CARD_LOW_SPEED:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_is_not_qualified);
                    break;
                case RET_CAMERA_POWERON:
                    tip = F4Application.getAppContext().getString(R.string.tip_camera_is_on);
                    break;
                case RET_CAMERA_POWEROFF:
                    tip = F4Application.getAppContext().getString(R.string.tip_camera_is_off);
                    break;
                case RET_CAMERA_POWERON_FAILED:
                case RET_CAMERA_ABNORMAL:
                    tip = F4Application.getAppContext().getString(R.string.tip_abnormal);
                    break;
                case RET_CAMERA_USB_STORAGE:
                    tip = F4Application.getAppContext().getString(R.string.tip_usb_mode);
                    break;
                case RET_CAMERA_UPGRADE:
                    tip = F4Application.getAppContext().getString(R.string.tip_upgrade_mode);
                    break;
                case RET_CAMERA_LIVEVIEW:
                    tip = F4Application.getAppContext().getString(R.string.tip_live_mode);
                    break;
                case RET_CAMERA_STANDBY:
                    tip = F4Application.getAppContext().getString(R.string.camera_is_dormant);
                    break;
                case SOCKET_IO_EXCEPTION:
                    tip = F4Application.getAppContext().getString(R.string.camera_disconnected);
                    break;
                case SOCKET_CONNECT_FAILED:
                    tip = F4Application.getAppContext().getString(R.string.connect_failed);
                    break;
                case RET_RECORD_TIME_LESS:
                    tip = F4Application.getAppContext().getString(R.string.tip_short_time);
                    break;
                case COMMAND_TIMEOUT:
                    tip = F4Application.getAppContext().getString(R.string.command_timeout);
                    break;
                default:
                    break;
            }
        }
        Timber.d("getErrorString RvalCode:%s,String:%s", rvalCode, tip);
        return tip;
    }

    /**
     * A null or unlisted MsgId keeps the generic camera_error text; only the USB, recording-abort,
     * SD card and Wi-Fi notices have their own strings.
     */
    public static String getErrorStringWithMsgId(MsgId msgId) {
        String tip = F4Application.getAppContext().getString(R.string.camera_error);
        if (msgId != null) {
            switch (msgId) {
                case NOTIFY_ENTER_USB_MSC:
                    tip = F4Application.getAppContext().getString(R.string.tip_usb_mode);
                    break;
                case NOTIFY_RECORD_ABORT_FINISHED:
                    tip = F4Application.getAppContext().getString(R.string.tip_record_stop_abort);
                    break;
                case NOTIFY_SD_REMOVE:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_removed);
                    break;
                case NOTIFY_SD_FULL:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_is_full);
                    break;
                case NOTIFY_SD_LOW_SPEED:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_is_not_qualified);
                    break;
                case NOTIFY_SD_ERROR:
                    tip = F4Application.getAppContext().getString(R.string.tip_card_is_error);
                    break;
                case NOTIFY_WIFI_DISCONNECTED:
                    tip = F4Application.getAppContext().getString(R.string.disconnected_with_camera);
                    break;
            }
        }
        return tip;
    }

    /**
     * Codes used as Message.what for every client message; each value is distinct, from 0 to 23,
     * and the updateState methods send the literal 1, which matches
     * CM_CAMERA_CONNECT_STATE_CHANGED.
     */
    public class CameraNotify {
        public static final int CM_CAMERA_DEFAULT = 0;
        public static final int CM_CAMERA_CONNECT_STATE_CHANGED = 1;
        public static final int CM_CAMERA_MODE_CHANGED = 2;
        public static final int CM_CAMERA_RESET_VF = 3;
        public static final int CM_CAMERA_BATTERY = 4;
        public static final int CM_CAMERA_STORAGE = 5;
        public static final int CM_CAMERA_LOW_BATTERY_LEVEL1 = 6;
        public static final int CM_CAMERA_LOW_BATTERY_LEVEL2 = 7;
        public static final int CM_CAMERA_LOW_STORAGE_LEVEL1 = 8;
        public static final int CM_CAMERA_LOW_STORAGE_LEVEL2 = 9;
        public static final int CM_CAMERA_SETTING_CHANGED = 10;
        public static final int CM_CAMERA_COUNT_DOWN = 11;
        public static final int CM_CAMERA_START_CAPTURE = 12;
        public static final int CM_CAMERA_START_RECORD = 13;
        public static final int CM_CAMERA_DEVICE_INFO = 14;
        public static final int CM_CAMERA_CARD_FULL = 15;
        public static final int CM_CAMERA_CARD_NOT_INSERT = 16;
        public static final int CM_CAMERA_CARD_NOVALID = 17;
        public static final int CM_SDCARD_STATE = 18;
        public static final int CM_CAMERA_TIMELAPSE_RECORD = 19;
        public static final int CM_CAMERA_START_INTERVAL = 20;
        public static final int CM_CAMERA_STOP_INTERVAL = 21;
        public static final int CM_CAMERA_INTERVAL_COUNT_DOWN = 22;
        public static final int CM_CAMERA_INTERVAL_COUNT_NONE = 23;
    }

    /**
     * In this class, CONNECTING is set by askToConnectCamera, CONNECTED by connect or reconnect
     * success, RECONNECTING by updateStateReconnecting, and DISCONNECTED on any failure or
     * explicit disconnect.
     */
    public enum CameraConnectState {
        DISCONNECTED,
        CONNECTING,
        RECONNECTING,
        CONNECTED;
    }

    /**
     * getCameraModeByEnum yields LIVING, INTERVAL_CAPTURE, RECORDING_TIMELAPSE, RECORDING, the two
     * delay counting modes, RECORD or CAPTURE; the countdown methods and the standby notices set
     * the others used here.
     */
    public enum CameraMode {
        CAPTURE,
        CAPTURING,
        INTERVAL_CAPTURE,
        RECORD,
        RECORD_PREPARING,
        RECORDING,
        RECORDING_TIMELAPSE,
        DELAY_CAPTURE_COUNTING,
        DELAY_RECORD_COUNTING,
        LIVE,
        LIVING,
        STANDBY
    }
}
