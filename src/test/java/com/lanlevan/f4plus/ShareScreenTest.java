/*
 * Checks the sharing UI in four steps: the player's more-menu dialog and the share codes its icons
 * report; DTShareAPI sending a share only to a platform whose app is installed; the share edit
 * screen's result and its refusal of an empty title; and the file-upload screen's visibility
 * toggle and its stop at authorization. Shares are observed through PlatformApps.getShares() and
 * through Result, which records the callback that fired. setUp clears the recorded shares and
 * builds a plain Activity that hosts the dialogs and launches.
 */
package com.lanlevan.f4plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanlevan.dtshare.core.DTShareCallback;
import com.lanlevan.dtshare.core.DTShareContent;
import com.lanlevan.dtshare.core.DTShareResult;
import com.lanlevan.dtshare.ui.DTShareAPI;
import com.lanlevan.module.net.player.Picmode;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.net.player.PlayerData;
import com.lanlevan.shareui.ActivityShareEdit;
import com.lanlevan.shareui.ActivityShareFileToSina;
import com.lanlevan.shareui.DialogPlayerMenuMore;
import com.umeng.socialize.PlatformApps;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    /**
     * A fresh host activity for each test, used as the context for dialogs, package lookups and
     * navigation.
     */
    private Activity home;

    @Before
    public void setUp() {
        // Clearing the recorded shares makes the share count asserted later cover only the current
        // test.
        PlatformApps.clear();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMoreMenuReportsTheTappedShareIcon() {
        PlaySourceInfo video = new PlaySourceInfo();
        video.setSource(PlayerData.DataSource.Local);
        video.setPicmode(Picmode.Video);
        final List<Integer> events = new ArrayList<>();
        // Every icon tap reports its code to this callback, which appends it to events in tap
        // order.
        new DialogPlayerMenuMore(home, video, (code, dialog) -> events.add(code)).show();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // A local video in English: YouTube and "more" are offered, the Chinese platforms are not.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_share_YouTube).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_share_more).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.iv_share_weixin).getVisibility());
        shown.findViewById(R.id.iv_share_YouTube).performClick();

        // An explicit action list replaces the default icons: YouTube is hidden, while the two
        // icons tapped below are shown. Together with the first dialog's YouTube tap, the events
        // become [13, 4, 5].
        new DialogPlayerMenuMore(home, video, (code, dialog) -> events.add(code)).setActionList(Arrays.asList(4, 5)).show();
        idle();
        shown = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, shown.findViewById(R.id.iv_share_YouTube).getVisibility());
        shown.findViewById(R.id.iv_share_weixin).performClick();
        shown.findViewById(R.id.iv_share_weixin_circle).performClick();
        assertEquals(Arrays.asList(13, 4, 5), events);
    }

    @Test
    public void aWorkIsSharedToAnInstalledPlatformOnly() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering this package with the shadow package manager is what makes that platform
        // count as installed for the share below.
        shadowOf(home.getPackageManager()).installPackage(weChat);
        Result result = new Result();
        DTShareAPI.get(home).doShare(new DTShareContent(8, "Lake", "A walk by the lake",
                "http://127.0.0.1:9/thumb/7.jpg", "http://127.0.0.1:9/works/7"), result);
        idle();
        // Success comes back through shareFinished with the same content. The recorded share
        // carries the platform resolved from code 8, plus the content's title and URL.
        assertEquals(DTShareResult.SUCCESS, result.finished.getShareResult());
        PlatformApps.Share share = PlatformApps.getShares().get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals("Lake", share.title);
        assertEquals("http://127.0.0.1:9/works/7", share.url);

        Result refused = new Result();
        // Code 13 maps to a platform whose app is not installed here, so shareFailed reports
        // UNINSTALL and nothing new is recorded. The count stays at 1.
        DTShareAPI.get(home).doShare(new DTShareContent(13, "Lake", "A walk by the lake",
                "http://127.0.0.1:9/thumb/7.jpg", "http://127.0.0.1:9/works/7"), refused);
        idle();
        assertEquals(DTShareCallback.Error.UNINSTALL, refused.error);
        assertEquals(1, PlatformApps.getShares().size());
    }

    @Test
    public void theEditScreenReturnsTheEditedTextAndRefusesAnEmptyTitle() {
        // The ARouter postcard carries the screen's inputs as extras. navigation starts the
        // activity, which the test then builds from the started intent.
        Postcard card = ARouter.getInstance().build("/share/edit");
        card.getExtras().putString("title", "Lake");
        card.getExtras().putString("desc", "A walk");
        card.getExtras().putBoolean("titleCanEmpty", false);
        card.getExtras().putInt("shareMedia", 8);
        card.navigation(home);
        Intent started = shadowOf(home).getNextStartedActivity();
        ActivityShareEdit edit = Robolectric.buildActivity(ActivityShareEdit.class, started).setup().get();
        EditText title = (EditText) edit.findViewById(R.id.et_title);
        EditText desc = (EditText) edit.findViewById(R.id.et_desc);
        assertEquals("Lake", title.getText().toString());

        title.setText("");
        // The right menu item saves. With titleCanEmpty false, an empty title gives a toast and
        // the screen stays open.
        edit.getRightMemuItem().performClick();
        assertEquals(edit.getString(R.string.share_ui_edit_title_null), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        title.setText("Lake at dawn");
        desc.setText("Mist on the water");
        edit.getRightMemuItem().performClick();
        assertTrue(edit.isFinishing());
        // The result intent returns the edited title and description and passes shareMedia back
        // unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals("Lake at dawn", result.getStringExtra("title"));
        assertEquals("Mist on the water", result.getStringExtra("desc"));
        assertEquals(8, result.getIntExtra("shareMedia", -1));
    }

    @Test
    public void theWeiboUploadTogglesItsVisibilityAndNeedsAWeiboSignIn() {
        PlaySourceInfo photo = new PlaySourceInfo();
        photo.setFilePath("/sdcard/F4Plus/pano.jpg");
        Intent intent = new Intent(home, ActivityShareFileToSina.class).putExtra(ActivityShareFileToSina.EXTRA_DATA, photo);
        ActivityShareFileToSina sina = Robolectric.buildActivity(ActivityShareFileToSina.class, intent).setup().get();
        View visibility = sina.findViewById(R.id.shareui_if_public);
        TextView visibilityText = (TextView) sina.findViewById(R.id.shareui_text_public);
        // Each tap flips the visibility label. From the screen's initial state, the first tap
        // shows private and the second shows public again.
        visibility.performClick();
        assertEquals(sina.getString(R.string.share_ui_share_permission_private), visibilityText.getText().toString());
        visibility.performClick();
        assertEquals(sina.getString(R.string.share_ui_share_permission_public), visibilityText.getText().toString());

        // Without Weibo signed in, the upload stops at the authorization and sends nothing.
        sina.getRightMemuItem().performClick();
        idle();
        assertEquals(sina.getString(R.string.share_ui_author_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(sina.isFinishing());
        // No activity is started when authorization fails.
        assertNull(shadowOf(sina).getNextStartedActivity());
    }

    /**
     * Both fields stay null until their callback runs. The test reads them right after idle, so
     * the callbacks must have run on the main looper by then.
     */
    private static class Result implements DTShareCallback {
        DTShareContent finished;
        DTShareCallback.Error error;

        @Override
        public void shareFinished(DTShareContent content) {
            finished = content;
        }

        @Override
        public void shareFailed(DTShareCallback.Error error, DTShareContent content) {
            this.error = error;
        }
    }
}
