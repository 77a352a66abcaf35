/*
 * Checks the app's session with the camera through the SDK. It covers what a fresh connection
 * copies from the camera into CameraSettingState, that a setting sent through the SDK is stored by
 * the camera and read back, and which RvalCode each kind of failure returns. Commands report
 * through Outcome listeners that the test awaits.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.connectCamera;
import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;

import static org.junit.Assert.assertEquals;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.CameraTestSupport.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {

    @Test
    public void connectingSyncsTheCamerasSettingsAndDeviceInfo() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        // Set before the fresh connection below, so these values can reach CameraSettingState only
        // through the connection's sync.
        camera.setSetting("PhotoISO", EnumIso.ISO_800.value);
        camera.setDeviceInfo("F4P20260001", "V1.0.4", "V1.0.3", "V1.0.4");
        CameraManager.getInstance().disconnectCamera();
        connectCamera();
        // The serial number signals that device info has arrived; ISO and router version are
        // checked after it.
        waitUntil(() -> "F4P20260001".equals(CameraSettingState.getInstance().getSerialNum()), 10000);
        assertEquals(EnumIso.ISO_800, CameraSettingState.getInstance().getIso());
        assertEquals("V1.0.4", CameraSettingState.getInstance().getRouterAppVersion());
    }

    @Test
    public void aSettingChangedThroughTheSdkIsKeptByTheCamera() throws Exception {
        CameraStandIn camera = connectCamera();
        Outcome<ResultBase> iso = new Outcome<ResultBase>() {};
        F4PlusSdk.getInstance().setIso(EnumIso.ISO_1600, iso);
        assertEquals(RvalCode.RET_SUCCESS, iso.await(10000));
        // Reads the value the camera itself stored, so the command reached the camera and not only
        // the app's state.
        assertEquals(EnumIso.ISO_1600.value, (int) camera.setting("PhotoISO"));

        // Queries all settings again so the app's state picks up 1600 from the camera.
        CameraManager.getInstance().queryAllCurrentSetting();
        waitUntil(() -> CameraSettingState.getInstance().getIso() == EnumIso.ISO_1600, 10000);
    }

    @Test
    public void errorsComeBackAsTheirCodes() throws Exception {
        CameraStandIn camera = connectCamera();
        try {
            // the camera refuses a photo while its card is out
            camera.setSdState(1);
            Outcome<ResultBase> check = new Outcome<ResultBase>() {};
            F4PlusSdk.getInstance().checkTakePhoto(check);
            assertEquals(RvalCode.RET_CAMERA_NO_SDCARD, check.await(10000));
            camera.setSdState(0);

            // no reply before the timeout
            camera.setAnswering(false);
            Outcome<ResultBase> silent = new Outcome<ResultBase>() {};
            F4PlusSdk.getInstance().resetVf(silent);
            // The wait is longer than elsewhere because this failure arrives only once the SDK
            // stops waiting for a reply.
            assertEquals(RvalCode.COMMAND_TIMEOUT, silent.await(15000));
            camera.setAnswering(true);

            // once the session has ended, commands are refused before they are sent
            CameraManager.getInstance().disconnectCamera();
            Outcome<ResultBase> late = new Outcome<ResultBase>() {};
            F4PlusSdk.getInstance().setIso(EnumIso.ISO_100, late);
            assertEquals(RvalCode.INVALID_TOKEN, late.await(10000));
        } finally {
            // Puts back a card and an answering camera even when an assertion failed midway, since
            // later tests share this camera.
            camera.setSdState(0);
            camera.setAnswering(true);
        }
    }
}
