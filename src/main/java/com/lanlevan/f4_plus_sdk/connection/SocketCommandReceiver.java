/*
 * Reads the camera's TCP command channel on its own thread and cuts the byte stream into complete
 * JSON objects by counting braces. It then dispatches each object. A reply whose msgid matches the
 * id the sender is waiting on is stored in the manager's shared command lock, and the waiting
 * sender is woken. Other messages are posted to the main thread as notifications. Session and
 * heartbeat replies update the manager's token, and keep-alive queries are answered directly; the
 * reading thread starts in the constructor and runs until destroy raises the stop flag.
 */
package com.lanlevan.f4_plus_sdk.connection;

import android.os.Handler;
import android.os.Looper;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketCommandReceiver {
    private SocketManager socketManager;
    public SocketChannel socketChannel;
    /**
     * Notifications are posted through this handler so listeners run on the main thread rather
     * than on the reading thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    //控制消息接收线程运行的开关
    private AtomicBoolean interruptReceiveThread = new AtomicBoolean(false);

    private Thread threadJsonReceiver;

    /**
     * The reading thread is started here, so data is consumed as soon as the receiver is built.
     */
    SocketCommandReceiver(SocketManager socketManager, SocketChannel socketChannel){
        this.socketManager = socketManager;
        this.socketChannel = socketChannel;
        threadJsonReceiver = new Thread(new RunnableReceive());
        threadJsonReceiver.start();

    }

    /**
     * Only raises the stop flag; the loop tests it before each read batch, so the thread leaves
     * once its current batch ends.
     */
    void destroy(){
        interruptReceiveThread.set(true);
    }

    private class RunnableReceive implements Runnable{
        /**
         * One 1024-byte buffer is reused for every read; a longer message arrives over several
         * reads and is joined in jsonBuild.
         */
        private ByteBuffer bytesInput = ByteBuffer.allocate(1024);
        @Override
        public void run() {
            // Holds received text across outer iterations, so a partial object left after
            // extraction is completed by the next batch.
            StringBuilder jsonBuild = new StringBuilder();

            while (!interruptReceiveThread.get()) {
                ByteArrayOutputStream arrayBuffInput = new ByteArrayOutputStream();
                try {
                    int numBytesRead;
                    // Keeps reading until the accumulated text holds at least one complete object;
                    // a return of -1 (end of stream) also ends this loop.
                    while ((numBytesRead = socketChannel.read(bytesInput)) != -1) {
                        // rewind moves the position back to 0 so the n bytes just read can be
                        // copied out; clear below resets the buffer for the next read.
                        bytesInput.rewind();
                        byte[] arrayUsedBytesInput = new byte[numBytesRead];
                        bytesInput.get(arrayUsedBytesInput);
                        arrayBuffInput.write(arrayUsedBytesInput);
                        bytesInput.clear();

                        // Each chunk is decoded on its own with the platform default charset.
                        jsonBuild.append(new String(arrayUsedBytesInput));

                        int endPosition = validateJson(jsonBuild.toString());

                        if(endPosition > 0){
                            break;
                        }
                    }
                    // One batch may hold several objects, e.g. "{a}{b}{c"; the loop below hands on
                    // "{a}" and "{b}" and leaves "{c" for later.
                    String allAvailableJson = jsonBuild.toString();

                    while (true){
                        int endPosition = validateJson(allAvailableJson);

                        if(endPosition <= 0){
                            break;
                        }

                        // Text before the first '{' is left out of the extracted object;
                        // endPosition is counted from the start of the whole buffer, so substring
                        // and delete cut the same prefix.
                        String nextJson = allAvailableJson.substring(allAvailableJson.indexOf('{'), endPosition);
                        allAvailableJson = allAvailableJson.substring(endPosition);
                        handleResult(nextJson);

                        // Keeps jsonBuild in step with allAvailableJson so the unfinished tail
                        // survives to the next outer iteration.
                        jsonBuild.delete(0, endPosition);

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (arrayBuffInput != null) {
                        try {
                            arrayBuffInput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * @param json 待检测json符合否
     * @return 第一个完整JSON字符串末尾之后的位置,不完整返回0
     */
    public int validateJson(String json) {
        // Counts braces from the start and returns the index just past the point where the opening
        // and closing counts first match after at least one '{'. For {"a":{}}{ the counts meet at
        // index 7, giving 8; for {"a": they never meet, giving 0, as does an empty string.
        char[] chars = json.toCharArray();
        int leftCount = 0, rightCount = 0;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if ('{' == c) leftCount++;
            else if ('}' == c) rightCount++;
            if (leftCount > 0 && leftCount == rightCount) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Parses one object; malformed text or a missing or non-integer "msgid" raises JSONException,
     * which is logged and the message dropped.
     */
    private void handleResult(String result) {
        try {
            Timber.tag("F4PlusSdk").i("handleResult:" + result);
            JSONObject jsonObject = new JSONObject(result);
            int msgIdInt = jsonObject.getInt("msgid");
            // An unknown id gives null; the special cases below are then skipped and the message
            // falls through to the matching or notification step.
            MsgId msgId = MsgId.valueOf(msgIdInt);
            if (msgId != null) {
                // START_SESSION and HEARTBEAT replies both refresh the session token the sender
                // attaches to later requests; they still go on to the matching step below.
                if (MsgId.START_SESSION.equals(msgId)) {
                    if (jsonObject.has("token")) {
                        int token = jsonObject.getInt("token");
                        socketManager.setSessionToken(token);
                    }

                } else if (MsgId.HEARTBEAT.equals(msgId)) {
                    if (jsonObject.has("token")) {
                        int token = jsonObject.getInt("token");
                        socketManager.setSessionToken(token);
                    }

                } else if (MsgId.SESSION_KEEP_ALIVE.equals(msgId)) {
                    // Keep-alive queries are answered at once and return early, so they never wake
                    // a waiting sender or reach listeners.
                    F4PlusSdk.getInstance().responseSessionQuery();

                    return;
                }

            }
            // Removes the first pending request stored for this id from the manager's list.
            socketManager.getRequest(msgId);
            // The sender publishes its msgid just before waiting, so a match marks the reply to
            // the synchronous command in flight; the text is stored and the sender woken under the
            // monitor it waits on.
            if (msgIdInt == socketManager.getCurrentMsgId()) {
                synchronized (socketManager.getCommandLock()) {
                    socketManager.getCommandLock().setResult(result);
                    socketManager.getCommandLock().notify();
                }
            } else {
                // Notifications without an "rval" field are reported with 0.
                int rval = 0;
                if (jsonObject.has("rval")) {
                    rval = jsonObject.getInt("rval");
                }
                final int finalRval = rval;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        socketManager.notifyNotifications(msgId, finalRval);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
