package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bruce.pickerview.LoopView;
import com.lanlevan.f4_plus_sdk.type.EnumAwb;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumEv;
import com.lanlevan.f4_plus_sdk.type.EnumExposureMode;
import com.lanlevan.f4_plus_sdk.type.EnumIntervalCapture;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.EnumSharpness;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.FragmentSettingDetail;
import com.lanlevan.f4plus.widget.DTDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CaptureSettingsScreenTest {

    private ActivityController<ActivityCapture2> screen;

    private Fragment panel() {
        // Idling the main looper first lets any pending fragment transaction finish, so the
        // fragment returned is the one now shown.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.layout_setting);
    }

    /** The group panel's row with the title, scrolled to. */
    private View row(int title) {
        // The RecyclerView only binds rows near the visible area, so each position is scrolled to
        // and the looper idled before its view holder is read.
        RecyclerView rows = panel().getView().findViewById(R.id.rvCaptureSetting);
        String text = screen.get().getString(title);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (text.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                return row;
            }
        }
        // Null when no row carries the title, which is how a hidden row such as EV under manual
        // exposure is detected.
        return null;
    }

    private String value(int title) {
        return ((TextView) row(title).findViewById(R.id.tv_value)).getText().toString();
    }

    /** Whether the progress dialog is up. */
    private boolean busy() {
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // The progress dialog is told apart from other DTDialog fragments by a ProgressBar as
            // the first child of its root view.
            if (f instanceof DTDialog.DTDialogFragment && ((ViewGroup) f.getView()).getChildAt(0) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps the row, turns the detail panel's wheel of the options from the value the row shows to
     * the wanted one, waits while the app asks the camera, goes back.
     */
    private void choose(int title, int options, String wanted) throws InterruptedException {
        List<String> items = Arrays.asList(screen.get().getResources().getStringArray(options));
        // Both indices come from the same string array, so the row's shown text must be one of its
        // options.
        int from = items.indexOf(value(title));
        int to = items.indexOf(wanted);
        // Fails early when the current value is unknown, the wanted value is unknown, or the two
        // are the same, since the wheel would not move.
        assertTrue(from >= 0 && to >= 0 && from != to);
        row(title).performClick();
        Fragment detail = panel();
        assertTrue(detail instanceof FragmentSettingDetail);
        TextView back = detail.getView().findViewById(R.id.tv_capture_setting_back);
        // The detail panel's back label repeats the row title, which proves the right detail
        // opened.
        assertEquals(screen.get().getString(title), back.getText().toString());
        LoopView wheel = detail.getView().findViewById(R.id.loop_view);
        // Drags 40 dp per option step, scaled to pixels; from index 2 to index 5 at density 1.0
        // gives 120 px, and the finger moves up by that much.
        float dy = (to - from) * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up come 100 ms apart at x 10, starting at y 200.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 200 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 200 - dy, 0));
        // Lets the wheel settle on its item and report the selection, which starts the request to
        // the camera.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> !busy(), 10000);
        back.performClick();
    }

    @Test
    public void parametersChosenOnThePanelAreHeldByTheCameraAndShownAgain() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        Map<String, Integer> before = camera.settings();
        // Seeds known starting values so that each choose call moves the wheel away from a known
        // option.
        camera.setSetting("PhotoExposureMode", EnumExposureMode.AUTO.value);
        camera.setSetting("capture_loop", EnumIntervalCapture.INTERVAL_OFF.ordinal());
        camera.setSetting("PhotoEV", EnumEv.EV_0.value);
        camera.setSetting("awb", EnumAwb.AWB_AUTO.value);
        camera.setSetting("PhotoISO", EnumIso.ISO_100.value);
        screen = CameraTestSupport.openCaptureScreen();
        try {
            choose(R.string.setting_ev, R.array.setting_record_ev, "+1.0");
            // The "+1.0" label is sent to the camera as EV_Z3's value.
            assertEquals(EnumEv.EV_Z3.value, (int) camera.setting("PhotoEV"));
            assertEquals("+1.0", value(R.string.setting_ev));
            choose(R.string.setting_wb, R.array.setting_record_wb, "Cloudy");
            assertEquals(EnumAwb.AWB_CLOUDY.value, (int) camera.setting("awb"));
            assertEquals("Cloudy", value(R.string.setting_wb));

            // manual exposure shows ISO and shutter in place of EV
            row(R.string.setting_exposure_mode).findViewById(R.id.rb_manual).performClick();
            // Manual exposure is stored on the camera as 1; the panel has to have finished asking
            // before the rows are read again.
            waitUntil(() -> camera.setting("PhotoExposureMode") == 1 && !busy(), 10000);
            assertNull(row(R.string.setting_ev));
            choose(R.string.setting_iso, R.array.setting_iso, "800");
            assertEquals(EnumIso.ISO_800.value, (int) camera.setting("PhotoISO"));
            assertEquals("800", value(R.string.setting_iso));

            // the self-timer is the app's own; while it is on, interval photos can't be chosen
            choose(R.string.setting_delay, R.array.setting_record_delay, "3s");
            assertEquals(EnumDelayTime.DELAY_3S, CameraSettingState.getInstance().getDelayCaptureTime());
            row(R.string.setting_interval_capture).performClick();
            // Tapping interval capture while the delay is on only shows this toast, and the detail
            // panel stays closed.
            assertEquals(screen.get().getString(R.string.tip_interval_delay_capture), ShadowToast.getTextOfLatestToast());
            assertFalse(panel() instanceof FragmentSettingDetail);
            choose(R.string.setting_delay, R.array.setting_record_delay, "Off");
            choose(R.string.setting_interval_capture, R.array.setting_interval_capture, "10s");
            // "10s" reaches the camera as capture_loop 2.
            waitUntil(() -> camera.setting("capture_loop") == 2, 10000);

            // reopened, the screen shows what the camera holds
            screen.pause().stop().destroy();
            // A fresh screen reads the values back from the camera, not from the panel that was
            // just destroyed.
            screen = CameraTestSupport.openCaptureScreen();
            assertTrue(((RadioButton) row(R.string.setting_exposure_mode).findViewById(R.id.rb_manual)).isChecked());
            assertEquals("800", value(R.string.setting_iso));
            assertEquals("Cloudy", value(R.string.setting_wb));
            assertEquals("10s", value(R.string.setting_interval_capture));

            // another phone takes the camera's session: the camera refuses this one's value, and
            // the wheel goes back to the value the camera holds
            int token = camera.token();
            try (Socket other = new Socket(CameraStandIn.HOST, CameraStandIn.COMMAND_PORT)) {
                OutputStream out = other.getOutputStream();
                out.write("{\"msgid\":1001}".getBytes(StandardCharsets.UTF_8));
                out.flush();
                waitUntil(() -> camera.token() != token, 5000);
                int dialogs = ShadowDialog.getShownDialogs().size();
                // Asks for 1600 on the stale session.
                choose(R.string.setting_iso, R.array.setting_iso, "1600");
                // the app asked the camera (its progress showed) and was refused
                assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            }
            assertEquals(EnumIso.ISO_800.value, (int) camera.setting("PhotoISO"));
            // After the refusal the app's own state also keeps ISO 800.
            assertEquals(EnumIso.ISO_800, CameraSettingState.getInstance().getIso());
            assertEquals("800", value(R.string.setting_iso));
        } finally {
            screen.pause().stop().destroy();
            // Each snapshotted key is written back, undoing both the seeded values and the panel's
            // changes.
            before.forEach(camera::setSetting);
        }
    }

    @Test
    public void resetPutsThePhotoParametersBack() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        Map<String, Integer> before = camera.settings();
        camera.setSetting("PhotoExposureMode", EnumExposureMode.AUTO.value);
        // The seeded values differ from the defaults, so the reset has something to change.
        camera.setSetting("PhotoEV", EnumEv.EV_Z3.value);
        camera.setSetting("awb", EnumAwb.AWB_CLOUDY.value);
        camera.setSetting("sharpness", EnumSharpness.SHARP_STRONG.value);
        screen = CameraTestSupport.openCaptureScreen();
        try {
            assertEquals("+1.0", value(R.string.setting_ev));
            assertEquals("Strong", value(R.string.setting_sharpness));
            panel().getView().findViewById(R.id.iv_reset).performClick();
            // the app reads the settings again a second after the camera has reset them
            waitUntil(() -> {
                // Each poll moves the main looper's clock on by 50 ms, which lets the app's
                // delayed re-read run inside the 10 s limit.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The EV row showing "0" marks the point where the re-read has reached the panel.
                return !busy() && "0".equals(value(R.string.setting_ev));
            }, 10000);
            assertEquals("Auto", value(R.string.setting_wb));
            assertEquals("Normal", value(R.string.setting_sharpness));
            assertEquals(EnumEv.EV_0.value, (int) camera.setting("PhotoEV"));
            assertEquals(EnumAwb.AWB_AUTO.value, (int) camera.setting("awb"));
            assertEquals(EnumSharpness.SHARP_NORMAL.value, (int) camera.setting("sharpness"));
        } finally {
            screen.pause().stop().destroy();
            before.forEach(camera::setSetting);
        }
    }
}
