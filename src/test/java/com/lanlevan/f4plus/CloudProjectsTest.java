/*
 * Checks the app's cloud project calls in NetProject against the CloudStandIn server from
 * CloudTestSupport, each test logged in as a fresh account. The first test creates 21 projects
 * with RunnableCreateProject, pages through them newest first, and deletes one. The second shows
 * that a server refusal and an HTTP error both reach the listener's onFailure. The page helper
 * wraps requestProjectList in a Reply and blocks on await(), so each call returns only once the
 * reply has arrived.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static com.lanlevan.f4plus.CloudTestSupport.loggedInUser;
import static com.lanlevan.f4plus.CloudTestSupport.newProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlevan.f4plus.CloudTestSupport.Reply;
import com.lanlevan.f4plus.ui.account.project.data.NetProject;
import com.lanlevan.f4plus.ui.account.project.upload.core.RunnableCreateProject;
import com.lanlevan.module.net.core.NetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudProjectsTest {

    @Test
    public void cloudProjectsAreListedByPageAndOneIsDeleted() throws Exception {
        String account = loggedInUser("13800000010");
        // Twenty-one projects is one more than the page size of 20 that the asserts expect, so the
        // second page holds exactly one; zero scenes means no files to upload, and run() is called
        // directly on the test thread.
        for (int i = 1; i <= 21; i++) {
            new RunnableCreateProject(newProject("Tour" + i, 0)).run();
        }
        // A last id of 0 asks for the first page; the list is newest first, so Tour21 leads it.
        List<NetProject.Project> first = page(0L);
        assertEquals(20, first.size());
        assertEquals("Tour21", first.get(0).getName());
        // The next page is asked for with the id of the first page's last row (index 19), and
        // returns what comes after it: only Tour1, the oldest.
        List<NetProject.Project> second = page(first.get(19).getId());
        assertEquals(1, second.size());
        assertEquals("Tour1", second.get(0).getName());

        // The empty braces make an anonymous subclass, which keeps NetBase as a type argument of
        // the class's generic superclass.
        Reply<NetBase> deleted = new Reply<NetBase>() {};
        NetProject.requestDelProject(first.get(0).getId(), deleted);
        assertTrue(deleted.await().data.isSuccessCode());
        // Deleting Tour21 leaves 20 projects for the account on the server, so the first page now
        // starts at Tour20.
        assertEquals(20, cloud().projects(account).size());
        assertEquals("Tour20", page(0L).get(0).getName());
    }

    @Test
    public void refusalsAndHttpErrorsReachTheListenerAsFailures() throws Exception {
        loggedInUser("13800000011");
        Reply<NetBase> refused = new Reply<NetBase>() {};
        NetProject.requestDelProject(999999L, refused);
        // An unknown id is refused by the server with a message, and that message arrives as the
        // failure text rather than as data.
        assertEquals("项目不存在", refused.await().failure);

        // failNext makes the next single get_projects request fail at the HTTP level; the listener
        // then reports the app's own network error string, not any server text.
        cloud().failNext("get_projects", 1);
        Reply<NetProject.Project> failed = new Reply<NetProject.Project>() {};
        NetProject.requestProjectList(0L, failed);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.public_error_network), failed.await().failure);
    }

    private static List<NetProject.Project> page(Long lastId) throws InterruptedException {
        Reply<NetProject.Project> reply = new Reply<NetProject.Project>() {};
        NetProject.requestProjectList(lastId, reply);
        return reply.await().data.getData();
    }
}
