/*
 * Tests UpgradeClient at SDK level, with no screens involved. check() sets the camera's versions,
 * fetches the camera information through F4PlusSdk, and passes it to checkUpgrade. It returns
 * whichever of the four callbacks fired, so each call depends on the information read just before
 * it. The first test then runs startUpgrade with the flags from the check and asks the camera
 * which firmware files it received. The @After method restores the camera's versions.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.connectCamera;
import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultCameraInformation;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeCheckListener;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeClient;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeInfo;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeListener;
import com.lanlevan.f4plus.CameraTestSupport.Outcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    /** The stand-in's own versions, which the checks and the upload change. */
    @After
    public void putTheCamerasVersionsBack() throws Exception {
        // Serial, router app, router system and camera software, as the tests in the other
        // firmware file also restore them.
        CameraTestSupport.camera().setDeviceInfo("SN20180101A001", "V1.0.4", "V1.0.3", "V1.0.4");
    }

    /** What the version check decided: an UpgradeInfo, "force:"+info, "newest" or "app". */
    private Object check(CameraStandIn camera, String routerApp, String routerSys, String cameraSoft) throws Exception {
        // Only the versions vary between calls; the serial stays fixed.
        camera.setDeviceInfo("F4P20260001", routerApp, routerSys, cameraSoft);
        Outcome<ResultCameraInformation> info = new Outcome<ResultCameraInformation>() {};
        F4PlusSdk.getInstance().getCameraInformation(info);
        info.await(10000);
        // An AtomicReference lets the callback publish its decision, which waitUntil then polls
        // for up to 10 seconds.
        AtomicReference<Object> decision = new AtomicReference<>();
        UpgradeClient.getInstance().checkUpgrade(new UpgradeCheckListener() {
            public void needUpgrade(UpgradeInfo upgradeInfo, String serial) { decision.set(upgradeInfo); }
            // The forced case also encodes the offered version, so one equality check covers both
            // the kind of upgrade and the version.
            public void needForceUpgrade(UpgradeInfo upgradeInfo, String serial) { decision.set("force:" + upgradeInfo.getVersion()); }
            public void newest() { decision.set("newest"); }
            public void appNeedUpgrade(String serial) { decision.set("app"); }
        }, info.data);
        waitUntil(() -> decision.get() != null, 10000);
        return decision.get();
    }

    @Test
    public void anOlderCameraIsUpgradedAndTheCameraChecksWhatItReceived() throws Exception {
        CameraStandIn camera = connectCamera();
        camera.setBattery(80, false);
        // All three parts at V1.0.3: the camera software needs the upgrade to 1.0.4, and the
        // router system does not.
        UpgradeInfo info = (UpgradeInfo) check(camera, "V1.0.3", "V1.0.3", "V1.0.3");
        assertTrue(info.isCameraUpgrade());
        assertFalse(info.isRouteSysUpgrade());
        assertEquals("1.0.4", info.getVersion());

        AtomicReference<String> end = new AtomicReference<>();
        // The three flags come straight from the check; the listener records only the events that
        // end the upgrade and ignores start, progress and cancel.
        UpgradeClient.getInstance().startUpgrade(info.isCameraUpgrade(), info.getRouteAppState(), info.isRouteSysUpgrade(),
                new UpgradeListener() {
                    public void onStart() { }
                    public void onRecording() { end.set("recording"); }
                    public void onLowBattery(int currentBattery) { end.set("battery"); }
                    public void onLowSpace(long currentSpace) { end.set("space"); }
                    public void onProgress(int progress) { }
                    public void onFailure(String msg) { end.set("failure " + msg); }
                    public void onSuccess() { end.set("success"); }
                    public void onCancel() { }
                    public void onNotCancel() { }
                });
        // The wait stops at any ending, so a low-battery, low-space or failure outcome shows up in
        // the assert message instead of as a timeout.
        waitUntil(() -> end.get() != null, 30000);
        assertEquals("success", end.get());
        Map<String, Boolean> received = camera.receivedFirmware();
        assertEquals(Boolean.TRUE, received.get(UpgradeClient.FIRMWARE_FILE_NAME));
        assertEquals(Boolean.TRUE, received.get(UpgradeClient.ROUTER_APP_FILE_NAME));
        // The router system file is never sent, because the check said the router system needs no
        // upgrade.
        assertFalse(received.containsKey(UpgradeClient.ROUTER_SYS_FILE_NAME));
    }

    @Test
    public void versionsDecideTheKindOfUpgrade() throws Exception {
        CameraStandIn camera = connectCamera();
        // When the router app and the camera software both match the app's 1.0.4, the check
        // reports newest.
        assertEquals("newest", check(camera, "V1.0.4", "V1.0.3", "V1.0.4"));
        // a router older than the oldest supported one must be upgraded
        assertEquals("force:1.0.4", check(camera, "V1.0.1", "V1.0.3", "V1.0.3"));
        // versions that don't belong together force the upgrade too
        assertEquals("force:1.0.4", check(camera, "V1.0.3", "V1.0.2", "V1.0.3"));
        // a router newer than every version the app knows asks for a newer app
        assertEquals("app", check(camera, "V1.0.9", "V1.0.3", "V1.0.4"));
    }
}
