/*
 * Drives the capture screen's firmware prompt and ActivityFirmwareUpgrade against the camera from
 * CameraTestSupport. firmwarePrompt sets the camera's versions, drops the current connection and
 * rejoins the camera's Wi-Fi, then opens ActivityCapture2 and waits for the dialog titled with the
 * new-firmware string. startedUpgrade takes the upgrade intent that the prompt's button started.
 * Both tests go through the shared capture field, which tearDown destroys. tearDown also restores
 * the camera's device info for the tests that run after.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultCameraInformation;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeClient;
import com.lanlevan.f4plus.CameraTestSupport.Outcome;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivityFirmwareUpgrade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeScreenTest {

    /**
     * Holds the capture screen's controller so tearDown can pause, stop and destroy it; it stays
     * null if a test fails before the screen is built.
     */
    private ActivityController<ActivityCapture2> capture;

    @After
    public void tearDown() throws Exception {
        if (capture != null) {
            capture.pause().stop().destroy();
        }
        // These are the same default versions FirmwareUpgradeTest restores: router app V1.0.4,
        // router system V1.0.3, camera software V1.0.4.
        CameraTestSupport.camera().setDeviceInfo("SN20180101A001", "V1.0.4", "V1.0.3", "V1.0.4");
    }

    /**
     * A missing view reads as an empty string, so the wait below can test dialogs that have no
     * title view without throwing.
     */
    private static String text(View view) {
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /**
     * With the camera at the given versions, opens the capture screen on the camera's Wi-Fi and
     * waits for its firmware prompt, which offers version 1.0.4 (the app's firmware).
     */
    private Dialog firmwarePrompt(CameraStandIn camera, String serial, String routerApp, String version) throws Exception {
        // The given version is set as both the router system and the camera software version.
        camera.setDeviceInfo(serial, routerApp, version, version);
        // Dropping the connection first makes the capture screen connect again, and that new
        // connection reads the versions just set.
        CameraManager.getInstance().disconnectCamera();
        CameraTestSupport.joinCameraWifi();
        capture = Robolectric.buildActivity(ActivityCapture2.class).setup();
        String title = capture.get().getString(R.string.new_firmware_version);
        // The wait matches on the title, since another dialog can be the latest one before the
        // firmware prompt appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && title.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.title))), 20000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(text(prompt.findViewById(R.id.message)).contains("1.0.4"));
        return prompt;
    }

    /** The upgrade screen the capture screen started from its prompt. */
    private Intent startedUpgrade() {
        // getNext takes the intent off the queue, so each test reads the upgrade start exactly
        // once.
        Intent started = shadowOf(capture.get()).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFirmwareUpgrade.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void anOlderCameraIsOfferedTheUpgradeWhichTheCameraChecksAndInstalls() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        // Battery at 80 and not charging, the state in which the upgrade runs to the end in this
        // test.
        camera.setBattery(80, false);
        // With router app, router system and camera software all at V1.0.3, the prompt is the
        // optional kind, and bt_ok accepts it.
        firmwarePrompt(camera, "F4P20260101", "V1.0.3", "V1.0.3").findViewById(R.id.bt_ok).performClick();
        Intent started = startedUpgrade();
        // The default passed here is true, so a false result proves the extra was set to false
        // explicitly.
        assertFalse(started.getBooleanExtra(ActivityFirmwareUpgrade.FORCE, true));

        ActivityFirmwareUpgrade upgrade = Robolectric.buildActivity(ActivityFirmwareUpgrade.class, started).setup().get();
        assertEquals("1.0.4", text(upgrade.findViewById(R.id.tv_version)));
        assertEquals("F4P20260101", text(upgrade.findViewById(R.id.tv_serial)));
        // An optional upgrade keeps the way back visible.
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.tv_back).getVisibility());
        TextView button = (TextView) upgrade.findViewById(R.id.btn_upgrade);
        button.performClick();
        String done = upgrade.getString(R.string.got_it);
        // The button's text turning into got_it marks the finished upload; 30 seconds allows for
        // the whole transfer.
        waitUntil(() -> done.equals(text(button)), 30000);
        Map<String, Boolean> received = camera.receivedFirmware();
        assertEquals(Boolean.TRUE, received.get(UpgradeClient.FIRMWARE_FILE_NAME));
        assertEquals(Boolean.TRUE, received.get(UpgradeClient.ROUTER_APP_FILE_NAME));

        // the camera restarts: the app goes back to the connect screen, and once connected again
        // the camera reports the new version
        button.performClick();
        // The second click sends the app to the connect screen and finishes the upgrade screen,
        // because the camera restarts.
        assertEquals(ActivityConnect.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
        assertTrue(upgrade.isFinishing());
        // Reconnecting reads the camera's information afresh, and it now reports V1.0.4 for both
        // the camera software and the router app.
        CameraTestSupport.connectCamera();
        Outcome<ResultCameraInformation> info = new Outcome<ResultCameraInformation>() {};
        F4PlusSdk.getInstance().getCameraInformation(info);
        info.await(10000);
        assertEquals("V1.0.4", info.data.getParam().getCameraSoftVer());
        assertEquals("V1.0.4", info.data.getParam().getRouterAppVer());
    }

    @Test
    public void aForcedUpgradeCannotBePutOffAndHidesTheWayBack() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        // A router app at V1.0.1 makes the prompt a forced one.
        Dialog prompt = firmwarePrompt(camera, "F4P20260102", "V1.0.1", "V1.0.3");
        // A forced prompt hides the pair of choice buttons, leaves only the centre OK, and cannot
        // be cancelled.
        assertEquals(View.GONE, prompt.findViewById(R.id.ll_chooseBtn).getVisibility());
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.tv_centerOk).performClick();
        Intent started = startedUpgrade();
        // The default is false here, so true proves the forced flag reached the upgrade screen.
        assertTrue(started.getBooleanExtra(ActivityFirmwareUpgrade.FORCE, false));
        ActivityFirmwareUpgrade upgrade = Robolectric.buildActivity(ActivityFirmwareUpgrade.class, started).setup().get();
        assertEquals(View.GONE, upgrade.findViewById(R.id.tv_back).getVisibility());
    }
}
