/*
 * Saves a two-scene project through ProjectManager and reads it back, from loadAll and by id. It
 * checks that the name, description, scene titles, total file size and file paths come back
 * intact. It then deletes the project and checks that both the stored record and the scene files
 * on disk are gone.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CloudTestSupport.newProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalProjectsTest {

    @Test
    public void aProjectWithScenesAndFilesIsSavedLoadedBackAndDeleted() throws Exception {
        F4PlusPanoramicProject project = newProject("Hall", 2, 1000, 2000);
        ProjectManager manager = ProjectManager.get();
        manager.addOrReplaceSync(project, true);
        Long id = project.getId();
        // The saved project must come first in loadAll, so this relies on the store holding
        // nothing else when the test starts.
        assertEquals(id, manager.loadAll().get(0).getId());

        F4PlusPanoramicProject loaded = manager.getProjectByIdSync(id);
        assertEquals("Hall", loaded.getProjectName());
        assertEquals("A walk through Hall", loaded.getProjectDesc());
        assertEquals(2, loaded.getProjectSceneAmount());
        assertEquals("Scene 1", loaded.getPanoramicArrayList().get(1).getTitle());
        assertEquals(12000, loaded.getTotalFileSize());
        String lastFile = loaded.getPanoramicArrayList().get(1).getPanoramicFiles().get(3).getFilePath();
        assertEquals(project.getPanoramicArrayList().get(1).getPanoramicFiles().get(3).getFilePath(), lastFile);
        assertTrue(new File(lastFile).exists());

        manager.delSync(id);
        assertNull(manager.loadById(id));
        // delSync removes the scene files on disk as well as the stored record.
        assertFalse(new File(lastFile).exists());
    }
}
