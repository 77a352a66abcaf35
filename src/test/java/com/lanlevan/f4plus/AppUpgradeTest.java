/*
 * Tests AppUpgradeManager without its screen. check asks for the newest version through a check
 * listener, and download starts the download with a Download listener attached and waits for its
 * result. Both helpers poll with waitUntil, because the manager answers through callbacks after
 * the cloud replies. One test runs check, download and install end to end; the other covers a
 * damaged file, a failed fetch and an equal version.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanlevan.f4plus.upgrade.AppNetInfo;
import com.lanlevan.f4plus.upgrade.AppUpgradeCheckListener;
import com.lanlevan.f4plus.upgrade.AppUpgradeInstallListener;
import com.lanlevan.f4plus.upgrade.AppUpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

    @Test
    public void aNewerVersionIsFoundDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = apk();
        cloud().setAppUpdate("1.0.1", apk, false, "Faster stitching");
        AppNetInfo info = check();
        assertEquals("1.0.1", info.getNetVersion());
        assertEquals("Faster stitching", info.getUpDateInfo());

        File file = download(info);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // isFileDownload accepts the file just downloaded for this info; the second test shows it
        // rejects altered content.
        assertTrue(AppUpgradeManager.getInstance().isFileDownload(info));
        // the downloaded file goes to the installer through the app's FileProvider (copied into
        // this test's own files: the app's root folder is fixed by the first test of the JVM)
        File here = new File(RuntimeEnvironment.getApplication().getFilesDir(), file.getName());
        Files.copy(file.toPath(), here.toPath());
        // installApp gets the copy under this test's files directory, which the FileProvider can
        // map to a uri.
        AppUpgradeManager.getInstance().installApp(here);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lanlevan.f4plus.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void aDamagedDownloadFailsItsCheckTheLastVersionCountsOfflineAndAnEqualOneIsNoUpdate() throws Exception {
        byte[] apk = apk();
        cloud().setAppUpdate("1.0.2", apk, false, "Sharper");
        AppNetInfo info = check();
        File file = download(info);
        // Overwrites the downloaded APK with three bytes, so its content no longer matches.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertFalse(AppUpgradeManager.getInstance().isFileDownload(info));

        // with the update file out of reach, the version fetched last still counts
        cloud().failNext("release.xml", 1);
        // failNext covers one request only, so this check alone meets the failure.
        assertEquals("1.0.2", check().getNetVersion());

        cloud().setAppUpdate("1.0.0", apk, false, "Same version");
        // An offered version equal to the app's own 1.0.0 leads to newestVersion, so check returns
        // null.
        assertEquals(null, check());
    }

    private static byte[] apk() {
        // 300 KiB from a fixed seed, the same bytes on every run.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        return apk;
    }

    private static File download(AppNetInfo info) throws InterruptedException {
        Download download = new Download();
        AppUpgradeManager.getInstance().setAppUpgradeInstallListener(download);
        AppUpgradeManager.getInstance().downloadAndInstallApp(info);
        // Stops waiting on either callback; after a failure, file is still null and null is
        // returned.
        waitUntil(() -> download.file != null || download.failure != null, 10000);
        return download.file;
    }

    /** The newer version AppUpgradeManager finds, null when it finds the app up to date. */
    private static AppNetInfo check() throws InterruptedException {
        // One-element arrays let the anonymous listener set values that the method reads after
        // waiting. done is separate because found stays null when the app is up to date.
        AppNetInfo[] found = new AppNetInfo[1];
        boolean[] done = new boolean[1];
        AppUpgradeManager.getInstance().checkUpgrade(new AppUpgradeCheckListener() {
            @Override
            public void hasNewVersion(AppNetInfo netInfo) {
                found[0] = netInfo;
                done[0] = true;
            }

            @Override
            public void newestVersion() {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0], 10000);
        return found[0];
    }

    static class Download implements AppUpgradeInstallListener {
        /**
         * volatile because the listener may be called off the test thread, which polls these
         * fields.
         */
        volatile File file;
        volatile String failure;

        @Override
        public void onStartDownload() {
        }

        @Override
        public void onFailure(String msg) {
            failure = msg;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onDownloadComplete(File file) {
            this.file = file;
        }
    }
}
