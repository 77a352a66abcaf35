package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanlevan.f4plus.ui.ActivityAppUpgrade;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.upgrade.AppNetInfo;
import com.lanlevan.f4plus.upgrade.AppUpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudStandIn;

/** The splash's branches the start does not take: storage refused, and a newer app version. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void refusingStorageEndsTheAppWithAToast() throws Exception {
        CameraTestSupport.joinWifi("HomeNet");
        Activity splash = CameraTestSupport.launchApp().get();
        CameraTestSupport.playSplash(splash);
        CameraTestSupport.answerPermissions(splash, false);

        assertEquals(splash.getString(R.string.authorization_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // the only screen it started was the system's permission request
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * A newer version on the cloud is offered on the first three launches of an installed
     * version, then no more; "view" opens the upgrade screen and the app goes on when it returns.
     */
    @Test
    public void aNewerAppVersionIsOfferedAtMostThreeTimes() throws Exception {
        CloudStandIn cloud = CloudTestSupport.cloud();
        CameraTestSupport.joinWifi("HomeNet");
        try {
            for (int launch = 1; launch <= 4; launch++) {
                // the notes change each time, so that the check of this launch is seen to arrive
                String notes = "Faster stitching, build " + launch;
                cloud.setAppUpdate("1.0.1", new byte[2048], false, notes);
                ActivityController<? extends Activity> controller = CameraTestSupport.launchApp();
                Activity splash = controller.get();
                waitUntil(() -> {
                    AppNetInfo info = AppUpdateInfo.getAppNetInfoInPreferences();
                    return info != null && notes.equals(info.getUpDateInfo());
                }, 10000);
                CameraTestSupport.playSplash(splash);
                if (launch == 1) {
                    CameraTestSupport.answerPermissions(splash, true);
                }
                Dialog prompt = ShadowDialog.getLatestDialog();
                if (launch == 4) {
                    assertTrue(prompt == null || !prompt.isShowing());
                } else {
                    assertTrue("launch " + launch, prompt.isShowing());
                    assertEquals(splash.getString(R.string.app_new_version), text(prompt, R.id.title));
                    assertTrue(text(prompt, R.id.message).contains("1.0.1"));
                    assertTrue(text(prompt, R.id.message).contains(notes));
                    assertFalse(splash.isFinishing());
                    if (launch == 1) {
                        prompt.findViewById(R.id.bt_ok).performClick();
                        ShadowActivity.IntentForResult upgrade = shadowOf(splash).getNextStartedActivityForResult();
                        assertEquals(ActivityAppUpgrade.class.getName(), upgrade.intent.getComponent().getClassName());
                        assertTrue(upgrade.intent.getBooleanExtra("is_new_version", false));
                        // the user comes back from the upgrade screen
                        shadowOf(splash).receiveResult(upgrade.intent, Activity.RESULT_CANCELED, null);
                    } else {
                        prompt.findViewById(R.id.bt_cancel).performClick();
                    }
                }
                Intent next = shadowOf(splash).getNextStartedActivity();
                assertEquals(ActivityConnect.class.getName(), next.getComponent().getClassName());
                assertTrue(splash.isFinishing());
                // the system destroys the finished splash, and its dialog with it
                controller.pause().stop().destroy();
            }
        } finally {
            cloud.setAppUpdate(null, null, false, null);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
