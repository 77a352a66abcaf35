/*
 * Owns the TCP command connection to the camera at the configured host on port 7666, and the state
 * the sender and receiver share. connect waits for WiFi, opens the channel, builds a receiver and
 * sender on it and starts a session; callers then send through executeJsonTask. The session token,
 * the current synchronous msgid and the command lock tie a sender waiting for a reply to the
 * receiver that delivers it. Listeners are told of unmatched messages, and destroy stops the
 * receiver, invalidates the token and closes the channel.
 */
package com.lanlevan.f4_plus_sdk.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.api.NotificationListener;
import com.lanlevan.f4_plus_sdk.api.OnInitListener;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.Constant;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import timber.log.Timber;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketManager {

    /**
     * Connect timeout in milliseconds, used in connectSocketCommand.
     */
    private static final int DEFAULT_SOCKET_CONNECT_TIME_OUT = 5000;
    /**
     * Passed to setSoTimeout, where 0 means no read timeout.
     */
    private static final int DEFAULT_SOCKET_READ_TIME_OUT = 0;
    /**
     * Static, so the host is shared by every manager; setPathCamera must run before connect to
     * take effect.
     */
    private static String pathCamera = Constant.ROUTER_HOST;
    private SocketChannel socketJson;

    private SocketCommandReceiver socketCommandReceiver;
    private SocketCommandSender socketCommandSender;

    /**
     * 0 until a session or heartbeat reply supplies a token, and -1 after destroy; the sender
     * refuses both for everything but START_SESSION.
     */
    private AtomicInteger sessionToken = new AtomicInteger(0);
    /**
     * Monitor and single reply slot shared by the sender, which waits on it, and the receiver,
     * which fills it and notifies.
     */
    private CommandLock commandLock = new CommandLock();
    private AtomicInteger currentMsgId = new AtomicInteger(-1); //当前正在发送的消息号码,这主要用于同步指令时的比对

    /**
     * Synchronized set, so registration from any thread is guarded, and a listener added twice is
     * held once.
     */
    private Set<NotificationListener> notificationListenerSet = Collections.synchronizedSet(new HashSet<NotificationListener>());

    /**
     * Pending requests added by putRequest and taken out by msgid in getRequest; destroy clears
     * it.
     */
    private List<SocketRequest> requestList = new ArrayList<>();

    public SocketManager() {
    }


    public static void setPathCamera(String pathCamera) {
        SocketManager.pathCamera = pathCamera;
    }

    public static String getPathCamera() {
        return pathCamera;
    }

    public int getSessionToken() {
        return sessionToken.get();
    }

    public void setSessionToken(int sessionId) {
        this.sessionToken.set(sessionId);
    }

    public int getCurrentMsgId() {
        return currentMsgId.get();
    }

    public void setCurrentMsgId(int currentMsgId) {
        this.currentMsgId.set(currentMsgId);
    }

    public synchronized void registerNotificationListener(NotificationListener notificationListener) {
        if (notificationListenerSet != null)
            notificationListenerSet.add(notificationListener);
    }

    public synchronized void unRegisterNotificationListener(NotificationListener notificationListener) {
        if (notificationListenerSet != null)
            notificationListenerSet.remove(notificationListener);
    }

    CommandLock getCommandLock() {
        return commandLock;
    }

    /**
     * 连接socket
     */
    public synchronized void connect(final OnInitListener onInitListener) {
        try {
            int count = 0;
            int maxTries = 15;
            while (count < maxTries) {
                if (!isNetworkAvailable()) {
                    try {
                        Timber.i("网络不可用,重试第 %d 次", count);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                } else {
                    Timber.i("网络已可用");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            if (socketJson == null || !socketJson.isConnected()) {
                Timber.i("socketJson.isConnected() == false --> SocketChannel.open()");
                Timber.i("start connect socket.");
                socketJson = SocketChannel.open();
                // Nagle is turned off so short commands go out at once; keep-alive lets the OS
                // probe an idle link.
                socketJson.socket().setTcpNoDelay(true);
                socketJson.socket().setKeepAlive(true);

                socketJson.socket().setSoTimeout(DEFAULT_SOCKET_READ_TIME_OUT);

                // initializeWithCamera runs only after the channel, receiver and sender exist.
                connectSocketCommand();
                initializeWithCamera(onInitListener);

            } else {
                Timber.i("socketJson.isConnected() == true --> initializeWithCamera(onInitListener)");
                initializeWithCamera(onInitListener);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Timber.i("相机通讯socket连接失败");
            initFailed(onInitListener, RvalCode.SOCKET_CONNECT_FAILED);
        }
    }


    public boolean isConnected() {
        return socketJson != null && socketJson.isConnected();
    }

    /**
     * Checks only the WiFi network; returns false when the connectivity service or the WiFi info
     * is missing.
     */
    private boolean isNetworkAvailable() {
        Context context = F4PlusSdk.getApplication().getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = null;
        if (connectivityManager != null) {
            mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        if (mWiFiNetworkInfo != null) {
            return mWiFiNetworkInfo.isConnected();
        }
        return false;
    }

    private void connectSocketCommand() throws IOException {
        Timber.i("开始连接命令socket");
        // Blocks up to 5000 ms; the host is read from the static path at this moment.
        socketJson.socket().connect(new InetSocketAddress(getPathCamera(), 7666), DEFAULT_SOCKET_CONNECT_TIME_OUT);
        if (socketJson.isConnected())
            Timber.i("命令socket连接成功!");
        else
            Timber.i("命令socket连接失败!");
        //连接失败时connect会抛出异常，不会执行到这里
        socketCommandReceiver = new SocketCommandReceiver(this, socketJson);
        // Both share the one channel: the receiver reads from it on its own thread while the
        // sender writes to it.
        socketCommandSender = new SocketCommandSender(this, socketJson);

    }

    /**
     * Before the first successful connect the sender is null, and the request is dropped without
     * any callback.
     */
    public void executeJsonTask(SocketRequest request, boolean needReturn) {
        if (socketCommandSender != null) {
            socketCommandSender.sendJson(request, needReturn);
        }
    }

    /**
     * Called on the main thread through the receiver's handler. It walks a copy, since a listener
     * may unregister while it is told (a disconnect does).
     */
    synchronized void notifyNotifications(MsgId msgId, int rval) {
        for (NotificationListener notificationListener : new ArrayList<>(notificationListenerSet)) {
            notificationListener.onReceive(msgId, rval);
        }
    }

    /**
     * 连接建立后 初始化与相机的配置
     */
    void initializeWithCamera(final OnInitListener onInitListener) {
        // The session start's outcome decides success or failure, and both are posted to the main
        // thread by the helpers below.
        F4PlusSdk.getInstance().startSession(new CommandRequestListener<ResultBase>() {
            @Override
            public void onSuccess(ResultBase success) {
                super.onSuccess(success);
                initSuccess(onInitListener);
            }

            @Override
            public void onFailure(RvalCode rvalCode) {
                super.onFailure(rvalCode);
                initFailed(onInitListener, rvalCode);
            }
        });
    }

    private void initSuccess(final OnInitListener onInitListener) {
        // A main-looper handler makes onInitialized run on the UI thread, whatever thread connect
        // ran on.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                onInitListener.onInitialized();
            }
        });
    }

    private void initFailed(final OnInitListener onInitListener, final RvalCode rvalCode) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                onInitListener.onInitializeFailed(rvalCode);
            }
        });
    }

    public void putRequest(SocketRequest request) {
        requestList.add(request);
    }

    /**
     * Returns and removes the first request with the given id; the loop returns right after
     * remove, so iteration never continues over the changed list. A null id or no match gives
     * null.
     */
    public SocketRequest getRequest(MsgId msgId) {
        for (SocketRequest request : requestList) {
            if (msgId != null && msgId.equals(request.getMsgId())) {
                requestList.remove(request);
                return request;
            }
        }
        return null;
    }

    /**
     * Raises the receiver's stop flag first, then sets the token to -1 so new sends fail with
     * INVALID_TOKEN, then closes the channel. Nulling socketJson makes the next connect open a
     * fresh channel. Returns true in every case.
     */
    public synchronized boolean destroy() {
        if (socketCommandReceiver != null) {
            socketCommandReceiver.destroy();
        }
        sessionToken.set(-1);

        if (socketJson != null && socketJson.isConnected()) {
            try {
                socketJson.close();
                Timber.i("socket json close success.");
            } catch (IOException e) {
                Timber.i("socket json close failed." + e.getMessage());
                e.printStackTrace();
            }
        }
        requestList.clear();
        socketJson = null;
        return true;
    }


    /**
     * Its monitor is what the sender waits on and the receiver notifies, and result carries the
     * reply text between them.
     */
    class CommandLock {
        String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

}
