/*
 * Drives the settings screen that opens from the capture screen's toolbar, using the camera from
 * CameraTestSupport. The first test checks that each sub-screen's choice reaches the camera's
 * settings and shows up again in its settings row. The second checks that format, factory reset
 * and power off reach the camera. Robolectric does not launch started activities, so each helper
 * taps a view, takes the next started intent, asserts its target class and builds that activity by
 * hand. Each test snapshots camera.settings() first and writes it back in finally, so values
 * changed here do not carry into other tests.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.type.EnumAutoSleepTime;
import com.lanlevan.f4_plus_sdk.type.EnumFan;
import com.lanlevan.f4_plus_sdk.type.EnumFreq;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.ActivityAboutUs;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.settings.ActivitySetting;
import com.lanlevan.f4plus.ui.settings.ActivitySettingAutoSleep;
import com.lanlevan.f4plus.ui.settings.ActivitySettingFan;
import com.lanlevan.f4plus.ui.settings.ActivitySettingFreq;
import com.lanlevan.f4plus.ui.settings.ActivitySettingLanguage;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Map;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Runs every task queued on the main looper, so work posted by a click, such as showing a
     * dialog, is done before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen as the capture screen's toolbar button opens it. */
    private static ActivityController<ActivitySetting> openSettings(ActivityCapture2 capture) {
        // Asserting the class name makes a wrong target fail here rather than later. setup() takes
        // the new activity through create, start and resume.
        capture.findViewById(R.id.iv_more).performClick();
        Intent intent = shadowOf(capture).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySetting.class, intent).setup();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String value(Activity screen, int row) {
        // Each settings row is a compound view, so the shown value is read from its tv_value
        // child.
        return text(screen.findViewById(row).findViewById(R.id.tv_value));
    }

    /** Taps a row of the settings screen and opens the screen it starts. */
    private static <T extends Activity> T open(Activity settings, int row, Class<T> screen) {
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a choice on a choice screen and leaves it once the choice is checked. */
    private static void choose(Activity screen, int position) throws InterruptedException {
        // The row's checked state may change only some time after the tap, so the test polls for
        // up to 10000 instead of asserting at once. It then finishes the choice screen and drains
        // the looper before the next step.
        RecyclerView choices = screen.findViewById(R.id.recycler_view);
        choices.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> ((CheckedTextView) choices.findViewHolderForAdapterPosition(position).itemView).isChecked(), 10000);
        screen.finish();
        idle();
    }

    /** Confirms the dialog the row asks with. */
    private static void confirm(Activity settings, int row) {
        // The first idle lets the dialog appear so that getLatestDialog finds it. The second lets
        // the confirmed action start.
        settings.findViewById(row).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        idle();
    }

    @Test
    public void theSubScreensChangeTheCamerasValuesAndTheSettingsShowThem() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        Map<String, Integer> before = camera.settings();
        // This overrides the camera's serial and versions so that the About rows below show known
        // values. finally puts the default identity back.
        camera.setDeviceInfo("F4P20260007", "V1.0.4", "V1.0.3", "V1.0.4");
        ActivityController<ActivityCapture2> capture = CameraTestSupport.openCaptureScreen();
        try {
            ActivitySetting settings = openSettings(capture.get()).get();
            // the About part's versions, and the camera's identity
            assertEquals("1.0.0", value(settings, R.id.setting_app_version));
            assertEquals("V1.0.4", value(settings, R.id.setting_firmware_version));
            assertEquals("F4P20260007", value(settings, R.id.setting_serial_number));
            // The SSID is not set by this test; it is the camera's existing one.
            assertEquals("F4Plus_0001", value(settings, R.id.setting_ssid));
            // a fresh install follows the phone, which the row leaves unnamed
            assertEquals(EnumLanguage.AUTO, AppLanguageState.getInstance().getLanguage());
            assertEquals("", value(settings, R.id.setting_app_language));

            // Position 2 on the auto-sleep list is the 3-minute choice. The camera stores the
            // enum's value, and the settings row shows "3 min".
            choose(open(settings, R.id.setting_auto_sleep, ActivitySettingAutoSleep.class), 2);
            assertEquals(EnumAutoSleepTime.AUTO_SLEEP_TIME_3MIN.value, (int) camera.setting("auto_sleep_time"));
            assertEquals("3 min", value(settings, R.id.setting_auto_sleep));

            Activity fan = open(settings, R.id.setting_fan, ActivitySettingFan.class);
            // The fan choice is tapped by the enum's ordinal, so the list order must match
            // EnumFan's declaration order. The camera keeps the fan setting under the key
            // "funlevel".
            choose(fan, EnumFan.FAN_OFF.ordinal());
            assertEquals(EnumFan.FAN_OFF.value, (int) camera.setting("funlevel"));
            assertEquals(fan.getString(R.string.setup_success), ShadowToast.getTextOfLatestToast());
            // Besides the toast, the fan screen's description switches to the text for the fan
            // being off.
            assertEquals(fan.getString(R.string.fan_close_description), text(fan.findViewById(R.id.tv_description)));
            assertEquals("Off", value(settings, R.id.setting_fan));

            // Position 2 on the frequency list is 60 Hz. The camera stores it under "lightFreq",
            // and the row shows "60Hz".
            choose(open(settings, R.id.setting_freq, ActivitySettingFreq.class), 2);
            assertEquals(EnumFreq.FREQ_60HZ.value, (int) camera.setting("lightFreq"));
            assertEquals("60Hz", value(settings, R.id.setting_freq));

            // The About screen is checked only by its title and is closed without idling.
            Activity about = open(settings, R.id.setting_about_us, ActivityAboutUs.class);
            assertEquals(about.getString(R.string.about_us), about.getTitle().toString());
            about.finish();

            // The language list's position is taken from EnumLanguage.FRANCE.value, so list index
            // and enum value must agree.
            choose(open(settings, R.id.setting_app_language, ActivitySettingLanguage.class), EnumLanguage.FRANCE.value);
            assertEquals(EnumLanguage.FRANCE, AppLanguageState.getInstance().getLanguage());
            // the settings, made again in the new language, name it
            assertEquals("Français", value(openSettings(capture.get()).get(), R.id.setting_app_language));
        } finally {
            // Tears down the capture screen, then restores the snapshotted settings and the
            // default device identity.
            capture.pause().stop().destroy();
            before.forEach(camera::setSetting);
            camera.setDeviceInfo("SN20180101A001", "V1.0.4", "V1.0.3", "V1.0.4");
        }
    }

    @Test
    public void formatFactoryResetAndPowerOffReachTheCamera() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        Map<String, Integer> before = camera.settings();
        // Adds one photo set, so the camera has files that a successful format must remove.
        camera.addPhotoSet(LocalDateTime.of(2026, 1, 3, 9, 0, 0));
        ActivityController<ActivityCapture2> capture = CameraTestSupport.openCaptureScreen();
        try {
            ActivitySetting settings = openSettings(capture.get()).get();
            // with the card out the camera refuses
            camera.setSdState(1);
            String removed = CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_REMOVE);
            // Waits until the app has shown the camera's card-removed message in a dialog, so the
            // format below is attempted only after the app knows the card is out.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null
                    && removed.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_info))), 10000);
            confirm(settings, R.id.setting_format);
            // A refused format shows a dialog titled format_failed with a single centre button.
            // Clicking it dismisses the dialog, and the camera's files must still be there.
            waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_centerOk) != null
                    && settings.getString(R.string.format_failed).equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.title))), 10000);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_centerOk).performClick();
            assertFalse(camera.fileNames().isEmpty());
            // Card back in, so the next format is accepted.
            camera.setSdState(0);

            confirm(settings, R.id.setting_format);
            // Success is checked on both sides: the camera's file list empties, and the app shows
            // the format_success toast.
            waitUntil(() -> camera.fileNames().isEmpty(), 10000);
            waitUntil(() -> settings.getString(R.string.format_success).equals(ShadowToast.getTextOfLatestToast()), 10000);

            // awb is set away from 0 so that the reset back to 0 is visible.
            camera.setSetting("awb", 5);
            confirm(settings, R.id.setting_factory);
            // A factory reset closes the settings screen and starts ActivityConnect with
            // connect_mode set to true.
            waitUntil(settings::isFinishing, 10000);
            assertEquals(0, (int) camera.setting("awb"));
            Intent connect = shadowOf(settings).getNextStartedActivity();
            assertEquals(ActivityConnect.class.getName(), connect.getComponent().getClassName());
            assertTrue(connect.getBooleanExtra("connect_mode", false));
            assertEquals(settings.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());

            capture.pause().stop().destroy();
            // The first settings screen has finished, so a fresh capture screen and settings
            // screen are built before powering off.
            capture = CameraTestSupport.openCaptureScreen();
            ActivitySetting again = openSettings(capture.get()).get();
            confirm(again, R.id.setting_power_off);
            waitUntil(again::isFinishing, 10000);
            assertEquals(ActivityConnect.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
            assertEquals(again.getString(R.string.shutdown_success), ShadowToast.getTextOfLatestToast());
            // After power off, CameraManager reports no connected camera.
            assertFalse(CameraManager.getInstance().isCameraConnected());
        } finally {
            capture.pause().stop().destroy();
            // Puts the camera back to answering before the settings are written back.
            camera.setAnswering(true);
            before.forEach(camera::setSetting);
        }
    }
}
