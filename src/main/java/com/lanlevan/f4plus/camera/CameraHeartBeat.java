/*
 * Polls the camera every 3 seconds through the SDK and turns each heartbeat reply into battery,
 * storage and SD-card messages for CameraManager. It also runs a reconnect loop after repeated
 * failures. startHeartBeat registers the notification listener and schedules a Timer task. The
 * heartHandling flag keeps one heartbeat request in flight at a time and is cleared in onFinish.
 * failCount is reset by successful replies and by HEARTBEAT notifications. Once it reaches
 * MAX_RECONNECT_COUNT, the timer is stopped and reconnectSocket retries, 3 seconds apart, while
 * the Wi-Fi SSID still matches the first one recorded.
 */
package com.lanlevan.f4plus.camera;

import android.os.Handler;
import android.os.Message;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.api.NotificationListener;
import com.lanlevan.f4_plus_sdk.api.OnInitListener;
import com.lanlevan.f4_plus_sdk.enitity.ResultHeartBeat;
import com.lanlevan.f4_plus_sdk.type.EnumCameraSdcardState;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import timber.log.Timber;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.libs.FileUtil;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 相机心跳状态获取
 */
public class CameraHeartBeat {
    /**
     * True while a heartbeat request is outstanding, so timer ticks that find it set are skipped
     * instead of stacking requests behind a slow reply.
     */
    private boolean heartHandling = false;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Consecutive heartbeat failures, reset by any successful reply or HEARTBEAT notification.
     */
    private int failCount = 0;
    private int checkCount = 0;
    /**
     * Failed connect attempts in the current reconnect cycle; zero marks the first attempt, which
     * reports the reconnecting state.
     */
    private int connectCount = 0;
    /**
     * SSID captured after the first successful heartbeat; reconnects continue only while the
     * current SSID equals it.
     */
    String lastSSID = null;
    private final int MAX_RECONNECT_COUNT=5;
    /*剩余存储空间*/
    private static long storage = -1L;
    private final static long Storage_1G = 1*1024*1024*1024L;
    private final static long Storage_100M = 100*1024*1024l;

    /**
     * Last SD-card state taken from a heartbeat; it stays SD_CARD_NOTYPE until the first reply.
     */
    private static EnumCameraSdcardState cameraSdcardState= EnumCameraSdcardState.SD_CARD_NOTYPE;

    /**
     * One-shot warning flags: each is cleared when its warning is sent and set again once the
     * value rises back above the threshold.
     */
    private boolean tipLowBattery10=true;
    private boolean tipLowBattery20=true;
    private boolean tipLowStorage100M=true;
    private boolean tipLowStorage1G=true;

    /**
     * 相机消息通知监听
     */
    private NotificationListener notificationListener = new NotificationListener() {

        @Override
        public void onReceive(MsgId msgId, int i2) {
            // A HEARTBEAT notification counts as proof the camera is alive, even when polled
            // requests are failing.
            Message msg = new Message();
            switch (msgId) {
                case HEARTBEAT://心跳包通知
                    Timber.i("消息获取到心跳数据");
                    failCount = 0;
                    break;
                default:
                    break;
            }

        }
    };

    public CameraHeartBeat() {

    }

    public void setHeartHandling(boolean handling) {
        this.heartHandling = handling;
    }

