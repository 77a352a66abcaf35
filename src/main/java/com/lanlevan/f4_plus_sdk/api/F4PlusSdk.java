/*
 * Exposes camera control as a lazily created singleton that turns every call into a SocketRequest
 * tagged with a MsgId. Each request may carry a single "param" value and the caller's typed
 * listener, and is handed to one shared SocketManager through executeJsonTask. Connection setup
 * and teardown run as tasks on a single-thread executor, so they execute one at a time in
 * submission order, and clearWaitingTask can throw away whatever is still queued. The static
 * Application set by init is needed before the no-argument connect, which reads the Wi-Fi DHCP
 * server address from it. Wi-Fi channel work skips the socket path and goes to WifiChannelApi,
 * while push notifications are registered on the SocketManager.
 */
package com.lanlevan.f4_plus_sdk.api;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiChannelApi;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiChannelListener;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultChannelQuality;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultGetWifiChannel;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultSetWifiChannel;
import com.lanlevan.f4_plus_sdk.connection.SocketManager;
import com.lanlevan.f4_plus_sdk.connection.SocketRequest;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.enitity.ResultCameraCalibration;
import com.lanlevan.f4_plus_sdk.enitity.ResultCameraInformation;
import com.lanlevan.f4_plus_sdk.enitity.ResultHeartBeat;
import com.lanlevan.f4_plus_sdk.enitity.ResultQueryAllSetting;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithCaptureParam;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithParam;
import com.lanlevan.f4_plus_sdk.type.Enum3ASwitch;
import com.lanlevan.f4_plus_sdk.type.EnumAutoSleepTime;
import com.lanlevan.f4_plus_sdk.type.EnumAwb;
import com.lanlevan.f4_plus_sdk.type.EnumCountryCode;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumEv;
import com.lanlevan.f4_plus_sdk.type.EnumExposureMode;
import com.lanlevan.f4_plus_sdk.type.EnumFan;
import com.lanlevan.f4_plus_sdk.type.EnumFreq;
import com.lanlevan.f4_plus_sdk.type.EnumIntervalCapture;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.EnumMetering;
import com.lanlevan.f4_plus_sdk.type.EnumQuality;
import com.lanlevan.f4_plus_sdk.type.EnumSharpness;
import com.lanlevan.f4_plus_sdk.type.EnumShutter;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4_plus_sdk.type.EnumVideoResolution;
import com.lanlevan.f4_plus_sdk.type.EnumWifiBand;
import com.lanlevan.f4_plus_sdk.type.EnumWifiChannel;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import timber.log.Timber;
import com.lanlevan.f4_plus_sdk.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * F4 Plus摄像机提供即时交互功能的SDK接口
 */
public class F4PlusSdk {
    /**
     * Held in a volatile field so the double-checked locking in getInstance publishes a fully
     * constructed object to other threads; it stays null until the first getInstance call and is
     * never reset afterwards.
     */
    private volatile static F4PlusSdk instance;
    /**
     * Created once in the private constructor and shared by every command, by connect and destroy,
     * and by notification registration, so all requests of the singleton go through this one
     * SocketManager.
     */
    private SocketManager socketManager;

    /**
     * Returns true only when an executor exists and has been neither shut down nor terminated;
     * before the first connect or getExecutorService call the field is still null, so the result
     * is false.
     */
    public boolean isThreadPoolRunning() {
        return executorService != null && !executorService.isTerminated() && !executorService.isShutdown();
    }

    /**
     * Created lazily by getExecutorService or connect and replaced by clearWaitingTask; because it
     * has a single thread, the connect task and the destroy task run one after another in the
     * order they were submitted.
     */
    private ExecutorService executorService;

    /**
     * Recreates the executor when it was never built or has been shut down, so callers always get
     * one that accepts tasks; an executor that is still running is returned as is, and its queued
     * work is kept.
     */
    public ExecutorService getExecutorService() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    /**
     * Private so the only instance comes from getInstance; the SocketManager built here lives as
     * long as the singleton does.
     */
    private F4PlusSdk() {
        this.socketManager = new SocketManager();
    }

