/*
 * Robolectric tests of uploading committed projects to the test cloud: committing from the scene
 * screen, the upload screen's pause and resume button, a pause when the phone leaves Wi-Fi for
 * mobile data, failing requests with their retry, and a resume refused for a project already
 * deleted from the cloud. The cloud delays each photo by 300 ms, so uploads stay in progress long
 * enough to act on. The tests wait with runUntil, which moves the main looper forward, or with
 * untilCreated, which watches only the cloud. The upload screen finishes once no rows remain, and
 * several tests wait for that as their sign that the upload is complete.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static com.lanlevan.f4plus.CloudTestSupport.loggedInUser;
import static com.lanlevan.f4plus.CloudTestSupport.newProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.f4plus.CloudTestSupport.Reply;
import com.lanlevan.f4plus.CloudTestSupport.States;
import com.lanlevan.f4plus.ui.account.project.ActivityProjectManager;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.create.ActivityProjectCommit;
import com.lanlevan.f4plus.ui.account.project.data.ActivityUploadManager;
import com.lanlevan.f4plus.ui.account.project.data.AdapterUploadManager;
import com.lanlevan.f4plus.ui.account.project.data.NetProject;
import com.lanlevan.f4plus.ui.account.project.data.scene.ActivitySceneManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.upload.ServiceUploadCheckNet;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.net.core.NetBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProjectUploadScreenTest {

    /**
     * Registered with ProjectManager in setUp. Its last field is read by the HTTP-error test,
     * where -1 marks the failed upload.
     */
    private final States states = new States();

    @Before
    public void setUp() throws Exception {
        ProjectManager.get().addCallback(states);
        cloud().setUploadDelay(300);   // a photo takes a while to go up, long enough to pause it
    }

    @After
    public void tearDown() throws Exception {
        cloud().setUploadDelay(0);
    }

    @Test
    public void aCommittedProjectIsUploadedPausedResumedAndListedComplete() throws Exception {
        String account = loggedInUser("13800000200");
        joinNetwork(ConnectivityManager.TYPE_WIFI, "HomeNet");
        // the draft the scene screens left
        F4PlusPanoramicProject draft = newProject("Garden", 3, 3000, 4000, 5000, 6000);
        ProjectManager.get().addOrReplaceSync(draft, true);
        // The scene screen receives the draft in its "project" extra; its right button starts the
        // commit screen for a result.
        ActivitySceneManager scenes = Robolectric.buildActivity(ActivitySceneManager.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySceneManager.class).putExtra("project", draft)).setup().get();
        scenes.findViewById(R.id.dtmi_right).performClick();
        Intent toCommit = shadowOf(scenes).getNextStartedActivityForResult().intent;
        ActivityProjectCommit commit = Robolectric.buildActivity(ActivityProjectCommit.class, toCommit).setup().get();
        // The size text combines the scene count, 3, with the draft's total file size as FileUtil
        // formats it.
        assertEquals(commit.getString(R.string.project_sizes_format, 3, FileUtil.formetFileSize(draft.getTotalFileSize())),
                ((TextView) commit.findViewById(R.id.projectSizeText)).getText().toString());
        ((EditText) commit.findViewById(R.id.titleEditText)).setText("Garden walk");
        ((EditText) commit.findViewById(R.id.descEditText)).setText("Roses in June");
        // Turns the open switch on, so the cloud project is created with iscanview 1, as checked
        // after the upload.
        commit.findViewById(R.id.switchOpen).performClick();
        commit.findViewById(R.id.dtmi_right).performClick();
        assertTrue(commit.isFinishing());
        // Handing the commit result back makes the scene screen finish too.
        shadowOf(scenes).receiveResult(toCommit, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        assertTrue(scenes.isFinishing());

        // the upload screen shows it going up; its button pauses it
        untilCreated(account);
        ActivityUploadManager uploads = Robolectric.buildActivity(ActivityUploadManager.class).setup().get();
        assertTrue(state(uploads, "Garden walk").startsWith(uploads.getString(R.string.project_stateUploadIng)));
        row(uploads, "Garden walk").findViewById(R.id.uploadActionImage).performClick();
        runUntil(() -> state(uploads, "Garden walk").startsWith(uploads.getString(R.string.project_stateUploadPause)));
        CloudStandIn.Project created = cloud().projects(account).get(0);
        int sent = created.scenes.size();
        // Waits 500 ms of real time and one second of looper time. If the pause did not hold, more
        // scenes would arrive during this wait.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fewer than 3 scenes arrived and none came during the wait, and status is not 2, the
        // value the completed project has after resuming.
        assertTrue(sent < 3 && created.scenes.size() == sent && created.status != 2);
        assertTrue(state(uploads, "Garden walk").startsWith(uploads.getString(R.string.project_stateUploadPause)));

        // the same button resumes it; once complete its row goes, and with it the screen
        row(uploads, "Garden walk").findViewById(R.id.uploadActionImage).performClick();
        // The screen finishes when the completed project's row goes, which happens only after all
        // three scenes are in.
        runUntil(uploads::isFinishing);
        assertEquals(2, created.status);
        assertEquals("Garden walk", created.name);
        assertEquals("Roses in June", created.description);
        assertEquals(1, created.iscanview);
        assertEquals(3, created.scenes.size());
        assertEquals("Scene 2", created.scenes.get(2).name);
        Reply<NetProject.Project> list = new Reply<NetProject.Project>() {};
        // Asks for the list starting at 0; the project heads it and its status maps to COMPLETE.
        NetProject.requestProjectList(0L, list);
        NetProject.Project listed = list.await().data.getData().get(0);
        assertEquals(created.id, (long) listed.getId());
        assertEquals(NetProject.State.COMPLETE, NetProject.State.value(listed.getStatus()));
    }

    @Test
    public void leavingWiFiForMobileDataPausesTheUploadAndResumingOnMobileDataAsksFirst() throws Exception {
        String account = loggedInUser("13800000201");
        joinNetwork(ConnectivityManager.TYPE_WIFI, "HomeNet");
        // Opening the manager starts ServiceUploadCheckNet. Robolectric only records started
        // services, so the test creates and starts it itself before the network changes.
        Robolectric.buildActivity(ActivityProjectManager.class).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceUploadCheckNet.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ServiceUploadCheckNet.class, service).create().startCommand(0, 1);
        F4PlusPanoramicProject orchard = newProject("Orchard", 2, 3000);
        ActivityUploadManager uploads = uploadScreen(orchard);
        row(uploads, "Orchard").findViewById(R.id.uploadActionImage).performClick();
        untilCreated(account);

        joinNetwork(ConnectivityManager.TYPE_MOBILE, null);
        // The phone switches to mobile data and the network-change broadcast is sent; the upload
        // then pauses with the pause-all tip as a toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        runUntil(() -> state(uploads, "Orchard").startsWith(uploads.getString(R.string.project_stateUploadPause)));
        assertEquals(uploads.getString(R.string.project_uploadNetChangePauseAllTip), ShadowToast.getTextOfLatestToast());

        // On mobile data the resume button first asks in a dialog. Only OK lets the upload go on
        // to status 2.
        row(uploads, "Orchard").findViewById(R.id.uploadActionImage).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(uploads.getString(R.string.project_uploadMobileNetTipTitle), ((TextView) ask.findViewById(R.id.title)).getText().toString());
        ask.findViewById(R.id.bt_ok).performClick();
        runUntil(uploads::isFinishing);
        assertEquals(2, cloud().projects(account).get(0).status);
    }

    @Test
    public void anHttpErrorFailsTheUploadAndTheButtonRetriesIt() throws Exception {
        String account = loggedInUser("13800000202");
        joinNetwork(ConnectivityManager.TYPE_WIFI, "HomeNet");
        ActivityUploadManager uploads = uploadScreen(newProject("Yard", 1, 3000));
        String failed = uploads.getString(R.string.project_stateUploadError);

        // the project is asked for four times, and each time the cloud fails
        cloud().failNext("create_project", 4);
        row(uploads, "Yard").findViewById(R.id.uploadActionImage).performClick();
        // The state callback reports -1 once the fourth failed request ends the upload; the row
        // shows the error state and no project is on the cloud.
        runUntil(() -> states.last == -1);
        assertTrue(state(uploads, "Yard").startsWith(failed));
        assertTrue(cloud().projects(account).isEmpty());

        // The four failures are used up, so this retry creates the project and sends its single
        // scene.
        row(uploads, "Yard").findViewById(R.id.uploadActionImage).performClick();
        runUntil(uploads::isFinishing);
        assertEquals(1, cloud().projects(account).get(0).scenes.size());
    }

    @Test
    public void aProjectDeletedFromTheCloudWhilePausedIsRefusedThenDeletedFromThePhone() throws Exception {
        String account = loggedInUser("13800000203");
        joinNetwork(ConnectivityManager.TYPE_WIFI, "HomeNet");
        F4PlusPanoramicProject barn = newProject("Barn", 2, 3000);
        ActivityUploadManager uploads = uploadScreen(barn);
        row(uploads, "Barn").findViewById(R.id.uploadActionImage).performClick();
        // The project exists on the cloud before the pause, so it can be deleted there while
        // paused.
        untilCreated(account);
        row(uploads, "Barn").findViewById(R.id.uploadActionImage).performClick();
        runUntil(() -> state(uploads, "Barn").startsWith(uploads.getString(R.string.project_stateUploadPause)));

        Reply<NetBase> deleted = new Reply<NetBase>() {};
        NetProject.requestDelProject(cloud().projects(account).get(0).id, deleted);
        assertTrue(deleted.await().data.isSuccessCode());
        // Resuming finds the project gone from the cloud, so the row turns to the error state and
        // nothing is created again.
        row(uploads, "Barn").findViewById(R.id.uploadActionImage).performClick();
        runUntil(() -> state(uploads, "Barn").startsWith(uploads.getString(R.string.project_stateUploadError)));
        assertTrue(cloud().projects(account).isEmpty());

        // its menu deletes it from the phone as well
        row(uploads, "Barn").findViewById(R.id.menuImage).performClick();
        runUntil(uploads::isFinishing);
        // The quotes make the check match a stored JSON string "Barn" as a whole value, not as
        // part of a longer name.
        assertTrue(ProjectManager.get().loadAll().stream().noneMatch(p -> p.getJsonValue().contains("\"Barn\"")));
    }

    /** A committed project, not yet sent, in the upload screen as the local list's tip opens it. */
    private static ActivityUploadManager uploadScreen(F4PlusPanoramicProject project) {
        // The project is saved and committed synchronously before the screen is built, so the
        // adapter already holds its row when the screen starts.
        ProjectManager.get().addOrReplaceSync(project, true);
        ProjectManager.get().commitAndSaveProjectSync(project, true);
        return Robolectric.buildActivity(ActivityUploadManager.class).setup().get();
    }

    /** The row of the named project, scrolled to (rows of other tests' projects may stand beside it). */
    private static View row(ActivityUploadManager uploads, String name) {
        RecyclerView rows = uploads.findViewById(R.id.recycleView);
        AdapterUploadManager adapter = (AdapterUploadManager) rows.getAdapter();
        // Each try finds the row's index, scrolls there, and runs 20 ms of looper time. A holder
        // exists only once the row is laid out, so 50 tries give at most one second of looper
        // time.
        for (int tries = 0; tries < 50; tries++) {
            int i = 0;
            while (i < adapter.getItemCount() && !name.equals(adapter.getItemAt(i).getProjectName())) i++;
            // A name missing from the adapter fails at once instead of being retried.
            assertTrue("no row " + name, i < adapter.getItemCount());
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                return holder.itemView;
            }
        }
        throw new AssertionError("row " + name + " not laid out");
    }

    private static String state(ActivityUploadManager uploads, String name) {
        // The state text sits in itemSizeText; callers compare only its start against a state
        // string.
        return ((TextView) row(uploads, name).findViewById(R.id.itemSizeText)).getText().toString();
    }

    /** The phone on Wi-Fi (with that network name) or on mobile data, as its settings would have it. */
    private static void joinNetwork(int type, String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With no network name given, the SSID is set to "<unknown ssid>", the value Android
        // reports when the name is not known.
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network gets the requested type, Wi-Fi or mobile.
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(active);
        // Code that asks about Wi-Fi specifically sees it connected only when the type is Wi-Fi;
        // otherwise it sees Wi-Fi as disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? active
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper, letting its clock go on, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is 30 seconds of real time. Each round moves the looper clock 20 ms and sleeps
        // 5 ms, so that background upload threads and their 300 ms photo delays progress along
        // with posted main-thread work.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Waits until the cloud has the project, so that a pause leaves it there half sent. */
    private static void untilCreated(String account) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Only sleeps between checks and never runs the looper, so the wait depends on the cloud
        // alone; it fails after 30 seconds of real time.
        while (cloud().projects(account).isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
