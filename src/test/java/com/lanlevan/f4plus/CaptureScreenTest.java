package com.lanlevan.f4plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4_plus_sdk.type.Constant;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumIntervalCapture;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraManager.CameraMode;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.utils.Utils;
import com.lanlevan.f4plus.widget.DetuChronometer;
import com.lanlevan.getmaskandweight.GetWeightAndMaskHelper;
import com.lanlevan.module.libs.FileUtil;
import com.player.panoplayer.enitity.PanoViewMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.camera.CameraStandIn;

/** The capture screen against the camera stand-in: status, live preview, photos, videos, live. */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest {
    private CameraStandIn camera;
    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy.
     */
    private ActivityController<ActivityCapture2> controller;
    private ActivityCapture2 screen;
    /**
     * The panorama preview view; waitFor draws frames through it, and its renderer is the player
     * the preview test inspects.
     */
    private PanoPlayerSurfaceView preview;

    /** Starts the screen as the app does (on the camera's Wi-Fi, no session yet); waits for the preview. */
    @Before
    public void openScreen() throws Exception {
        // Frames come with the clock the test runs (the host otherwise moves its clock for each
        // frame, and the timelapse tick's animation asks for frames without end).
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, each frame advances the clock by a fixed 16 ms.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        camera = CameraTestSupport.camera();
        camera.setDeviceInfo("F4P20260001", "V1.0.4", "V1.0.3", "V1.0.4");   // no firmware to offer
        // The manager is reached through getInstance, so any session an earlier test left open is
        // dropped before the screen starts.
        CameraManager.getInstance().disconnectCamera();
        CameraTestSupport.joinCameraWifi();
        // setup() takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(ActivityCapture2.class).setup();
        screen = controller.get();
        preview = screen.findViewById(R.id.player_view);
        // Called directly, with null GL arguments, so the renderer has a 1280 by 640 surface
        // before any frame is drawn.
        preview.getRender().onSurfaceCreated(null, null);
        preview.getRender().onSurfaceChanged(null, 1280, 640);
        // The screen counts as ready only when the loading view is gone and the capture button is
        // enabled.
        waitFor(() -> view(R.id.loading_view).getVisibility() == View.GONE && view(R.id.btn_capture).isEnabled(), 30000);
    }

    /** Runs the screen (posted work, its clock, a preview frame a turn) until the condition holds. */
    private void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is tested before any frame is drawn, so a condition that already holds
        // returns at once.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            PlayerTestSupport.drawFrames(preview, 1);
            Thread.sleep(20);
        }
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void waitForText(int id, String text) throws InterruptedException {
        // The match is exact: "57%" does not match "57 %".
        waitFor(() -> ((TextView) view(id)).getText().toString().equals(text), 30000);
    }

    /** Waits for a shown dialog whose title (or saved/failed text) is the string. */
    private Dialog awaitDialog(int textId, long timeoutMillis) throws InterruptedException {
        waitFor(() -> dialogWith(screen.getString(textId)) != null, timeoutMillis);
        // Looked up again after the wait, because waitFor returns nothing; a dialog that vanished
        // in between gives null.
        return dialogWith(screen.getString(textId));
    }

    private static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog matches on its title view or on its info text view; a dialog that has
            // neither is skipped.
            for (int id : new int[]{R.id.title, R.id.tv_info}) {
                TextView view = dialog.findViewById(id);
                if (view != null && text.contentEquals(view.getText())) return dialog;
            }
        }
        // Returned when no shown dialog carries the text, which keeps awaitDialog's loop polling.
        return null;
    }

    /** The shutter: the capture button, or the progress ring that takes its place. */
    private void shutter() {
        // While a capture is in progress the button is hidden and the progress ring takes the tap,
        // so one helper can both start and stop.
        view(view(R.id.btn_capture).getVisibility() == View.VISIBLE ? R.id.btn_capture : R.id.rpb_capture).performClick();
    }

    private void assertLeftForConnect() throws InterruptedException {
        waitFor(screen::isFinishing, 15000);
        // Leaving must start ActivityConnect and not some other screen.
        assertEquals(ActivityConnect.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Puts back what the tests change on the stand-in (the phone's settings are new for each test). */
    @After
    public void tearDown() {
        // A test that ended by leaving for the connect screen may already have destroyed the
        // activity, so the lifecycle is driven down only when it has not.
        if (!screen.isDestroyed()) controller.pause().stop().destroy();
        camera.setAnswering(true);
        camera.setBattery(80, false);
        // The settings the tests change go back to 0, so interval capture and the other two start
        // from the same value in each test.
        for (String setting : new String[]{"capture_loop", "video_resolution", "cal_3a_switch"}) camera.setSetting(setting, 0);
    }

    @Test
    public void showsBatteryAndCardAndGoesToConnectWhenTheCameraFallsSilent() throws Exception {
        camera.setBattery(57, false);
        // The battery level is shown as a bare percentage.
        waitForText(R.id.tv_battery, "57%");
        waitForText(R.id.tv_storage, FileUtil.formetFileSize(camera.remainKiB() * 1024));

        camera.setAnswering(false);   // six failed heartbeats, then five failed reconnects
        // The long timeout covers the whole run of failed heartbeats and reconnects before the
        // dialog appears.
        awaitDialog(R.string.disconnected_with_camera, 180000).findViewById(R.id.tv_centerOk).performClick();
        assertLeftForConnect();
    }

    @Test
    public void previewPlaysTheLensStreamsWithTheCalibrationInEachViewModeAndWaitsForSilentLenses() throws Exception {
        PanoPlayerImpl player = (PanoPlayerImpl) preview.getRender();
        // The player must open one RTSP stream per lens host, in LENS_HOSTS order, each at
        // "/live".
        assertArrayEquals(Arrays.stream(Constant.LENS_HOSTS).map(h -> "rtsp://" + h + "/live").toArray(),
                player.getCurrentPanoData().nodeImage.urls);
        // One codec extension entry per stream.
        assertEquals(4, player.getPlugin().getCodecExtInfos().length);
        File dir = new File(FileUtil.getRootDir(), "F4Plus_0001");   // the screen's files for this camera
        String[] weights = {dir + "/wt0.jpg", dir + "/wt1.jpg", dir + "/wt2.jpg", dir + "/wt3.jpg"};
        // The calibration text the screen saved, trimmed of surrounding whitespace before
        // comparing.
        String calibration = new String(Files.readAllBytes(new File(dir, "biaoding.txt").toPath())).trim();
        // File.length is 0 for a missing file, so this also proves that all four weight images
        // exist.
        assertTrue(Arrays.stream(weights).allMatch(w -> new File(w).length() > 0));
        assertEquals(new GetWeightAndMaskHelper().GetWgetWeightAndMaskInfo(camera.lensCalibration(), new int[]{1024, 512}, weights), calibration);

        view(R.id.iv_toggle_screen).performClick();
        // Full screen switches the preview to fisheye, hides the settings panel and shows the
        // view-mode selector.
        waitFor(() -> player.getCurrentPanoViewMode() == PanoViewMode.FISHEYE, 10000);
        assertEquals(View.GONE, view(R.id.layout_setting).getVisibility());
        ViewGroup viewModes = (ViewGroup) view(R.id.player_mode_selector);
        assertEquals(View.VISIBLE, viewModes.getVisibility());
        viewModes.getChildAt(2).performClick();   // opens the row
        viewModes.getChildAt(0).performClick();   // little planet
        waitFor(() -> player.getCurrentPanoViewMode() == PanoViewMode.LITTLEPLANET, 10000);
        viewModes.getChildAt(0).performClick();
        viewModes.getChildAt(1).performClick();   // normal
        waitFor(() -> player.getCurrentPanoViewMode() == PanoViewMode.DEF, 10000);
        view(R.id.iv_exit_toggle_screen).performClick();
        // Leaving full screen returns the preview to flat and reverses both visibility changes.
        waitFor(() -> player.getCurrentPanoViewMode() == PanoViewMode.FLAT, 10000);
        assertEquals(View.GONE, viewModes.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_setting).getVisibility());

        // the lenses fall silent as the camera leaves standby and the screen replays the preview
        camera.setAnswering(false);
        camera.notifyApp(5021, 0);
        waitFor(() -> view(R.id.loading_view).getVisibility() == View.VISIBLE, 15000);
        camera.setAnswering(true);
        waitFor(() -> view(R.id.loading_view).getVisibility() == View.GONE, 15000);
    }

    @Test
    public void shutterTakesPhotosAtOnceAfterADelayAndAtIntervals() throws Exception {
        int photos = camera.fileNames().size();
        // A single shot with no delay and no interval ends in the saved dialog and four new files.
        shutter();
        awaitDialog(R.string.has_been_saved, 30000);
        assertEquals(photos + 4, camera.fileNames().size());

        CameraSettingState.getInstance().setDelayCaptureTime(EnumDelayTime.DELAY_1S);   // 3 s
        shutter();
        // Each countdown step is waited for in turn, so a skipped or repeated number fails the
        // test.
        for (String count : new String[]{"3", "2", "1", "0"}) waitForText(R.id.tv_count_down, count);
        waitFor(() -> camera.fileNames().size() == photos + 8, 30000);
        // After the delayed shot the manager drops back to plain capture mode.
        waitFor(() -> CameraManager.getInstance().isMode(CameraMode.CAPTURE), 30000);

        CameraSettingState.getInstance().setDelayCaptureTime(EnumDelayTime.DELAY_CLOSE);
        camera.setSetting("capture_loop", EnumIntervalCapture.INTERVAL_5S.ordinal());
        CameraSettingState.getInstance().setIntervalCapture(EnumIntervalCapture.INTERVAL_5S);
        shutter();
        waitForText(R.id.tv_interval, "1");   // shots taken
        // The first interval shot has already added four files by the time the counter reads 1.
        assertEquals(photos + 12, camera.fileNames().size());
        assertEquals(CameraMode.INTERVAL_CAPTURE, CameraManager.getInstance().getCameraMode());
        // The shutter, now the progress ring, ends the interval series.
        shutter();
        waitFor(() -> CameraManager.getInstance().isMode(CameraMode.CAPTURE), 30000);
        assertEquals(CameraStandIn.STATE_NORMAL, camera.cameraState());
    }

    @Test
    public void recordsVideosDelayedAndTimelapseAndGoesLive() throws Exception {
        int videos = camera.fileNames().size();
        // The selector's first child is the row of mode buttons: child 1 is video and child 2 is
        // live.
        ViewGroup modes = (ViewGroup) ((ViewGroup) view(R.id.mode_selector)).getChildAt(0);
        modes.getChildAt(1).performClick();   // video
        waitFor(() -> CameraManager.getInstance().isMode(CameraMode.RECORD), 30000);
        CameraSettingState.getInstance().setDelayRecordTime(EnumDelayTime.DELAY_1S);
        shutter();
        for (String count : new String[]{"3", "2", "1", "0"}) waitForText(R.id.tv_count_down, count);
        waitFor(() -> CameraManager.getInstance().isMode(CameraMode.RECORDING), 30000);
        // A stop this soon after recording starts is refused with a toast, and recording
        // continues.
        shutter();   // too short: refused
        assertEquals(screen.getString(R.string.tip_short_time), ShadowToast.getTextOfLatestToast());
        // Waits until the chronometer shows six seconds, after which the stop is accepted.
        waitForText(R.id.tv_capture_info, Utils.formatDuration(6000));
        shutter();
        waitFor(() -> camera.fileNames().size() == videos + 4, 30000);
        waitFor(() -> CameraManager.getInstance().isMode(CameraMode.RECORD), 30000);

        CameraSettingState.getInstance().setDelayRecordTime(EnumDelayTime.DELAY_CLOSE);
        CameraSettingState.getInstance().setLocalTimelapse(EnumTimelapseTime.TIMELAPSE_2S);
        shutter();
        waitFor(() -> CameraManager.getInstance().isMode(CameraMode.RECORDING_TIMELAPSE), 30000);
        assertEquals(CameraStandIn.STATE_TIMELAPSE, camera.cameraState());
        // The 2 s timelapse tick counts 2, 1, then starts again at 2, which proves that it
        // repeats.
        for (String tick : new String[]{"2", "1", "2"}) waitForText(R.id.tv_timelapse_count_down, tick);
        DetuChronometer time = (DetuChronometer) view(R.id.tv_capture_info);
        // Elapsed time is measured from the chronometer's base on the clock that waitFor's frames
        // advance, so more than 5000 ms of recording has passed before the stop.
        waitFor(() -> SystemClock.elapsedRealtime() - time.getBase() > 5000, 30000);
        shutter();
        // The timelapse recording adds its own four files on top of the first video's four.
        waitFor(() -> camera.fileNames().size() == videos + 8, 30000);
        waitFor(() -> CameraManager.getInstance().isMode(CameraMode.RECORD), 30000);

        modes.getChildAt(2).performClick();   // live
        // In live mode the shutter starts streaming instead of recording.
        shutter();
        waitFor(() -> CameraManager.getInstance().isMode(CameraMode.LIVING), 30000);
        assertEquals(CameraStandIn.STATE_LIVE, camera.cameraState());
        assertEquals(View.VISIBLE, view(R.id.tv_living).getVisibility());
        shutter();
        // Stopping a live stream asks for confirmation first, and OK ends it.
        awaitDialog(R.string.stop_live_tip, 5000).findViewById(R.id.bt_ok).performClick();
        assertLeftForConnect();
        assertEquals(CameraStandIn.STATE_NORMAL, camera.cameraState());
    }
}
