/*
 * Robolectric tests of the project manager screen and its two tabs. The first test starts at the
 * capture screen and goes through settings to the manager, where the local tab lists uncommitted
 * drafts and deletes one, and the cloud tab shows a network error while the camera is connected.
 * The second test fills the cloud with 21 projects, then loads a page of 20 and a page of one,
 * deletes a row, and opens either a toast or the player depending on the project's status. The
 * third test covers the login prompt, a failed listing with its retry, and a delete the cloud
 * refuses. The helpers swipeOpen and drag send synthetic touch gestures and settle the UI
 * afterwards.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.clickForToast;
import static com.lanlevan.f4plus.CameraTestSupport.connectCamera;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.f4plus.CloudTestSupport.Reply;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.account.login.ActivityLogin;
import com.lanlevan.f4plus.ui.account.project.ActivityProjectManager;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.data.ActivityProjectPlayer;
import com.lanlevan.f4plus.ui.account.project.data.FragmentCloud;
import com.lanlevan.f4plus.ui.account.project.data.FragmentCloudManager;
import com.lanlevan.f4plus.ui.account.project.data.FragmentEmpty;
import com.lanlevan.f4plus.ui.account.project.data.FragmentError;
import com.lanlevan.f4plus.ui.account.project.data.FragmentLocal;
import com.lanlevan.f4plus.ui.account.project.data.FragmentLocalManager;
import com.lanlevan.f4plus.ui.account.project.data.NetProject;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.upload.core.RunnableCreateProject;
import com.lanlevan.f4plus.ui.account.project.upload.core.RunnableUploadFinish;
import com.lanlevan.f4plus.ui.settings.ActivitySetting;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.user.NetIdentity;
import com.lanlevan.module.ui.adapter.AdapterBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stub.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProjectManagerScreenTest {

    @Before
    public void setUp() {
        // The tests compare text against English strings, and the player URL in the second test
        // expects "&lang=en-us", so English is set before each test.
        AppLanguageState.getInstance().setLanguage(EnumLanguage.ENGLISH);
    }

    @Test
    public void theSettingsProjectActionOpensTheManagerWhoseLocalTabListsAndDeletesDrafts() throws Exception {
        // A user is set before any project is saved; without one, the cloud tab shows its login
        // prompt instead, as the third test checks.
        loggedInUser("13800000033");
        ProjectManager projects = ProjectManager.get();
        F4PlusPanoramicProject hall = projects.addOrReplaceSync(newProject("Hall", 1, 1000), true);
        F4PlusPanoramicProject yard = projects.addOrReplaceSync(newProject("Yard", 2, 1000), true);
        F4PlusPanoramicProject sent = newProject("Sent", 1, 1000);
        // This project is committed, so the local tab must leave it out (asserted below) while it
        // still lists the two uncommitted drafts.
        sent.setCommit(true);
        projects.addOrReplaceSync(sent, true);
        // The path of Yard's first photo is taken before the delete, so the test can later check
        // that deleting the draft also removed the file from disk.
        String yardFile = yard.getPanoramicArrayList().get(0).getPanoramicFiles().get(0).getFilePath();

        ActivityController<ActivityCapture2> capture = Robolectric.buildActivity(ActivityCapture2.class).setup();
        try {
            // The camera stays connected for the whole test, and the cloud-tab error at the end
            // depends on it.
            connectCamera();
            capture.get().findViewById(R.id.iv_more).performClick();
            Intent toSettings = shadowOf(capture.get()).getNextStartedActivity();
            ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, toSettings).setup().get();
            setting.findViewById(R.id.settingProjectCreate).performClick();
            assertTrue(setting.isFinishing());
            // The settings button finishes settings with a result; delivering that result back to
            // the capture screen is what makes it start the manager, which the next line picks up.
            shadowOf(capture.get()).receiveResult(toSettings, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
            Intent next = shadowOf(capture.get()).getNextStartedActivity();
            assertEquals(ActivityProjectManager.class.getName(), next.getComponent().getClassName());
            ActivityProjectManager manager = Robolectric.buildActivity(ActivityProjectManager.class, next).setup().get();
            // Runs pending main-thread work so the fragments and their lists exist before the
            // lookups.
            settle();
            TabLayout tabs = (TabLayout) manager.findViewById(R.id.tabLayout);
            assertEquals(manager.getString(R.string.project_local), ((TextView) tabs.getTabAt(0).getCustomView()).getText());
            assertEquals(manager.getString(R.string.project_cloud), ((TextView) tabs.getTabAt(1).getCustomView()).getText());

            // Finds the list of the local fragment currently shown inside the local manager
            // fragment.
            RecyclerView list = list(shown(manager, FragmentLocalManager.class, FragmentLocal.class));
            AdapterBase<F4PlusPanoramicProject, ?> rows = adapter(list);
            assertEquals("Yard", rows.getItemAt(0).getProjectName());
            assertEquals("Hall", rows.getItemAt(1).getProjectName());
            // Only the two drafts appear, with Yard above Hall; the committed project is absent.
            assertFalse(rows.contains(sent));
            assertEquals("Yard", ((TextView) row(list, 0).findViewById(R.id.itemNameText)).getText().toString());

            // Row 0 is Yard. Its menu image is only reachable after the row has been swiped open,
            // and clicking it deletes the draft.
            swipeOpen(list, 0).findViewById(R.id.menuImage).performClick();
            // The delete finishes asynchronously, so the test polls for up to 10 seconds until the
            // row is gone.
            waitUntil(() -> !rows.contains(yard), 10000);
            // The delete must reach all three places: the stored project, its photo file, and the
            // list, where the other draft must remain.
            assertNull(projects.loadById(yard.getId()));
            assertFalse(new File(yardFile).exists());
            assertTrue(rows.contains(hall));

            // On the camera's Wi-Fi the cloud tab has no route to the cloud.
            tabs.getTabAt(1).select();
            settle();
            // Instead of the cloud list, the cloud manager shows its error fragment, carrying the
            // list-network-error text.
            FragmentError error = shown(manager, FragmentCloudManager.class, FragmentError.class);
            assertEquals(manager.getString(R.string.project_listNetError),
                    ((TextView) error.getView().findViewById(R.id.descText)).getText().toString());
        } finally {
            capture.destroy();
        }
    }

    @Test
    public void theCloudTabListsPageByPageDeletesOneAndOpensACompletedProject() throws Exception {
        String account = loggedInUser("13800000030");
        // Creates 21 projects directly on the cloud, synchronously on the test thread. That is one
        // more than the first page of 20, so the second page holds exactly one.
        for (int i = 1; i <= 21; i++) {
            new RunnableCreateProject(newProject("Tour" + i, 0)).run();
        }
        // Index 20 is the 21st project created, Tour21. It is the only one marked finished, so it
        // is the only row that opens the player; the others answer with the stitching toast.
        CloudStandIn.Project tour21 = cloud().projects(account).get(20);
        new RunnableUploadFinish(tour21.id, null).run();

        ActivityProjectManager manager = openCloudTab();
        RecyclerView list = list(shown(manager, FragmentCloudManager.class, FragmentCloud.class));
        AdapterBase<NetProject.Project, ?> rows = adapter(list);
        // The first page has 20 rows, newest first, so Tour21 is on top and Tour2 is last.
        waitUntil(() -> rows.getItemCount() == 20, 10000);
        assertEquals("Tour21", rows.getItemAt(0).getName());

        list.scrollToPosition(19);
        settle();
        View refresh = (View) list.getParent();
        // With the list at its last row, dragging the refresh container from y 300 to 0 asks for
        // the next page, which brings in Tour1 as row 20.
        drag(refresh, 100, 300, 100, 0); // pulls the list up past its end
        waitUntil(() -> rows.getItemCount() == 21, 10000);
        assertEquals("Tour1", rows.getItemAt(20).getName());

        list.scrollToPosition(0);
        // Row 1 is Tour20. Deleting it leaves 20 projects on the cloud and 20 rows, and Tour19
        // moves up into row 1.
        swipeOpen(list, 1).findViewById(R.id.menuImage).performClick();
        waitUntil(() -> rows.getItemCount() == 20, 10000);
        assertEquals(20, cloud().projects(account).size());
        assertEquals("Tour19", rows.getItemAt(1).getName());

        // Tour19 was never finished, so tapping it gives the stitching toast instead of starting
        // an activity.
        assertEquals(manager.getString(R.string.project_stateStitch), clickForToast(row(list, 1).findViewById(R.id.itemViewContent)));
        row(list, 0).findViewById(R.id.itemViewContent).performClick();
        Intent player = shadowOf(manager).getNextStartedActivity();
        assertEquals(ActivityProjectPlayer.class.getName(), player.getComponent().getClassName());
        // The player URL is built from the cloud's port, Tour21's id, the user code, and the
        // language set in setUp.
        assertEquals("https://127.0.0.1:" + cloud().port() + "/tour/" + tour21.id + "?usercode="
                + NetIdentity.getUserCode() + "&lang=en-us", player.getStringExtra("Url"));
        assertEquals("Tour21", player.getStringExtra("Title"));
    }

    @Test
    public void theCloudTabAsksToLogInShowsCloudErrorsAndRetries() throws Exception {
        // No user is logged in yet, so the cloud tab shows the empty fragment with a visible login
        // link that starts the login screen.
        ActivityProjectManager manager = openCloudTab();
        FragmentEmpty empty = shown(manager, FragmentCloudManager.class, FragmentEmpty.class);
        View logIn = empty.getView().findViewById(R.id.loginText);
        assertTrue(logIn.isShown());
        logIn.performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        String account = loggedInUser("13800000032");
        new RunnableCreateProject(newProject("Barn", 0)).run();
        // The next single get_projects call fails, so the reopened tab shows its error fragment;
        // the refresh click then repeats the call, which succeeds and lists Barn.
        cloud().failNext("get_projects", 1);
        manager = openCloudTab();
        // manager is reassigned above, so the lambda needs this effectively final copy.
        ActivityProjectManager again = manager;
        waitUntil(() -> shown(again, FragmentCloudManager.class, Fragment.class) instanceof FragmentError, 10000);
        shown(manager, FragmentCloudManager.class, FragmentError.class).getView().findViewById(R.id.refreshView).performClick();
        settle();
        RecyclerView list = list(shown(manager, FragmentCloudManager.class, FragmentCloud.class));
        waitUntil(() -> adapter(list).getItemCount() == 1, 10000);

        // Another phone deletes the project first: the cloud refuses, the row stays.
        Reply<NetBase> elsewhere = new Reply<NetBase>() {};
        // The project is deleted through a direct request, so the cloud no longer has it when the
        // row's own delete is tried.
        NetProject.requestDelProject(cloud().projects(account).get(0).id, elsewhere);
        assertTrue(elsewhere.await().data.isSuccessCode());
        // The cloud refuses the row's delete and its message comes back as the toast; the row
        // count stays 1.
        assertEquals("项目不存在", clickForToast(swipeOpen(list, 0).findViewById(R.id.menuImage)));
        assertEquals(1, adapter(list).getItemCount());
    }

    /** Drags the row to the left, as a finger would, until its menu shows. */
    private static View swipeOpen(RecyclerView list, int position) {
        View row = row(list, position);
        // Row top and left are in the list's coordinates, so the drag runs across the row's
        // vertical middle from 5 px inside its right edge to 5 px inside its left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, row.getRight() - 5, y, row.getLeft() + 5, y);
        // A positive scrollX means the row content has moved left, uncovering its menu.
        assertTrue(row.getScrollX() > 0);
        return row;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Every event shares the same down time, which ties them into a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Point of move number step out of ten, in a straight line; for example, a drag from
            // (100, 300) to (100, 0) gives y 270 at step 1 and y 0 at step 10.
            float x = fromX + (toX - fromX) * step / 10, y = fromY + (toY - fromY) * step / 10;
            // Moves are 10 ms apart, and the up event follows at 110 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets the gesture's effects, such as a row scrolling or a page load starting, run before
        // the caller checks them.
        settle();
    }
}
