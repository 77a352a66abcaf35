package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.connectCamera;
import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithCaptureParam;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithParam;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.CameraTestSupport.Outcome;
import com.lanlevan.f4plus.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CaptureRecordTest {

    @Test
    public void captureReturnsTheFourNewFiles() throws Exception {
        CameraStandIn camera = connectCamera();
        Outcome<ResultWithCaptureParam> capture = new Outcome<ResultWithCaptureParam>() {};
        // The Outcome receives the SDK's reply; await below returns its result code and leaves the
        // parsed reply in data.
        F4PlusSdk.getInstance().capture(capture);
        assertEquals(RvalCode.RET_SUCCESS, capture.await(15000));
        // One capture yields exactly four files, one Param each.
        assertEquals(4, capture.data.getParam().size());
        for (ResultWithCaptureParam.Param param : capture.data.getParam()) {
            // Keeps the text after the last backslash, so "A\B\x.jpg" gives "x.jpg"; with no
            // backslash lastIndexOf gives -1 and the whole path is kept.
            String name = param.getPath().substring(param.getPath().lastIndexOf('\\') + 1);
            // The file name doubles as the failure message, so a missing file is named in the
            // report.
            assertTrue(name, camera.fileNames().stream().anyMatch(f -> f.endsWith(name)));
        }
    }

    @Test
    public void recordStartsAndStops() throws Exception {
        CameraStandIn camera = connectCamera();
        // Counted before recording so that only the files this recording adds are checked at the
        // end.
        int before = camera.fileNames().size();
        Outcome<ResultWithParam> start = new Outcome<ResultWithParam>() {};
        F4PlusSdk.getInstance().startRecord(start);
        assertEquals(RvalCode.RET_SUCCESS, start.await(25000));
        assertEquals(CameraStandIn.STATE_RECORDING, camera.cameraState());

        Outcome<ResultBase> stop = new Outcome<ResultBase>() {};
        F4PlusSdk.getInstance().stopRecord(stop);
        assertEquals(RvalCode.RET_SUCCESS, stop.await(25000));
        assertEquals(CameraStandIn.STATE_NORMAL, camera.cameraState());
        assertEquals(before + 4, camera.fileNames().size());
    }

    @Test
    public void notificationsReachTheRegisteredScreens() throws Exception {
        CameraStandIn camera = connectCamera();
        List<Message> received = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the Looper recycles the delivered Message once handleMessage
                // returns, which would clear its fields before the check reads them.
                received.add(Message.obtain(msg));
            }
        };
        CameraManager.getInstance().addCameraInfoListener(screen);
        // The manager should forward this as what CM_CAMERA_DEFAULT, with the MsgId constant in
        // obj and the notification's value 12 in arg1.
        camera.notifyApp(MsgId.NOTIFY_INTERVAL_CAPTURE_COUNT.msgId, 12);
        waitUntil(() -> received.stream().anyMatch(m -> m.what == CameraManager.CameraNotify.CM_CAMERA_DEFAULT
                && m.obj == MsgId.NOTIFY_INTERVAL_CAPTURE_COUNT && m.arg1 == 12), 10000);

        // entering USB storage mode ends the connection
        camera.notifyApp(MsgId.NOTIFY_ENTER_USB_MSC.msgId, 0);
        waitUntil(() -> !CameraManager.getInstance().isCameraConnected(), 10000);
        // CameraManager is reached through getInstance, so unless it is removed the handler would
        // stay registered for later tests.
        CameraManager.getInstance().removeCameraInfoListener(screen);
    }
}
