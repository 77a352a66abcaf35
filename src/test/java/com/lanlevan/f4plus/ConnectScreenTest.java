/*
 * Checks ActivityConnect, the screen that gets the phone onto the camera's Wi-Fi. A plain start
 * finishes at once into the capture screen once the screen has been shown before, while the
 * connect_mode extra keeps it open. Its button leads through ActivityWifiList and the system Wi-Fi
 * settings to the capture screen, and this happens only after the phone is on the camera's
 * network. The second test calls the static disconnectCameraAndShowConnect, which ends the camera
 * session and restarts the connect screen on a cleared task. The CameraTestSupport helpers start
 * activities, follow started intents and switch the phone's network.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivityWifiList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.camera.CameraStandIn;

/** The connect screen: it guides the phone onto the camera's Wi-Fi, and screens fall back to it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreenTest {

    /**
     * The connect_mode extra keeps the screen up even after it has been shown once;
     * disconnectCameraAndShowConnect sets the same extra, as the second test asserts.
     */
    private static Intent connectMode() {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityConnect.class).putExtra("connect_mode", true);
    }

    @Test
    public void inConnectModeItStaysUpAndItsButtonLeadsThroughTheWifiListToTheCaptureScreen() throws Exception {
        // The phone starts on a network that is not the camera's, so nothing moves on to the
        // capture screen by itself.
        CameraTestSupport.joinWifi("HomeNet");
        // shown once before, so that a plain start skips it
        assertFalse(Robolectric.buildActivity(ActivityConnect.class).setup().get().isFinishing());
        // Without the extra, and with the screen shown once already, it finishes and goes straight
        // to ActivityCapture2.
        Activity skipped = CameraTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ActivityConnect.class)).get();
        assertTrue(skipped.isFinishing());
        assertEquals(ActivityCapture2.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

        Activity connect = CameraTestSupport.start(connectMode()).get();
        assertFalse(connect.isFinishing());
        connect.findViewById(R.id.btn_connect).performClick();
        // Peek reads the recorded start-for-result without taking it out of the queue, unlike the
        // getNext calls.
        ShadowActivity.IntentForResult list = shadowOf(connect).peekNextStartedActivityForResult();
        assertEquals(ActivityWifiList.class.getName(), list.intent.getComponent().getClassName());
        // The request code is ActivityWifiList's own constant, so the list's result comes back
        // under the code the connect screen expects.
        assertEquals(ActivityWifiList.REQUEST_WIFI_SETTING, list.requestCode);

        Activity wifiList = CameraTestSupport.follow(connect).get();
        // back from the system's Wi-Fi settings still on another network: the list stays
        wifiList.findViewById(R.id.btn_setting_wifi).performClick();
        Intent settings = shadowOf(wifiList).getNextStartedActivity();
        assertEquals("android.settings.WIFI_SETTINGS", settings.getAction());
        // The settings screen returns RESULT_CANCELED both times in this test, so the list's
        // reaction depends only on which network the phone is on when it returns.
        shadowOf(wifiList).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Null means no activity was started while the phone was still on the other network.
        assertNull(shadowOf(wifiList).getNextStartedActivity());
        assertFalse(wifiList.isFinishing());
        // this time the user picks the camera's network
        wifiList.findViewById(R.id.btn_setting_wifi).performClick();
        settings = shadowOf(wifiList).getNextStartedActivity();
        // The camera's network is joined before the result is delivered, because the list checks
        // the network as it gets the result.
        CameraTestSupport.joinCameraWifi();
        shadowOf(wifiList).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(ActivityCapture2.class.getName(), shadowOf(wifiList).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wifiList.isFinishing());
    }

    @Test
    public void disconnectCameraAndShowConnectEndsTheSessionAndShowsTheConnectScreenOnAClearedTask() throws Exception {
        CameraStandIn camera = CameraTestSupport.connectCamera();
        // The camera's token becomes nonzero once the session is open, and it goes back to 0 after
        // the disconnect, which the later wait checks.
        waitUntil(() -> camera.token() != 0, 10000);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityConnect.disconnectCameraAndShowConnect(screen);

        assertFalse(CameraManager.getInstance().isCameraConnected());
        waitUntil(() -> camera.token() == 0, 10000);
        assertTrue(screen.isFinishing());
        Intent shown = shadowOf(screen).peekNextStartedActivity();
        assertEquals(ActivityConnect.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("connect_mode", false));
        // Masking with both flags ignores any other flags and requires NEW_TASK and CLEAR_TASK to
        // be set together, so the connect screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                shown.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
