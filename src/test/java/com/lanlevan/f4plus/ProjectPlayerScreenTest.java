/*
 * Robolectric test of the share menu on a cloud project's player page. It creates and finishes two
 * cloud projects, of which only Lake is open. It also installs the package the weixin share needs,
 * while facebook's stays uninstalled. It checks that the page loads the URL it was given, that a
 * weixin share succeeds and records Lake's title and tour URL, that facebook reports its app
 * missing, and that the closed project refuses to share.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.clickForToast;
import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static com.lanlevan.f4plus.CloudTestSupport.adapter;
import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static com.lanlevan.f4plus.CloudTestSupport.list;
import static com.lanlevan.f4plus.CloudTestSupport.loggedInUser;
import static com.lanlevan.f4plus.CloudTestSupport.newProject;
import static com.lanlevan.f4plus.CloudTestSupport.openCloudTab;
import static com.lanlevan.f4plus.CloudTestSupport.row;
import static com.lanlevan.f4plus.CloudTestSupport.settle;
import static com.lanlevan.f4plus.CloudTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.lanlevan.f4plus.ui.account.project.ActivityProjectManager;
import com.lanlevan.f4plus.ui.account.project.data.ActivityProjectPlayer;
import com.lanlevan.f4plus.ui.account.project.data.FragmentCloud;
import com.lanlevan.f4plus.ui.account.project.data.FragmentCloudManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.upload.core.RunnableCreateProject;
import com.lanlevan.f4plus.ui.account.project.upload.core.RunnableUploadFinish;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.umeng.socialize.PlatformApps;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudStandIn;

/** A completed cloud project's page (ActivityProjectPlayer), opened from the cloud tab, and its share menu. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPlayerScreenTest {

    @Before
    public void setUp() {
        // Empties the recorded shares, so get(0) and the final count of 1 refer only to this
        // test's shares.
        PlatformApps.clear();
        AppLanguageState.getInstance().setLanguage(EnumLanguage.ENGLISH);
    }

    @Test
    public void aCloudProjectsPageSharesAnOpenProjectToAnInstalledPlatform() throws Exception {
        String account = loggedInUser("13800000031");
        F4PlusPanoramicProject attic = newProject("Attic", 0);
        new RunnableCreateProject(attic).run();
        F4PlusPanoramicProject lake = newProject("Lake", 0);
        // Only Lake may be shared; Attic stays closed.
        lake.setOpen(true);
        new RunnableCreateProject(lake).run();
        // Finishes every created project, so both rows open the player instead of the stitching
        // toast.
        for (CloudStandIn.Project made : cloud().projects(account)) {
            new RunnableUploadFinish(made.id, null).run();
        }
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With this package installed, the weixin share succeeds, while facebook still reports
        // that its app is missing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        ActivityProjectManager manager = openCloudTab();
        RecyclerView list = list(shown(manager, FragmentCloudManager.class, FragmentCloud.class));
        waitUntil(() -> adapter(list).getItemCount() == 2, 10000);
        // Row 0 is the newer project, Lake, which is index 1 in the cloud's list, as the shared
        // URL below confirms.
        ActivityProjectPlayer page = openPlayer(manager, list, 0);
        WebView web = (WebView) page.findViewById(R.id.mWebView);
        assertEquals(page.getIntent().getStringExtra("Url"), shadowOf(web).getLastLoadedUrl());

        Dialog share = openShare(page);
        assertTrue(share.findViewById(R.id.iv_share_facebook).isShown());
        // The share succeeds with a toast and records a single share holding the platform, title,
        // and tour URL.
        assertEquals(page.getString(R.string.project_shareSuccess), clickForToast(share.findViewById(R.id.iv_share_weixin)));
        PlatformApps.Share sent = PlatformApps.getShares().get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, sent.platform);
        assertEquals("Lake", sent.title);
        assertEquals(cloud().baseUrl() + "tour/" + cloud().projects(account).get(1).id, sent.url);
        assertEquals(page.getString(R.string.project_sharePlatformUnInstall),
                clickForToast(openShare(page).findViewById(R.id.iv_share_facebook)));

        // Row 1 is Attic, which is not open, so its share is refused before any platform is tried.
        ActivityProjectPlayer closed = openPlayer(manager, list, 1);
        assertEquals(closed.getString(R.string.project_isCanViewUnSupportShare),
                clickForToast(openShare(closed).findViewById(R.id.iv_share_weixin)));
        // Still one share: neither the facebook attempt nor Attic's attempt recorded anything.
        assertEquals(1, PlatformApps.getShares().size());
    }

    private static ActivityProjectPlayer openPlayer(ActivityProjectManager manager, RecyclerView list, int position) {
        // Tapping a finished project's row starts the player; its intent is taken and used to
        // build that activity.
        row(list, position).findViewById(R.id.itemViewContent).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityProjectPlayer.class, intent).setup().get();
    }

    private static Dialog openShare(ActivityProjectPlayer page) {
        // The page's right menu item opens the share dialog. The settle lets the dialog show so it
        // can be fetched as the latest one.
        page.getRightMemuItem().performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }
}