    /**
     * The unsynchronized first check avoids taking the lock on every call once the instance
     * exists; the second check inside the lock stops two threads that both saw null from each
     * creating their own instance.
     */
    public static F4PlusSdk getInstance() {
        if (instance == null) {
            synchronized (F4PlusSdk.class) {
                if (instance == null) {
                    instance = new F4PlusSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it belongs to the process rather than to the singleton; it is null until init
     * runs, and the no-argument connect dereferences it, which throws a NullPointerException if
     * init was skipped.
     */
    private static Application application;

    /**
     * 保存Application实例
     */
    public static void init(Application app) {
        // Calling init again simply replaces the stored reference; nothing else is set up here.
        application = app;
    }

    /**
     * Returns null until init has been called.
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * 开启连接任务，相机地址取自当前wifi的DHCP服务器地址
     *
     * @param listener 连接回调
     */
    public void connect(OnInitListener listener) {
        // Resolves the system WifiManager from the saved Application, so init must have run before
        // this overload is used.
        WifiManager wifiMgr = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
        String ipAddr = Formatter.formatIpAddress(dhcpInfo.serverAddress);

        connect(ipAddr, listener);
    }

    public void connect(final String ip, final OnInitListener listener) {
        // Same lazy creation rule as getExecutorService: a missing or shut-down executor is
        // replaced before the connect task is queued.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        Timber.i("Camera ip is " + SocketManager.getPathCamera());
        // The connection attempt runs on the executor thread, so this method returns at once and
        // the listener reports the outcome later; if an earlier task is still running, this one
        // waits behind it.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Only the listener is handed to the SocketManager's connect.
                socketManager.connect(listener);
            }
        });
    }

    /**
     * shutdownNow interrupts the task currently running and drops queued ones, such as a pending
     * connect. A fresh executor then takes its place so later connect and destroy calls still
     * work. If no executor exists or it is already shut down, nothing happens.
     */
    public void clearWaitingTask() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
            executorService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 销毁模块资源，结束会话并关闭连接
     */
    public void destroy() {
        Timber.tag("F4PlusSdk").i("begin destroy()");
        // Issues the stop-session request with a null listener, so no callback reports its
        // outcome, before the SocketManager teardown is submitted below.
        stopSession(null);
        // getExecutorService creates an executor when needed, so destroy still works after a
        // shutdown or when connect was never called; the teardown runs after any connect task
        // already queued on that executor.
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                socketManager.destroy();
            }
        });
    }


    /**
     * 开启会话
     */
    public void startSession(CommandRequestListener<ResultBase> commandRequestListener) {
        // Every command method follows this pattern: a new SocketRequest for each call keyed by
        // its MsgId, the caller's listener attached, and the request passed to executeJsonTask.
        // The listener's type parameter, here ResultBase, names the result class the caller
        // expects back.
        SocketRequest socketRequest = new SocketRequest(MsgId.START_SESSION);
        socketRequest.setListener(commandRequestListener);
        // Passes true as the second argument; every command in this class does the same except
        // stopSession and responseSessionQuery, which pass false.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 结束会话
     */
    public void stopSession(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.STOP_SESSION);
        socketRequest.setListener(commandRequestListener);
        // One of only two calls passing false to executeJsonTask; destroy calls this method with a
        // null listener.
        socketManager.executeJsonTask(socketRequest, false);
    }

    /**
     * 重连会话
     */
    public void restartSession(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.RESTART_SESSION);
        socketRequest.setListener(commandRequestListener);
        // Restart and force-catch share the start-session shape: no param, true flag, and a
        // ResultBase listener.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 强制断开卡主会话
     */
    public void forceCatchSession(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.FORCE_CATCH_SESSION);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 保持连接
     */
    public void sendHeartbeat(CommandRequestListener<ResultHeartBeat> commandRequestListener) {
        // Unlike responseSessionQuery, this keep-alive uses the HEARTBEAT id and reports a
        // ResultHeartBeat to the caller.
        SocketRequest socketRequest = new SocketRequest(MsgId.HEARTBEAT);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 保持连接
     */
    public void responseSessionQuery() {
        // Sends SESSION_KEEP_ALIVE with no listener attached and false to executeJsonTask, so the
        // caller receives no callback for it.
        SocketRequest socketRequest = new SocketRequest(MsgId.SESSION_KEEP_ALIVE);
        socketManager.executeJsonTask(socketRequest, false);

    }

    /**
     * 拍照
     */
    public void capture(CommandRequestListener<ResultWithCaptureParam> commandRequestListener) {
        // Capture reports through ResultWithCaptureParam rather than the plain ResultBase used by
        // the start and stop commands.
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_CAPTURE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取拍照数量
     */
    public void getPhotoAmounts(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_PHOTO_AMOUNTS);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 设置拍照分辨率
     */
    public void setCaptureSize(String mode, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_CAPTURE_SIZE);
        socketRequest.setListener(commandRequestListener);
        // String setters pass the caller's value on unchanged under the "param" key; no check is
        // made here, so whether a given mode is accepted depends on the camera's reply.
        socketRequest.put("param", mode);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取拍照分辨率
     */
    public void getCaptureSize(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_CAPTURE_SIZE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置拍照品质
     */
    public void setCaptureQuality(String quality, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_CAPTURE_QUALITY);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", quality);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取拍照品质
     */
    public void getCaptureQuality(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_CAPTURE_QUALITY);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置曝光时间长度
     */
    public void setExposureLong(EnumShutter shutter, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_EXPOSURE_TIME);
        socketRequest.setListener(commandRequestListener);
        // Enum setters send the constant's value field rather than its name or position, so the
        // value sent stays the same even if the constants are reordered.
        socketRequest.put("param", shutter.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取曝光时间长度
     */
    public void getExposureLong(CommandRequestListener<ResultBase> commandRequestListener) {
        // Unlike most getters here, this one reports through ResultBase rather than
        // ResultWithParam.
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_EXPOSURE_TIME);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 开始延时拍照
     */
    public void startDelayCapture(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.DELAY_CAPTURE_START);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 终止延时拍照
     */
    public void stopDelayCapture(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.DELAY_CAPTURE_CANCEL);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置延时拍照时间
     */
    public void setDelayCaptureTime(EnumDelayTime enumDelayTime, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_DELAY_CAPTURE_TIME);
        socketRequest.setListener(commandRequestListener);
        // The same EnumDelayTime type also feeds setDelayRecordTime, but under a different MsgId
        // there.
        socketRequest.put("param", enumDelayTime.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 检测是否正在拍照
     */
    public void checkTakePhoto(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CHECK_TAKE_PHOTO);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置ISO
     */
    public void setIso(EnumIso enumIso, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_CAPTURE_ISO);
        socketRequest.setListener(commandRequestListener);
        // The enum setters such as this one report ResultBase, while the matching getter reports
        // ResultWithParam.
        socketRequest.put("param", enumIso.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取ISO
     */
    public void getIso(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_CAPTURE_ISO);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置拍照场景
     */
    public void setCaptureScence(String scence, CommandRequestListener<ResultWithParam> commandRequestListener) {
        // The string setters for scence, effect mode and metering report ResultWithParam, whereas
        // enum setters like setIso report ResultBase.
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_CAPTURE_SCENCE);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", scence);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取拍照场景
     */
    public void getCaptureScence(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_CAPTURE_SCENCE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置效果模式
     */
    public void setEffcetMode(String scence, CommandRequestListener<ResultWithParam> commandRequestListener) {
        // The argument is named scence although this request carries the effect mode under
        // SET_EFFECT_MODE; it goes under "param" like any other string setter.
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_EFFECT_MODE);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", scence);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取效果模式
     */
    public void getEffcetMode(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_EFFECT_MODE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 设置EV补偿
     */
    public void setEValue(EnumEv enumEv, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_E_VALUE);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", enumEv.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取EV补偿
     */
    public void getEValue(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_E_VALUE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置白平衡模式
     */
    public void setAwb(EnumAwb enumAwb, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_AWB);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", enumAwb.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取白平衡模式
     */
    public void getAwb(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_AWB);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置锐度
     */
    public void setSharpness(EnumSharpness enumSharpness, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_SHARPNESS);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", enumSharpness.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取锐度
     */
    public void getSharpness(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_SHARPNESS);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置测光模式
     */
    public void setMetering(String scence, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_METERING);
        socketRequest.setListener(commandRequestListener);
        // This String overload of setMetering and the EnumMetering overload further down send the
        // same SET_METERING id; they differ only in how the param is supplied and in the listener
        // type.
        socketRequest.put("param", scence);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取测光模式
     */
    public void getMetering(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_METERING);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置曝光模式
     */
    public void setExposureMode(EnumExposureMode enumExposureMode, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_EXPOSURE_MODE);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", enumExposureMode.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 重置拍照设置参数
     */
    public void resetPhotoParam(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.RESET_PHOTO_PARAM);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 重置录像设置参数
     */
    public void resetRecordParam(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.RESET_RECORD_PARAM);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 重置直播设置参数
     */
    public void resetLiveParam(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.RESET_LIVE_PARAM);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 开始录像
     */
    public void startRecord(CommandRequestListener<ResultWithParam> commandRequestListener) {
        // Starting a recording reports ResultWithParam, while stopRecord below reports only
        // ResultBase.
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_START_RECORD);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 停止录像
     */
    public void stopRecord(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_STOP_RECORD);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 设置录像分辨率
     */
    public void setRecordSize(String size, CommandRequestListener<ResultWithParam> commandRequestListener) {
        // setRecordSize and setRecordResolution both send SET_RECORD_RESOLUTION: this one takes a
        // free string, the other an EnumVideoResolution value.
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_RECORD_RESOLUTION);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", size);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取录像分辨率
     */
    public void getRecordSize(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_RECORD_RESOLUTION);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 设置录像分辨率
     */
    public void setRecordResolution(EnumVideoResolution enumMediaResolution, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_RECORD_RESOLUTION);
        socketRequest.setListener(commandRequestListener);
        // The enum's value field is sent, so this request and a setRecordSize call given the same
        // string reach the camera as the same request.
        socketRequest.put("param", enumMediaResolution.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置录像品质
     */
    public void setRecordQuality(EnumQuality enumQuality, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_RECORD_QUALITY);
        socketRequest.setListener(commandRequestListener);
        // EnumQuality supplies its value field, while the capture-quality setter above takes a
        // plain string.
        socketRequest.put("param", enumQuality.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取录像品质
     */
    public void getRecordQuality(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_RECORD_QUALITY);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置录像音频
     */
    public void setRecordAudio(boolean open, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_RECORD_AUDIO);
        socketRequest.setListener(commandRequestListener);
        // The boolean is mapped to the strings "on" and "off", so true sends "on"; setRecordLoop
        // and setPreviewAudio use the same mapping.
        socketRequest.put("param", open ? "on" : "off");
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取录像音频
     */
    public void getRecordAudio(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_RECORD_AUDIO);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置录像轮转
     */
    public void setRecordLoop(boolean open, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_RECORD_LOOP);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", open ? "on" : "off");
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取录像轮转状态
     */
    public void getRecordLoop(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_RECORD_LOOP);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置录像分段时间
     */
    public void setRecordingSplitTime(String splitTime, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_RECORD_SPLIT_TIME);
        socketRequest.setListener(commandRequestListener);
        // The split time is a free string passed on unchanged; no unit or range is checked here.
        socketRequest.put("param", splitTime);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取录像分段时间
     */
    public void getRecordingSplitTime(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_RECORD_SPLIT_TIME);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置录像延时录制
     */
    public void setTimelapseRecord(String splitTime, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_RECORD_TIME_LAPSE);
        socketRequest.setListener(commandRequestListener);
        // The argument is named splitTime but is sent as the time-lapse setting under
        // SET_RECORD_TIME_LAPSE; startTimelapseRecord instead sends an EnumTimelapseTime value
        // with its own id.
        socketRequest.put("param", splitTime);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取录像延时录制设置
     */
    public void getTimelapseRecord(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_RECORD_TIME_LAPSE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置录像延时录制时间
     */
    public void setDelayRecordTime(EnumDelayTime enumDelayTime, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_DELAY_RECORD_TIME);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", enumDelayTime.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取录像计时
     */
    public void getRecordingTime(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_RECORD_TIME_COUNT);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 开始延时录制
     */
    public void startDelayRecord(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.DELAY_RECORD_START);
        socketRequest.setListener(commandRequestListener);
        // Start and cancel of delayed recording carry no param; the delay itself is set beforehand
        // through setDelayRecordTime.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 终止延时录制
     */
    public void stopDelayRecord(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.DELAY_RECORD_CANCEL);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 开始延时摄影录像
     */
    public void startTimelapseRecord(EnumTimelapseTime enumTimelapseTime, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.START_TIMELAPSE_RECORD);
        socketRequest.setListener(commandRequestListener);
        // The time-lapse interval travels with the start command itself rather than through a
        // separate setter call.
        socketRequest.put("param", enumTimelapseTime.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 停止延时摄影录像
     */
    public void stopTimelapseRecord(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.STOP_TIMELAPSE_RECORD);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 开始间隔拍照
     */
    public void startIntervalPhoto(CommandRequestListener<ResultBase> commandRequestListener, int time) {
        // The listener comes first and the time second, the reverse of the other setters; the int
        // goes into "param" as a number, not as a string.
        SocketRequest socketRequest = new SocketRequest(MsgId.START_INTERVAL_TAKE_PHOTO);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", time);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 停止间隔拍照
     */
    public void stopIntervalPhoto(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.STOP_INTERVAL_TAKE_PHOTO);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置间隔拍摄时间
     */
    public void setIntervalTime(EnumIntervalCapture enumIntervalCapture, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_SET_INTERVAL_CAPTURE);
        socketRequest.setListener(commandRequestListener);
        // Sends ordinal(), the constant's position in EnumIntervalCapture, not a value field: the
        // third constant sends 2. Reordering or inserting constants in that enum changes what the
        // camera receives.
        socketRequest.put("param", enumIntervalCapture.ordinal());
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * VF场景复原
     */
    public void resetVf(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.RESET_VF);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 停止VF
     */
    public void stopVf(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.STOP_VF);
        socketRequest.setListener(commandRequestListener);
        // Both VF commands carry no param and report ResultBase.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置预览分辨率
     */
    public void setPreviewSize(String size, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_PREVIEW_SIZE);
        socketRequest.setListener(commandRequestListener);
        // The preview setters for size, bitrate and fps all take strings passed on unchanged and
        // report ResultWithParam.
        socketRequest.put("param", size);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取预览分辨率
     */
    public void getPreviewSize(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_PREVIEW_SIZE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置预览码率
     */
    public void setPreviewBitrate(String rate, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_PREVIEW_BITRATE);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", rate);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取预览码率
     */
    public void getPreviewBitrate(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_PREVIEW_BITRATE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置预览帧率
     */
    public void setPreviewFps(String fps, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_PREVIEW_FPS);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", fps);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取预览帧率
     */
    public void getPreviewFps(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_PREVIEW_FPS);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 设置预览音频
     */
    public void setPreviewAudio(boolean open, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_PREVIEW_AUDIO);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", open ? "on" : "off");
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取预览音频
     */
    public void getPreviewAudio(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_PREVIEW_AUDIO);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 修改wifi密码
     */
    public void modifyWifiPassword(String psw, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.MODIFY_WIFI_PASSWORD);
        socketRequest.setListener(commandRequestListener);
        // The new password is passed on unchanged under "param"; any rule on its length or
        // characters is left to the camera's reply.
        socketRequest.put("param", psw);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 关闭电源
     */
    public void powerOff(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_POWER_OFF);
        socketRequest.setListener(commandRequestListener);
        // Power off, auto power off and factory reset carry no param; how long the camera waits
        // before sleeping is set separately through setAutoSleepTime.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 自动休眠关机节能
     */
    public void autoPowerOff(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_AUTO_POWER_OFF);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 恢复出厂设置
     */
    public void recoverFactorySetting(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_RESET_FACTORY);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取摄像机型号信息
     */
    public void getCameraInformation(CommandRequestListener<ResultCameraInformation> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_DEVICE_INFO);
        socketRequest.setListener(commandRequestListener);
        // Reports through ResultCameraInformation; queryAllCurrentSetting and getCameraCalibration
        // likewise have their own dedicated result classes.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 查询所有当前设置
     */
    public void queryAllCurrentSetting(CommandRequestListener<ResultQueryAllSetting> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.QUERY_CUR_SETTINGS);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取当前运行状态
     */
    public void getCurrentRunStatus(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.QUERY_CUR_STATUS);
        socketRequest.setListener(commandRequestListener);
        // The run status comes back in the generic ResultWithParam, as do the SD card, battery,
        // temperature and USB queries below.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取SD卡状态
     */
    public void getSdCardState(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.GET_SD_CARD_STATE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 格式化SD卡
     */
    public void formatSdCard(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.FORMAT_SD_CARD);
        socketRequest.setListener(commandRequestListener);
        // No confirmation step happens here; the request is issued as soon as the method is
        // called.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置自动休眠时间
     */
    public void setAutoSleepTime(EnumAutoSleepTime enumAutoSleepTime, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_AUTO_SLEEP_TIME);
        socketRequest.setListener(commandRequestListener);
        // EnumAutoSleepTime supplies the value field, so the sleep delay is limited to the
        // constants that enum defines.
        socketRequest.put("param", enumAutoSleepTime.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 将当前时间同步到相机
     */
    public void updateCameraTime(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_SET_DATETIME);
        socketRequest.setListener(commandRequestListener);
        // Utils.dateFormat() is evaluated while this request is built, so the time sent is taken
        // when the method is called.
        socketRequest.put("param", Utils.dateFormat());
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 设备降温风扇
     */
    public void fanControl(EnumFan enumFan, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_FUN_CONTROL);
        socketRequest.setListener(commandRequestListener);
        socketRequest.put("param", enumFan.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 进入待机
     */
    public void enterStandBy(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_ENTER_STANDBY);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 退出待机
     */
    public void exitStandBy(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_EXIT_STANDBY);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 设置光源频率
     */
    public void setLightFreq(EnumFreq enumFreq, CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_SET_LIGHT_FREQ);
        socketRequest.setListener(commandRequestListener);
        // Unlike most enum setters, this one reports through ResultWithParam rather than
        // ResultBase.
        socketRequest.put("param", enumFreq.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /***
     * 获取光源频率
     */
    public void getLightFreq(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_GET_LIGHT_FREQ);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);

    }

    /**
     * 电池电量
     */
    public void getBatteryLevel(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_GET_BATTERY);
        socketRequest.setListener(commandRequestListener);
        // The battery, temperature and USB queries share one shape: no param, true flag, and a
        // ResultWithParam listener.
        socketManager.executeJsonTask(socketRequest, true);

    }

    /**
     * 获取板子温度
     */
    public void getBoardTemperature(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_GET_BOARD_TMP);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);

    }

    /**
     * 获取USB状态
     */
    public void getUsbInsertedState(CommandRequestListener<ResultWithParam> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_GET_USB_INSERTED_STATE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);

    }

    /**
     * 获取摄像镜头参数
     */
    public void getCameraCalibration(CommandRequestListener<ResultCameraCalibration> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_GET_LENS_PARAM);
        socketRequest.setListener(commandRequestListener);
        // Lens parameters come back in ResultCameraCalibration rather than the generic param
        // result.
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 停止直播
     */
    public void stopLive(CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.STOP_LIVE);
        socketRequest.setListener(commandRequestListener);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 3A控制
     */
    public void set3A(Enum3ASwitch value, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.CAMERA_3A);
        socketRequest.setListener(commandRequestListener);
        // The Enum3ASwitch argument is itself named value, so value.value reads the constant's
        // value field.
        socketRequest.put("param", value.value);
        socketManager.executeJsonTask(socketRequest, true);
    }


    /**
     * 设置测光模式
     */
    public void setMetering(EnumMetering value, CommandRequestListener<ResultBase> commandRequestListener) {
        SocketRequest socketRequest = new SocketRequest(MsgId.SET_METERING);
        socketRequest.setListener(commandRequestListener);
        // Unlike the String overload of setMetering above, this one reports through ResultBase.
        socketRequest.put("param", value.value);
        socketManager.executeJsonTask(socketRequest, true);
    }

    /**
     * 获取wifi频段订阅信道
     */
    public void getWifiChannel(EnumWifiBand enumWifiChannel, WifiChannelListener<ResultGetWifiChannel> listener) {
        // Channel operations go straight to the static WifiChannelApi instead of the
        // SocketManager, and report through WifiChannelListener rather than
        // CommandRequestListener; the parameter named enumWifiChannel holds a band.
        WifiChannelApi.getWifiChannel(enumWifiChannel, listener);
    }

    /**
     * 设置wifi频段信道
     */
    public void setWifiChannel(EnumWifiBand enumWifiChannel, EnumCountryCode countryCode, EnumWifiChannel channel, WifiChannelListener<ResultSetWifiChannel> listener) {
        // The band, country code and channel enums are handed on in the same order that
        // WifiChannelApi.setWifiChannel takes them.
        WifiChannelApi.setWifiChannel(enumWifiChannel, countryCode, channel, listener);
    }

    /**
     * 获取信道质量
     */
    public void getChannelQuality(WifiChannelListener<ResultChannelQuality> listener) {
        // Needs no band argument; the quality result arrives as a ResultChannelQuality.
        WifiChannelApi.getChannelQuality(listener);
    }

    /**
     * 优化信道
     */
    public void refineChannel(WifiChannelListener<ResultSetWifiChannel> listener) {
        // Takes no band or channel and reports through ResultSetWifiChannel, the same result type
        // as setWifiChannel.
        WifiChannelApi.refineChannel(listener);
    }


    /**
     * 设置Socket推送通知监听
     */
    public void registerNotificationListener(NotificationListener listener) {
        // Stored by the shared SocketManager rather than on any request, so a listener receives
        // pushes apart from any command's own callback.
        socketManager.registerNotificationListener(listener);
    }

    /**
     * 解除Socket推送通知监听
     */
    public void unRegisterNotificationListener(NotificationListener listener) {
        // Removal is delegated to the same SocketManager that holds the registrations, so pass the
        // listener object that was registered.
        socketManager.unRegisterNotificationListener(listener);
    }


}
