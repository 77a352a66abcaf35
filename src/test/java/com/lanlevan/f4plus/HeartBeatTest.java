/*
 * Checks that the heartbeat between CameraManager and the connected camera reports battery and SD
 * card changes to listeners, and that it reconnects after the camera stops answering. A
 * main-looper Handler, registered with addCameraInfoListener, collects every message it is sent.
 * The test changes the camera's state and waits for the matching messages. Then it silences the
 * camera until the state becomes RECONNECTING, and lets it answer again until the camera is
 * connected. The finally block puts the camera back to a full card state, good battery and
 * answering, whatever fails.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.connectCamera;
import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanlevan.f4_plus_sdk.type.EnumCameraSdcardState;
import com.lanlevan.f4plus.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

    @Test
    public void heartbeatReportsBatteryAndCardAndReconnectsAfterFailures() throws Exception {
        CameraStandIn camera = connectCamera();
        List<Message> received = new CopyOnWriteArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                received.add(Message.obtain(msg));
            }
        };
        CameraManager.getInstance().addCameraInfoListener(screen);
        try {
            camera.setBattery(15, false);
            camera.setSdState(3);
            // A battery of 15 gives both a battery report carrying 15 in arg1 and a level-two
            // low-battery notice.
            waitUntil(() -> received.stream().anyMatch(m -> m.what == CameraManager.CameraNotify.CM_CAMERA_BATTERY && m.arg1 == 15), 10000);
            waitUntil(() -> received.stream().anyMatch(m -> m.what == CameraManager.CameraNotify.CM_CAMERA_LOW_BATTERY_LEVEL2), 10000);
            // The card state set above has to arrive as SD_CARD_FULL in the message's obj.
            waitUntil(() -> received.stream().anyMatch(m -> m.what == CameraManager.CameraNotify.CM_SDCARD_STATE
                    && m.obj == EnumCameraSdcardState.SD_CARD_FULL), 10000);
            camera.setSdState(0);
            camera.setBattery(80, false);

            // the camera stops answering: after six failed heartbeats the app reconnects
            camera.setAnswering(false);
            // The long timeout covers the several heartbeat intervals that must fail before the
            // state changes.
            waitUntil(() -> CameraManager.getInstance().getConnectState() == CameraManager.CameraConnectState.RECONNECTING, 60000);
            camera.setAnswering(true);
            waitUntil(() -> CameraManager.getInstance().isCameraConnected(), 30000);
            // The listener is removed only on success; the finally block still resets the camera
            // for the tests that follow.
            CameraManager.getInstance().removeCameraInfoListener(screen);
        } finally {
            camera.setSdState(0);
            camera.setBattery(80, false);
            camera.setAnswering(true);
        }
    }
}
