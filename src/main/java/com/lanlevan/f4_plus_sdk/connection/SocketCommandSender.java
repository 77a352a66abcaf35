/*
 * Writes command requests to the camera channel, each on its own runnable. A synchronous request
 * first clears the shared lock's result, then writes its JSON. It then publishes its msgid as the
 * current id and waits on the shared lock until the receiver stores a matching reply or a
 * per-command timeout passes. The stored result, null when nothing arrived, goes to the request's
 * listener. Requests other than session start are refused without a positive session token, and
 * errors reach the request's onFailed.
 */
package com.lanlevan.f4_plus_sdk.connection;

import android.content.Context;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.type.EnumShutter;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import timber.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class SocketCommandSender {
    private SocketManager socketManager;
    private SocketChannel socketChannel;

    SocketCommandSender(SocketManager socketManager, SocketChannel socketChannel) {
        this.socketManager = socketManager;
        this.socketChannel = socketChannel;
    }

    void sendJson(SocketRequest request, boolean needReturn) {
        // Keep-alive messages always get a fresh thread, as does every request while the SDK's
        // thread pool is not running; other requests go to the pool.
        if (F4PlusSdk.getInstance().isThreadPoolRunning() && request.getMsgId().msgId != MsgId.value(MsgId.SESSION_KEEP_ALIVE)) {
            F4PlusSdk.getInstance().getExecutorService().submit(new SendCommandRunnable(request, needReturn));
        } else {
            new Thread(new SendCommandRunnable(request, needReturn)).start();
        }
    }

    private class SendCommandRunnable implements Runnable {
        private SocketRequest request;
        private boolean needReturn;

        SendCommandRunnable(SocketRequest request, boolean needReturn) {
            this.request = request;
            this.needReturn = needReturn;
        }

        @Override
        public void run() {
            try {
                // A token of 0 (never set) or -1 (after the manager's destroy) blocks every
                // request except START_SESSION, the request whose reply supplies a token.
                if (socketManager.getSessionToken() <= 0 && !request.getMsgId().equals(MsgId.START_SESSION)) {
                    request.onFailed(RvalCode.INVALID_TOKEN);
                    return;
                }

                if (needReturn) {
                    // Reset before the write so the receiver cannot match a stale id, and a result
                    // left by an earlier command is not taken as this reply.
                    socketManager.setCurrentMsgId(-1);
                    socketManager.getCommandLock().setResult(null);
                }

                // The token is read at send time; getJson adds it only when positive.
                request.setToken(socketManager.getSessionToken());
                byte[] jsonBytes = request.getJson().getBytes(Charset.forName("utf-8"));
                ByteBuffer buf = ByteBuffer.wrap(jsonBytes);

                socketChannel.write(buf);

                Timber.tag("F4PlusSdk").i("send:" + request.getJson());

                if (needReturn) {
                    synchronized (socketManager.getCommandLock()) {
                        if (needReturn) {
                            // Published inside the lock just before waiting; the receiver compares
                            // each incoming msgid with this value.
                            socketManager.setCurrentMsgId(request.getMsgId().msgId);
                            if (request.getMsgId() == MsgId.CAMERA_CAPTURE) {
                                // Capture waits for the timeout mapped from the saved shutter
                                // setting (0 when none is saved) plus 30000 ms; if that setting
                                // maps to 2000 ms, the wait is 32000 ms.
                                int shutterTimeout = EnumShutter.valueTimeoutOf(F4PlusSdk.getApplication().getSharedPreferences("camera_state", Context.MODE_PRIVATE).getInt("shutter", 0));
                                int timeout = shutterTimeout + 30000;
                                Timber.i("照片超时时间 :" + timeout);
                                socketManager.getCommandLock().wait(timeout);
                            } else if (request.getMsgId() == MsgId.CAMERA_START_RECORD || request.getMsgId() == MsgId.CAMERA_STOP_RECORD || request.getMsgId() == MsgId.START_TIMELAPSE_RECORD || request.getMsgId() == MsgId.STOP_TIMELAPSE_RECORD) {
                                // Recording and timelapse start and stop wait up to 20 s,
                                // heartbeat 5 s, every other command 10 s.
                                socketManager.getCommandLock().wait(20000);
                            } else if (request.getMsgId() == MsgId.HEARTBEAT) {
                                socketManager.getCommandLock().wait(5000);
                            } else {
                                socketManager.getCommandLock().wait(10000);
                            }

                            // wait returns on notify and on timeout alike, so the result is null
                            // when no matching reply was stored in time, and the listener receives
                            // that null.
                            String result = socketManager.getCommandLock().getResult();
                            request.handlerResult(result);
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Interruption while waiting reports SOCKET_INTERRUPTED; a failed write reports
                // SOCKET_IO_EXCEPTION.
                request.onFailed(RvalCode.SOCKET_INTERRUPTED);
            } catch (IOException e) {
                e.printStackTrace();
                request.onFailed(RvalCode.SOCKET_IO_EXCEPTION);
            }
        }
    }

}
