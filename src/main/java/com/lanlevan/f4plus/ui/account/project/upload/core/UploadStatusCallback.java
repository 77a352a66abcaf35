/*
 * Records one file's upload progress in the database. Each event method sets the file's state code
 * (1 pending, 2 started, 3 uploading, -2 paused, -1 error, -3 done), first updating the sent byte
 * count or upload url where it has one, then saves the whole entity. All instances share one DAO,
 * fetched on first construction.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import com.lanlevan.f4plus.ui.account.project.db.DBPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.db.PanoramicFileDao;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.module.libs.LogUtil;

/**
 * Keeps a file's upload state, sent bytes and url in its database row, where
 * ProjectManager.progressChange and the next-file search read them.
 */
public class UploadStatusCallback {

    private static PanoramicFileDao panoramicFileDao;
    private final PanoramicFile panoramicFile;

    public UploadStatusCallback(PanoramicFile panoramicFile) {
        this.panoramicFile = panoramicFile;
        // The class lock makes concurrent constructors fetch the shared DAO only once.
        synchronized (UploadStatusCallback.class) {
            if (panoramicFileDao == null) {
                panoramicFileDao = DBPanoramicProject.getUploadDao();
            }
        }
    }

    public void onPending() {
        save(1);
    }

    public void onStartThread() {
        save(2);
    }

    public void onProgress(long bytes) {
        panoramicFile.setSoFarLength(bytes);
        save(3);
    }

    public void onPaused() {
        save(-2);
    }

    public void onError(Exception e) {
        LogUtil.e(this, e);
        save(-1);
    }

    public void onCompleted(String url) {
        panoramicFile.setUploadUrl(url);
        save(-3);
    }

    private void save(int state) {
        panoramicFile.setState(state);
        // A file without a row id is changed in memory only and is not written.
        if (panoramicFile.getId() != null) {
            // insertOrReplace writes every column, so the state, byte count and url set above all
            // reach the row.
            panoramicFileDao.insertOrReplace(panoramicFile);
        }
    }
}
