/*
 * Watches connectivity and login broadcasts while the service runs, and pauses all uploads in the
 * shared upload queue in three cases: the network is lost, the connection drops from WiFi to
 * mobile data, or a login-state broadcast arrives while the user is logged out. onCreate records
 * the starting network state in lastState and registers netChangeReceiver, and onDestroy
 * unregisters it, so the receiver lives exactly as long as the service. Each WiFi broadcast
 * reclassifies the network with getNetState and compares the result with lastState. The pause
 * helpers all end in pauseAll, which touches UploadTask only when something is uploading and shows
 * a toast only when given a message.
 */
package com.lanlevan.f4plus.ui.account.project.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.NetworkUtil;
import com.lanlevan.module.net.user.NetIdentity;

/**
 * ServiceUploadCheckNet
 * 上传过程中网络变化的服务
 */
public class ServiceUploadCheckNet extends Service {

    private static final String ACTION_LOGIN_STATE_CHANGE = "com.lanlevan.login.stateChange";
    private static final int STATE_NET_NO = -1;
    private static final int STATE_NET_WIFI = 1;
    private static final int STATE_NET_MOBILE = 2;
    /**
     * Last classified network state, always one of the three STATE_NET_ values; seeded in onCreate
     * and updated only after a WiFi broadcast that changed it.
     */
    private int lastState = STATE_NET_NO;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs as a started
        // service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read before registering, so the first broadcast is compared with the real starting state
        // rather than the STATE_NET_NO default.
        lastState = getNetState();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ACTION_LOGIN_STATE_CHANGE);
        // Registered on the service context, so it must be paired with the unregister in onDestroy
        // or the receiver outlives the service.
        registerReceiver(netChangeReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(this, "服务已启动 !!!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(this, "服务已销毁 !!!");
        unregisterReceiver(netChangeReceiver);
    }


    /**
     * 网络变化监听
     */
    BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(this, "onReceiveBroadcast()" + action);

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = getNetState();

                // Repeated broadcasts for an unchanged state, such as WiFi staying connected,
                // return here, so pauses fire only on transitions.
                if (lastState == state) {
                    // 网络无变化
                    return;
                }

                // Only two transitions pause: any state to no network, and WiFi to mobile. Mobile
                // to WiFi, or no network to any connection, is only recorded in lastState.
                if (state == STATE_NET_NO) {
                    //无网络连接 , 将所有的任务暂停
                    pauseAllNoNet();
                } else if (lastState == STATE_NET_WIFI && state == STATE_NET_MOBILE) {
                    //从WiFi切换成手机流量 , 将所有的任务暂停
                    pauseAllNetChange();
                }

                lastState = state;

            } else if ((ACTION_LOGIN_STATE_CHANGE.equals(action))) {
                // The broadcast carries no state here; pauseAllLogout checks the login status
                // itself.
                pauseAllLogout();
            }

        }
    };

    /**
     * 无网络连接
     */
    private void pauseAllNoNet() {
        LogUtil.i(this, "没有网络连接,暂停所有任务");
        String tip = getString(R.string.project_uploadNetChangePauseAllTip);
        pauseAll(tip);
    }

    /**
     * 网络改变
     */
    private void pauseAllNetChange() {
        LogUtil.i(this, "检测到网络从WiFi切换到手机流量, 暂停所有任务");
        String tip = getString(R.string.project_uploadNetChangePauseAllTip);
        pauseAll(tip);
    }

    /**
     * 退出登录
     */
    private void pauseAllLogout() {
        LogUtil.i(this, "用户退出登录,暂停上传");
        // Pauses only when the user is now logged out, and passes null so no toast is shown.
        if (!NetIdentity.isLogin()) {
            pauseAll(null);
        }
    }

    /**
     * Shared by all three triggers. Example: with no alive upload it only logs, so a network drop
     * while idle shows no toast.
     */
    private void pauseAll(String msg) {
        boolean hasUploadingFile = UploadTask.get().hasUploadingFile();
        if (hasUploadingFile) {
            UploadTask.get().pauseAll();
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        } else {
            LogUtil.i(this, "没有正在上传的任务");
        }
    }

    /**
     * 获取网络状态
     */
    private int getNetState() {
        boolean netAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
        if (!netAvailable) {
            LogUtil.e(this, "没有网络链接");
            return STATE_NET_NO;
        } else {
            //网络连接,判断当前是移动链接还是WiFi
            ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                // The active network type decides the state. Mobile maps to STATE_NET_MOBILE, any
                // type other than mobile or WiFi is treated as WiFi, and only a WiFi type falls
                // through to the connected check below.
                int type = connManager.getActiveNetworkInfo().getType();

                if (type == ConnectivityManager.TYPE_MOBILE) {
                    LogUtil.e(this, "移动网络链接 !!! ");
                    return STATE_NET_MOBILE;
                } else if (type != ConnectivityManager.TYPE_WIFI) {
                    LogUtil.e(this, "未网络链接,当WiFi网络处理");
                    return STATE_NET_WIFI;
                }

                // A WiFi type that NetworkUtil reports as not connected is classified as no
                // network.
                if (NetworkUtil.checkWifiConnected(getApplicationContext())) {
                    LogUtil.e(this, "WiFi已连接 !!! ");
                    return STATE_NET_WIFI;
                } else {
                    LogUtil.e(this, "WiFi未连接 !!! ");
                    return STATE_NET_NO;
                }
            } else {
                return STATE_NET_NO;
            }
        }
    }
}
