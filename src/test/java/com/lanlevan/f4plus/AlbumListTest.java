/*
 * Checks that FileListManager pairs the camera's per-lens files into shot groups, where each group
 * holds one file of each of the four lenses, fetched from that lens's host. The camera gets one
 * photo set and one video set plus a file of a single lens, and the test waits for the listener to
 * receive the grouped list.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import com.lanlevan.f4_plus_sdk.api.FileListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {

    @Test
    public void theFourLensesFilesAreGroupedIntoShots() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        List<String> photo = camera.addPhotoSet(LocalDateTime.of(2026, 1, 2, 10, 30, 12));
        List<String> video = camera.addVideoSet(LocalDateTime.of(2026, 1, 2, 11, 0, 0), 10);
        // a lone file of one lens makes no group
        camera.addFile("260102", "F4Plus9999_120000_A.JPG", new byte[]{1});

        AtomicReference<ArrayList<FileListManager.FileClassGroup>> groups = new AtomicReference<>();
        FileListManager.getInstance().getFileList(new FileListManager.FileListListener() {
            @Override
            public void onSuccess(ArrayList<FileListManager.FileClass> a, ArrayList<FileListManager.FileClass> b,
                                  ArrayList<FileListManager.FileClass> c, ArrayList<FileListManager.FileClass> d,
                                  ArrayList<FileListManager.FileClassGroup> all) {
                groups.set(all);
            }

            @Override
            public void onFailure(String error) {
            }
        });
        // onFailure stores nothing, so a failed listing leaves groups null and the wait runs to
        // its limit.
        waitUntil(() -> groups.get() != null, 20000);

        List<String> shots = new ArrayList<>();
        for (FileListManager.FileClassGroup group : groups.get()) {
            assertTrue(group.getFileClassB().fileUrl.startsWith("http://" + CameraStandIn.LENS_HOSTS[1] + "/"));
            // Lens D's file name is lens A's with _A. turned into _D.; for example,
            // F4Plus9999_120000_A.JPG would pair with F4Plus9999_120000_D.JPG.
            assertTrue(group.getFileClassD().fileUrl.endsWith(group.getFileClassA().fileUrl
                    .substring(group.getFileClassA().fileUrl.lastIndexOf('/') + 1).replace("_A.", "_D.")));
            shots.add(group.getFileClassC().fileUrl);
        }
        // Index 2 of each set is the name that lens C serves under /SD/DETU/.
        assertTrue(shots.contains("http://" + CameraStandIn.LENS_HOSTS[2] + "/SD/DETU/" + photo.get(2)));
        assertTrue(shots.contains("http://" + CameraStandIn.LENS_HOSTS[2] + "/SD/DETU/" + video.get(2)));
        // The lone single-lens file must not appear in any group.
        assertTrue(shots.stream().noneMatch(url -> url.contains("9999")));
    }
}
