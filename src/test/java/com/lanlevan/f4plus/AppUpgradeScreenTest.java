/*
 * Drives the app-upgrade screen through its one button, whose label moves from check to download
 * to cancel to install while the cloud serves a published update. online switches Robolectric's
 * active network between Wi-Fi and none. openScreen builds the screen as it opens when no newer
 * version is known. The @After method withdraws the update so later tests find none. One test
 * follows a download to the install intent and reads the APK back through the FileProvider; the
 * other checks that, without a network, both the check and the download first open the Wi-Fi
 * settings.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.f4plus.ui.ActivityAppUpgrade;
import com.lanlevan.f4plus.widget.DTRectProgressView;
import com.lanlevan.module.libs.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeScreenTest {

    @After
    public void noUpdatePublished() throws Exception {
        cloud().setAppUpdate(null, null, false, null);
    }

    /** The phone on a Wi-Fi network with internet, or (false) on no network at all. */
    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as offline; otherwise the network is Wi-Fi,
        // connected and available.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The screen as the settings open it when no newer version is known yet. */
    private static ActivityAppUpgrade openScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAppUpgrade.class);
        // false opens the screen in its check state, so the first click checks for an update.
        intent.putExtra(ActivityAppUpgrade.IS_NEW_VESION, false);
        return Robolectric.buildActivity(ActivityAppUpgrade.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerVersionIsShownDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // 2 MiB of bytes from a fixed seed, so the file read back at the end can be compared byte
        // for byte.
        byte[] apk = new byte[2 * 1024 * 1024];
        new Random(11).nextBytes(apk);
        cloud().setAppUpdate("1.0.2", apk, false, "Sharper preview");
        online(true);
        ActivityAppUpgrade screen = openScreen();
        assertEquals("1.0.0", text(screen, R.id.tv_version));
        assertEquals(screen.getString(R.string.check_update), text(screen, R.id.btn_download));

        View button = screen.findViewById(R.id.btn_download);
        // The first click checks. The version and notes change only once the cloud's reply is
        // handled on the main looper, hence waitUntil.
        button.performClick();
        waitUntil(() -> text(screen, R.id.tv_version).equals("1.0.2"), 10000);
        assertEquals("Sharper preview", text(screen, R.id.tv_content));
        assertEquals(screen.getString(R.string.download), text(screen, R.id.btn_download));

        // The second click downloads: the label turns to cancel at once and to install when the
        // download ends.
        button.performClick();
        DTRectProgressView progress = (DTRectProgressView) screen.findViewById(R.id.progressView);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(screen.getString(R.string.cancel), text(screen, R.id.btn_download));
        waitUntil(() -> text(screen, R.id.btn_download).equals(screen.getString(R.string.install)), 15000);
        // A progress above zero shows the bar was fed during the download.
        assertTrue(progress.getProgress() > 0);

        // The app's root folder was fixed by the first test of the JVM (FileUtil keeps it), in
        // that test's folders: the phone's card is put there.
        ShadowEnvironment.setExternalStorageDirectory(FileUtil.getRootDir().getParentFile().toPath());
        try {
            // Clears the FileProvider's cached roots so that it maps the storage directory set
            // just above; the finally block clears them again so later tests do not inherit these
            // roots.
            CameraTestSupport.providerReadsItsRootsAgain();
            button.performClick();
            // The third click, now labelled install, hands the APK to the system installer as a
            // view intent.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("com.lanlevan.f4plus.fileprovider", install.getData().getAuthority());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Without the read grant, the installer could not open the content uri.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // the installer reads the downloaded APK through the uri
            try (InputStream in = screen.getContentResolver().openInputStream(install.getData())) {
                assertArrayEquals(apk, in.readAllBytes());
            }
        } finally {
            CameraTestSupport.providerReadsItsRootsAgain();
        }
    }

    @Test
    public void withNoNetworkTheCheckAndTheDownloadOpenTheWifiSettingsFirst() throws Exception {
        byte[] apk = new byte[4096];
        cloud().setAppUpdate("1.0.3", apk, false, "Longer battery life");
        online(false);
        ActivityAppUpgrade screen = openScreen();
        // Opening the screen with no network already shows the no-network toast.
        assertEquals(screen.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_download).performClick();
        // The check click opens the Wi-Fi settings for a result instead of reaching the cloud, so
        // the version stays 1.0.0.
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        assertEquals("1.0.0", text(screen, R.id.tv_version));

        online(true);
        // Coming back from settings, even cancelled, makes the screen check again now that it is
        // online, and it finds 1.0.3.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> text(screen, R.id.tv_version).equals("1.0.3"), 10000);
        assertEquals(screen.getString(R.string.download), text(screen, R.id.btn_download));

        // offline again, the download too goes to the Wi-Fi settings first
        online(false);
        screen.findViewById(R.id.btn_download).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }
}