    /**
     * 启动心跳监听socket状态
     */
    public void startHeartBeat() {
        Timber.i("startHeartBeat");
        F4PlusSdk.getInstance().registerNotificationListener(notificationListener);
        // Clearing the guard and re-arming every warning lets a restarted session send requests
        // and warnings again.
        heartHandling = false;
        tipLowStorage1G=true;
        tipLowStorage100M=true;
        tipLowBattery10=true;
        tipLowBattery20=true;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (heartHandling) {
                    return;
                } else {
                    heartHandling = true;
                }
                F4PlusSdk.getInstance().sendHeartbeat(new CommandRequestListener<ResultHeartBeat>() {

                    @Override
                    public void onSuccess(ResultHeartBeat resultHeartBeat) {
                        super.onSuccess(resultHeartBeat);
                        if (resultHeartBeat != null && resultHeartBeat.getParam() != null) {
                            computeBattery(resultHeartBeat.getParam().getAdapter(), resultHeartBeat.getParam()
                                    .getBat_percent(), resultHeartBeat.getParam().getBat_current());
                            // The reported capacity is multiplied by 1024 before the byte
                            // thresholds are compared; for example, 102400 becomes 104857600,
                            // exactly 100M, which is not below Storage_100M.
                            computeRemainStorage(resultHeartBeat.getParam().getRemain_capacity()* 1024L);
                            storage = resultHeartBeat.getParam().getRemain_capacity()* 1024L;
                            // Stored before notifySdcardState because that method sends this
                            // static field, not its argument.
                            cameraSdcardState=EnumCameraSdcardState.valueOf(resultHeartBeat.getParam().getSdcard_state());
                            notifySdcardState(resultHeartBeat.getParam().getSdcard_state());
                            failCount = 0;

                        }
                        if (lastSSID == null) {
                            lastSSID = NetworkUtils.getSSID(F4Application.getAppContext());
                        }
                    }

                    @Override
                    public void onFailure(RvalCode rvalCode) {
                        super.onFailure(rvalCode);
                        Timber.i("sendHeartbeat onFailure :" + failCount);
                        // The check comes before the increment, so failures 1 to 5 raise failCount
                        // to 5 and the sixth consecutive failure triggers the reconnect.
                        if (failCount >= MAX_RECONNECT_COUNT) {
                            Timber.e(MAX_RECONNECT_COUNT+"次心跳失败,相机断连");
                            // The timer is stopped first so heartbeats are not sent during
                            // reconnect; connectCount is reset so the reconnecting state is
                            // reported.
                            stopHeartBeat();
                            connectCount = 0;
                            reconnectSocket();
                        }
                        failCount++;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clearing the guard here lets the next timer tick send a new request
                        // after success or failure.
                        heartHandling = false;
                    }
                });
            }
        };
        timer = new Timer();
        // The first run is immediate, then every 3000 ms on the Timer's own background thread.
        timer.schedule(timerTask, 0, 3000);
    }

    /**
     * socket断开后循环重连
     */
    private void reconnectSocket() {
        // The SDK connection is torn down before every attempt, including the delayed retries.
        F4PlusSdk.getInstance().destroy();
        if (connectCount==0) {//重连状态
            CameraManager.getInstance().updateStateReconnecting();
        }
        F4PlusSdk.getInstance().connect(new OnInitListener() {
            @Override
            public void onInitialized() {
                Timber.i("socket重连成功");
                // A successful connect on a different SSID is reported as a Wi-Fi disconnect, not
                // a reconnect.
                if (!lastSSID.equals(NetworkUtils.getSSID(F4Application.getAppContext()))) {//如果重新连接的SSID与连接前第一次获取的SSID不相同
                    CameraManager.getInstance().updateStateDisconnected(MsgId.NOTIFY_WIFI_DISCONNECTED);
                    return;
                }
                connectCount = 0;
                CameraManager.getInstance().updateStateReConnected();
            }

            @Override
            public void onInitializeFailed(RvalCode rvalCode) {
                connectCount++;
                // With MAX_RECONNECT_COUNT at 5, the fifth failed attempt ends the loop as
                // disconnected.
                if (connectCount >= MAX_RECONNECT_COUNT) {
                    CameraManager.getInstance().updateStateDisconnected(MsgId.NOTIFY_WIFI_DISCONNECTED);
                    Timber.i("socket重连失败");
                } else {
                    // new Handler() binds to the calling thread's Looper and runs the retry check
                    // 3000 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String ssid = NetworkUtils.getSSID(F4Application.getAppContext());
                            Timber.i("socket重连 :" + connectCount + "," + lastSSID + "," + ssid);
                            // An empty or changed SSID means the phone has left the camera's
                            // network, so retrying stops.
                            if (ssid == null || ssid.isEmpty() || !lastSSID.equals(ssid)) {
                                CameraManager.getInstance().updateStateDisconnected(MsgId.NOTIFY_WIFI_DISCONNECTED);
                            } else {
                                reconnectSocket();
                            }
                        }
                    }, 3000);
                }
            }
        });

    }

    /**
     * Returns -1 until the first heartbeat reply sets it.
     */
    public static long getStorage() {
        return storage;
    }

    public static void setStorage(long storage) {
        CameraHeartBeat.storage = storage;
    }

    public static EnumCameraSdcardState getCameraSdcardState(){
        return cameraSdcardState;
    }

    public static void setCameraSdcardState(EnumCameraSdcardState cameraSdcardState1){
            cameraSdcardState=cameraSdcardState1;
    }

    /**
     * A negative value skips the warnings but still sends message 5 with an empty string. Zero
     * sends no warning. The 100M case is checked first, so a value below 100M sends only that
     * warning and also silences the 1G warning. Flags re-arm only when the value is strictly above
     * the threshold.
     */
    private void computeRemainStorage(long storage) {
        String storageStr = "";
        if (storage >= 0) {
            storageStr = FileUtil.formetFileSize(storage);
            Timber.i("computeRemainStorage :"+storage+","+tipLowStorage1G);
            if (storage < Storage_100M && storage > 0 && tipLowStorage100M){
                tipLowStorage100M=false;
                tipLowStorage1G=false;
                Message msg = new Message();
                msg.what = 8;//存储空间低于100M
                msg.obj = "100M";
                CameraManager.getInstance().notifyClient(msg);
                Timber.i("CM_CAMERA_LOW_STORAGE_LEVEL1");
            }else if (storage < Storage_1G && storage > 0 && tipLowStorage1G){
                tipLowStorage1G=false;
                Message msg = new Message();
                msg.what = 9;//存储空间低于1G
                msg.obj = "1G";
                CameraManager.getInstance().notifyClient(msg);
                Timber.i("CM_CAMERA_LOW_STORAGE_LEVEL2");
            }
            if (storage>Storage_1G){
                tipLowStorage1G=true;
            }
            if (storage>Storage_100M){
                tipLowStorage100M=true;
            }
        }
        Message msg = new Message();
        msg.what = 5;//剩余存储空间
        msg.obj = storageStr;
        Timber.i("sdcard :" + storageStr);
        CameraManager.getInstance().notifyClient(msg);
    }

    /**
     * Charging ("in") or a negative percentage is sent as -1 with no warnings. Low warnings also
     * need batPre above zero. Example: 15 sends the 20% warning once, a later 8 sends the 10%
     * warning, and 25 re-arms both.
     */
    private void computeBattery(String chargeState, int batteryRemain, int batPre) {
        if (batteryRemain < 0 || "in".equals(chargeState)) {//充电中
            batteryRemain = -1;
        } else {
            if (batteryRemain <= 10 && batPre>0 && tipLowBattery10) {
                tipLowBattery10=false;
                tipLowBattery20=false;
                Message msg = new Message();
                msg.what = 6;//电量低于10%
                msg.obj = 10;
                CameraManager.getInstance().notifyClient(msg);
            } else if (batteryRemain <= 20 && batPre>0 && tipLowBattery20) {
                tipLowBattery20=false;
                Message msg = new Message();
                msg.what = 7;//电量低于20%
                msg.obj = 20;
                CameraManager.getInstance().notifyClient(msg);
            }
            if (batteryRemain>10){
                tipLowBattery10=true;
            }
            if (batteryRemain>20){
                tipLowBattery20=true;
            }
        }

        Message msg = new Message();
        msg.what = 4;//剩余电量
        msg.obj = chargeState;
        msg.arg1 = batteryRemain;
        CameraManager.getInstance().notifyClient(msg);
    }

    /**
     * The message carries the static cameraSdcardState, so callers set that field first, as the
     * heartbeat handler does.
     */
    public void notifySdcardState(int state){
        Message msg = new Message();
        msg.what = 18;//SD卡状态
        msg.obj = cameraSdcardState;
        CameraManager.getInstance().notifyClient(msg);
    }


    /**
     * The null checks let this run when already stopped; Timer.cancel does not interrupt a tick
     * that is already running.
     */
    public void stopHeartBeat() {
        F4PlusSdk.getInstance().unRegisterNotificationListener(notificationListener);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

}
