package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static com.lanlevan.f4plus.CloudTestSupport.loggedInUser;
import static com.lanlevan.f4plus.CloudTestSupport.newProject;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlevan.f4plus.CloudTestSupport.Reply;
import com.lanlevan.f4plus.CloudTestSupport.States;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.data.NetProject;
import com.lanlevan.f4plus.ui.account.project.db.DBPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.db.PanoramicFileDao;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.upload.UploadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stub.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void aCommittedProjectIsUploadedPausedResumedAndListedComplete() throws Exception {
        // A number the other test does not use, so projects(account) below lists only this test's
        // project.
        String account = loggedInUser("13800000020");
        // each scene's first file is over the 512 KiB put threshold, so it goes up in chunks
        F4PlusPanoramicProject project = newProject("Garden", 2, 700 * 1024, 3000, 4000, 5000);
        ProjectManager manager = ProjectManager.get();
        States states = new States();
        // Registered before the project is saved, so every state the upload reports reaches the
        // callback.
        manager.addCallback(states);
        // saved as a draft by the scene screens, then committed
        manager.addOrReplaceSync(project, true);
        manager.commitAndSaveProjectSync(project, true);
        Long id = project.getId();
        List<PanoramicFile> lastScene = project.getPanoramicArrayList().get(1).getPanoramicFiles();
        // Read from disk before the upload starts, to compare at the end with the bytes the cloud
        // stored for the second scene's fourth file.
        byte[] lastFile = Files.readAllBytes(new File(lastScene.get(3).getFilePath()).toPath());

        UploadTask.get().upload(id);
        // the main thread carries the chunks on: pause once the first one is through
        PanoramicFileDao files = DBPanoramicProject.getUploadDao();
        long deadline = System.currentTimeMillis() + 30000;
        // Polls the upload table until any file records progress. Running one main-thread task per
        // pass keeps this check close to each chunk, so the pause lands before the whole project
        // is through.
        while (files.loadAll().stream().noneMatch(file -> file.getSoFarLength() > 0)) {
            // A 30-second limit turns a stalled upload into a test failure instead of an endless
            // loop.
            assertTrue("no chunk went through", System.currentTimeMillis() < deadline);
            // Detached on each pass so that loadAll reads the stored progress again rather than
            // handing back objects already loaded.
            files.detachAll();
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(2);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        UploadTask.get().pause(id);
        waitUntil(() -> states.last == -2, 20000);
        // Kept as a reference and checked again after the resume, so the resumed upload is
        // expected to fill this same cloud project rather than create a second one.
        CloudStandIn.Project created = cloud().projects(account).get(0);
        assertEquals("Garden", created.name);
        assertTrue(created.scenes.isEmpty());

        UploadTask.get().upload(id);
        waitUntil(() -> states.last == -3, 30000);
        assertEquals(2, created.status);
        assertEquals(2, created.scenes.size());
        // Scene names count from 0: the second scene, at index 1, is named Scene 1.
        assertEquals("Scene 1", created.scenes.get(1).name);
        assertArrayEquals(lastFile, cloud().file(created.scenes.get(1).blocks.get(3)));

        // The empty braces make an anonymous subclass, which keeps NetProject.Project readable by
        // reflection as the type argument.
        Reply<NetProject.Project> list = new Reply<NetProject.Project>() {};
        NetProject.requestProjectList(0L, list);
        NetProject.Project listed = list.await().data.getData().get(0);
        assertEquals(created.id, (long) listed.getId());
        assertEquals(NetProject.State.COMPLETE, NetProject.State.value(listed.getStatus()));
        // a finished project leaves the local list
        waitUntil(() -> manager.loadById(id) == null, 10000);
    }

    @Test
    public void aFailingFileIsRetriedThreeTimesThenTheProjectFailsUntilUploadedAgain() throws Exception {
        String account = loggedInUser("13800000021");
        // One scene whose 3000-byte file is under the 512 KiB threshold, so it goes up by plain
        // puts whose sends can be counted.
        F4PlusPanoramicProject project = newProject("Yard", 1, 3000);
        ProjectManager manager = ProjectManager.get();
        States states = new States();
        manager.addCallback(states);
        manager.addOrReplaceSync(project, true);
        manager.commitAndSaveProjectSync(project, true);

        // qiniu sends each put three times; the first put and the three retries all fail
        cloud().failNext("up", 12);
        // Worked count: 1 put plus 3 retries is 4 attempts, and 3 sends each gives the 12 failures
        // queued above.
        UploadTask.get().upload(project.getId());
        waitUntil(() -> states.last == -1, 20000);
        // The failed project left no scene on the cloud.
        assertTrue(cloud().projects(account).get(0).scenes.isEmpty());

        // uploaded again, the first put fails and the first retry gets through
        cloud().failNext("up", 3);
        // The 3 queued failures cover only the first put's three sends, so the next send, the
        // first retry, finds no failure left.
        UploadTask.get().upload(project.getId());
        waitUntil(() -> states.last == -3, 20000);
        assertEquals(1, cloud().projects(account).get(0).scenes.size());
    }
}
