/*
 * Watches system Wi-Fi broadcasts and reports lost connectivity to CameraManager as
 * NOTIFY_WIFI_DISCONNECTED when the Wi-Fi radio is switched off or the supplicant reports
 * DISCONNECTED; all other states are only logged. The receiver is active only between
 * registerReceiver() and unregisterReceiver(), and the isRegister flag makes repeated calls to
 * either return without effect.
 */
package com.lanlevan.f4plus.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.lanlevan.f4_plus_sdk.type.MsgId;
import timber.log.Timber;

public class CameraWifiListener {
    /**
     * Tracks whether networkListener is registered, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean isRegister = false;

    private BroadcastReceiver networkListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION: // Wi-Fi 打开与否
                    int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    switch (wifistate) {
                        case WifiManager.WIFI_STATE_DISABLED: // 是否关闭
                            Timber.i("wifi已关闭");
                            // Switching Wi-Fi off is reported with the same message id as the
                            // supplicant DISCONNECTED path.
                            CameraManager.getInstance().updateStateDisconnected(MsgId.NOTIFY_WIFI_DISCONNECTED);
                            break;
                        case WifiManager.WIFI_STATE_DISABLING: // 是否正在关闭
                            Timber.i("wifi正在关闭");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED: // 是否已经打开
                            Timber.i("wifi已打开");
                            break;
                        case WifiManager.WIFI_STATE_ENABLING: // 是否正在打开
                            Timber.i("wifi正在打开");
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN: // 状态未知
                            Timber.i("wifi状态未知");
                            break;

                    }
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION: // 无线连接状态变化
                    // Null when the extra is absent; a null state falls through to the final else
                    // branch and is only logged.
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    Timber.i("SupplicantState " + state);
                    if (state == SupplicantState.COMPLETED) {
                        // 连接成功，无需处理
                    } else if (state == SupplicantState.DISCONNECTED) {
                        Timber.i("wifi已断开");
                        CameraManager.getInstance().updateStateDisconnected(MsgId.NOTIFY_WIFI_DISCONNECTED);
                    } else {
                        // Transitional supplicant states such as scanning or associating reach
                        // this branch and leave the camera state unchanged.
                        Timber.i("wifi已断开,state = " + state);
                    }
                    break;
            }
        }
    };
    /**
     * The same context must be used to register and to unregister the receiver.
     */
    private Context context;

    public CameraWifiListener(Context context) {
        this.context = context;
    }

    public void registerReceiver() {
        if (isRegister) {
            return;
        }
        // 注册网络操作系统发出的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(networkListener, filter);
        // Set only after registration returns, so if registerReceiver throws, isRegister stays
        // false and a later call can retry.
        isRegister = true;
    }

    public void unregisterReceiver() {
        if (!isRegister) {
            return;
        }
        context.unregisterReceiver(networkListener);
        isRegister = false;
    }
}
