/*
 * Checks where the app lands when it starts. One test checks which application object the SDK and
 * the shared module hold. Two others go from the launcher activity, through the splash, to the
 * screen that follows it: one on the camera's Wi-Fi and one on another network. Screens are
 * reached through launch and then follow, and both print the screen's class name, so the printed
 * lines trace the path the app took. The camera test sets up the shared camera and cloud objects
 * first and puts their usual values back in its finally block, because later tests in the same JVM
 * reuse them.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivitySplash;
import com.lanlevan.f4plus.upgrade.AppUpdateInfo;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.DtModule;
import com.lanlevan.module.app.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.CameraStandIn;
import stub.cloud.CloudStandIn;

/**
 * The start (the README's start command): the camera and cloud stand-ins run, the phone is on a
 * Wi-Fi, the manifest's launcher activity starts and each activity it starts is built and set up
 * as the system would. It prints the screens reached and what they show, in lines beginning
 * "start:". The host has no GL thread, so the run does that thread's part for the capture
 * screen's preview (and nothing else of the app's).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Each of the three getters must return the very application object Robolectric built from the
     * manifest, so that class is the one that set them up.
     */
    @Test
    public void manifestApplicationStartsTheSharedModuleAndTheCameraSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof F4Application);
        assertSame(RuntimeEnvironment.getApplication(), F4PlusSdk.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), ApplicationLoader.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), DtModule.getContext());
        assertEquals("1.0.0", F4Application.getAppVersion());
    }

    @Test
    public void onTheCamerasWifiTheAppStartsIntoTheCaptureScreenWithTheLivePreview() throws Exception {
        // The camera object is created once per JVM and shared, so each value set here is put back
        // in the finally block.
        CameraStandIn camera = CameraTestSupport.camera();
        // an up-to-date camera, and the cloud offering the version the phone has
        camera.setDeviceInfo("F4P20260001", "V1.0.4", "V1.0.3", "V1.0.4");
        // The capture screen later has to show this as exactly "76%".
        camera.setBattery(76, false);
        CloudStandIn cloud = CloudTestSupport.cloud();
        // Offering the app's own version means the check finds nothing newer, so no update dialog
        // should be showing at the end.
        cloud.setAppUpdate(F4Application.getAppVersion(), new byte[1024], false, "This version");
        ActivityController<? extends Activity> capture = null;
        try {
            // CameraManager is a singleton that an earlier test may have left connected;
            // disconnecting first makes this start build its own session.
            CameraManager.getInstance().disconnectCamera();
            CameraTestSupport.joinCameraWifi();
            Activity splash = launch();
            assertTrue(splash instanceof ActivitySplash);
            // Moves on only once the update check has stored the cloud's answer in preferences;
            // the print below reads it and needs it non-null.
            waitUntil(() -> AppUpdateInfo.getAppNetInfoInPreferences() != null, 10000);
            print("app version " + F4Application.getAppVersion() + "; the cloud offers "
                    + AppUpdateInfo.getAppNetInfoInPreferences().getNetVersion());
            // Plays the splash until it asks for permissions; granting them then finishes it and
            // starts the next screen.
            CameraTestSupport.playSplash(splash);
            print("asks for " + String.join(", ", CameraTestSupport.answerPermissions(splash, true)) + ": allowed");
            assertTrue(splash.isFinishing());
            // Builds the activity the splash started, which is the capture screen because the
            // phone is on the camera's network.
            capture = follow(splash);
            Activity screen = capture.get();
            assertTrue(screen instanceof ActivityCapture2);

            // the GL thread's part: the surface is made, then frames are drawn until the preview shows
            waitUntil(CameraManager.getInstance()::isCameraConnected, 15000);
            PanoPlayerSurfaceView preview = screen.findViewById(R.id.player_view);
            // No GL thread runs here, so the renderer's surface callbacks are called directly,
            // with null GL objects and a 1280 by 640 surface.
            preview.getRender().onSurfaceCreated(null, null);
            preview.getRender().onSurfaceChanged(null, 1280, 640);
            View loading = screen.findViewById(R.id.loading_view);
            // Draws one frame every 20 ms for at most 20 seconds without failing on timeout; if
            // loading never ends, the state below reads "connecting" and the later assertion
            // reports it.
            long end = System.currentTimeMillis() + 20000;
            while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
                PlayerTestSupport.drawFrames(preview, 1);
                Thread.sleep(20);
            }
            // Battery and storage arrive separately, so both must be non-empty before they are
            // read.
            waitUntil(() -> text(screen, R.id.tv_battery).length() > 0 && text(screen, R.id.tv_storage).length() > 0, 10000);
            // The error view is checked first, so a shown error wins even while loading is
            // visible; otherwise a visible loading view means the preview has not started.
            String state = screen.findViewById(R.id.tv_player_error).getVisibility() == View.VISIBLE
                    ? "preview error " + text(screen, R.id.tv_player_error)
                    : loading.getVisibility() == View.VISIBLE ? "connecting" : "connected, live preview";
            print("battery " + text(screen, R.id.tv_battery) + ", SD card free " + text(screen, R.id.tv_storage)
                    + ", mode " + selectedMode(screen) + ", " + state);
            CameraSettingState settings = CameraSettingState.getInstance();
            print("camera " + settings.getSerialNum() + " synced: ISO " + settings.getIso() + ", EV " + settings.getEv()
                    + ", white balance " + settings.getWb() + ", video " + settings.getRecordResolution());
            // Robolectric keeps the latest dialog even after it is dismissed, hence the isShowing
            // check here and in the assertion.
            Dialog dialog = ShadowDialog.getLatestDialog();
            print(dialog != null && dialog.isShowing() ? "dialog " + text(dialog, R.id.title) : "no dialog");

            assertEquals("76%", text(screen, R.id.tv_battery));
            assertEquals("32.00GB", text(screen, R.id.tv_storage));
            assertEquals(screen.getString(R.string.mode_photo), selectedMode(screen));
            assertEquals("connected, live preview", state);
            assertTrue(screen.findViewById(R.id.btn_capture).isEnabled());
            assertEquals("F4P20260001", settings.getSerialNum());
            // setting returns a boxed number; it is cast to int to compare with the raw value of
            // the ISO the app synced.
            assertEquals((int) camera.setting("PhotoISO"), settings.getIso().value);
            assertTrue(dialog == null || !dialog.isShowing());
        } finally {
            // capture is still null if the test failed before the capture screen was built.
            if (capture != null) capture.pause().stop().destroy();
            // Puts back no published update and the camera's usual battery and device info for
            // later tests.
            cloud.setAppUpdate(null, null, false, null);
            camera.setBattery(80, false);
            camera.setDeviceInfo("SN20180101A001", "V1.0.4", "V1.0.3", "V1.0.4");
        }
    }

    /**
     * Off the camera's Wi-Fi, the splash has to start the connect screen with connect_mode true
     * and leave it open.
     */
    @Test
    public void onAnotherWifiTheAppStartsIntoTheConnectScreen() throws Exception {
        CloudStandIn cloud = CloudTestSupport.cloud();
        cloud.setAppUpdate(F4Application.getAppVersion(), new byte[1024], false, "This version");
        try {
            // Only the network's name differs from the camera test.
            CameraTestSupport.joinWifi("HomeNet");
            Activity splash = launch();
            waitUntil(() -> AppUpdateInfo.getAppNetInfoInPreferences() != null, 10000);
            CameraTestSupport.playSplash(splash);
            print("asks for " + String.join(", ", CameraTestSupport.answerPermissions(splash, true)) + ": allowed");
            Activity connect = follow(splash).get();

            print("shows \"" + text(connect, R.id.btn_connect) + "\"");
            assertTrue(connect instanceof ActivityConnect);
            assertTrue(connect.getIntent().getBooleanExtra("connect_mode", false));
            assertFalse(connect.isFinishing());
            assertEquals(View.VISIBLE, connect.findViewById(R.id.btn_connect).getVisibility());
        } finally {
            cloud.setAppUpdate(null, null, false, null);
        }
    }

    /**
     * Prints the SSID the app will see, then builds the launcher activity and prints its class
     * name.
     */
    private static Activity launch() throws Exception {
        print("phone on Wi-Fi " + NetworkUtils.getSSID(RuntimeEnvironment.getApplication()));
        Activity activity = CameraTestSupport.launchApp().get();
        print("screen " + activity.getClass().getSimpleName());
        return activity;
    }

    /**
     * Fails inside CameraTestSupport.follow if the activity started nothing, and otherwise prints
     * the started activity's class.
     */
    private static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        ActivityController<? extends Activity> next = CameraTestSupport.follow(from);
        print("screen " + next.get().getClass().getSimpleName());
        return next;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen lacks the id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The mode the capture screen's mode selector shows selected. */
    private static String selectedMode(Activity capture) {
        // The selector's first child holds one view per mode. The first selected one's text is
        // returned, or an empty string if none is selected, which fails the photo-mode assertion.
        ViewGroup items = (ViewGroup) ((ViewGroup) capture.findViewById(R.id.mode_selector)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).isSelected()) return ((TextView) items.getChildAt(i)).getText().toString();
        }
        return "";
    }

    /**
     * The "start:" prefix lets these lines be picked out of the test output.
     */
    private static void print(String line) {
        System.out.println("start: " + line);
    }
}
