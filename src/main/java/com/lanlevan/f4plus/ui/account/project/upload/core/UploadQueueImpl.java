/*
 * Runs PanoramicFile uploads as one process-wide queue. The private constructor opens the greenDAO
 * database and keeps the PanoramicFile and SignAble DAOs. Each file upload first saves the file to
 * get its key, then wraps it in an Uploader with the shared UploadManager and a fresh
 * Configuration, and hands it to the FileUploadThreadPool. A project upload goes to the same pool
 * as a RunnableProjectUpload. Pause, retry and delete pass the task id straight to that pool,
 * which also answers whether any upload is running.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import com.lanlevan.f4plus.ui.account.project.db.DaoMaster;
import com.lanlevan.f4plus.ui.account.project.db.DaoSession;
import com.lanlevan.f4plus.ui.account.project.db.PanoramicFileDao;
import com.lanlevan.f4plus.ui.account.project.db.SignAbleDao;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.qiniu.android.storage.Configuration;
import com.lanlevan.module.app.ApplicationLoader;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.NetConstants;
import com.qiniu.android.common.FixedZone;

import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * 文件上传
 */

public class UploadQueueImpl extends UploadQueue<PanoramicFile> {

    private PanoramicFileDao panoramicFileDao;

    private SignAbleDao signAbleDao;

    private static UploadQueueImpl instance;

    /**
     * Lazy singleton; the first call opens the database on the calling thread.
     */
    public static UploadQueueImpl getInstance() {

        if (instance == null) {
            synchronized (UploadQueueImpl.class) {
                if (instance == null) {
                    instance = new UploadQueueImpl();
                }
            }
        }
        return instance;
    }

    private FileUploadThreadPool uploadThreadPool = new FileUploadThreadPool(6);


    private UploadQueueImpl() {
        super();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ApplicationLoader.getApplication(), "DBPANORAMIC_PROJECT", null);
        Database db = helper.getWritableDb();
        DaoSession daoSession = new DaoMaster(db).newSession();
        signAbleDao = daoSession.getSignAbleDao();
        panoramicFileDao = daoSession.getPanoramicFileDao();
    }

    @Override
    public Configuration initConfiguration() {
        Configuration.Builder builder = new Configuration.Builder();
        // Chunks are 256 KiB, and files above the 512 KiB put threshold are sent in chunks instead
        // of a single put.
        builder.chunkSize(256 * 1024);
        builder.putThreshhold(512 * 1024)
            .connectTimeout(10)
            .responseTimeout(60);
        // With the cloud set elsewhere (NetConstants.CLOUD_BASE), its upload host is <base>/up in
        // place of the zone qiniu looks up, and the SDK keeps no log for qiniu's log server.
        if (NetConstants.CLOUD_BASE != null) {
            builder.zone(new FixedZone(new String[]{NetConstants.CLOUD_BASE.replaceFirst("^[a-z]+://", "") + "/up"}));
            com.qiniu.android.collect.Config.isRecord = false;
        }

        Configuration config = builder.build();

        return config;
    }

    @Override
    public Long upload(PanoramicFile file, int position, boolean extraUpdate) {
        // insertOrReplace returns the SQLite row id, and reloading by that id gives the entity's
        // key. The key is copied back so the caller, the Uploader and the return value all carry
        // it.
        long rowId = panoramicFileDao.insertOrReplace(file);
        PanoramicFile panoramicFile = panoramicFileDao.loadByRowId(rowId);
        file.setId(panoramicFile.getId());

        // Each task gets a new Configuration from initConfiguration(), alongside the manager that
        // all tasks share.
        Uploader videoUploader = new Uploader(file.getProjectId(), file, signAbleDao, getUploadManager(), initConfiguration());
        uploadThreadPool.execute(videoUploader);
        return file.getId();
    }

    public void upload(Long projectId) {
        // The project task is given the pool itself as well as the shared manager.
        RunnableProjectUpload projectUpload = new RunnableProjectUpload(uploadThreadPool, projectId, signAbleDao, getUploadManager(), initConfiguration());
        uploadThreadPool.execute(projectUpload);
    }

    public void upload(PanoramicFile file) {
        if (file != null) {
            upload(file, -1, false);
        }
    }

    public boolean hasUploadingFile() {
        return uploadThreadPool.hasUploadingFile();
    }

    public void upload(List<PanoramicFile> list) {
        // Null or empty lists queue nothing; otherwise each file is saved and queued as its own
        // task.
        if(list==null||list.isEmpty()){
            return;
        }else{
            for (PanoramicFile file : list) {
                upload(file, -1, false);
            }
        }
    }

    /**
     * Removing, pausing and retrying all go through the pool by task id; remove(RunnableUpload)
     * does the same by task object.
     */
    public void delete(long taskId) {
        LogUtil.i(this, "delete()");
        uploadThreadPool.remove(taskId);
    }

    public void remove(RunnableUpload upload) {
        uploadThreadPool.remove(upload);
    }

    public void pause(long taskId) {
        LogUtil.i(this, "pause()");
        uploadThreadPool.pause(taskId);
    }

    public void pauseAll() {
        LogUtil.i(this, "pause()");
        uploadThreadPool.pauseAll();
    }

    public void retry(long taskId) {

        LogUtil.i(this, "retry()");
        uploadThreadPool.retry(taskId);
    }

    public long getUploadId(PanoramicFile file) {
        return 0;
    }

    public boolean isUploaded(PanoramicFile file) {
        return false;
    }

    public boolean canAddUploadQueue() {
        return false;
    }

    public List<PanoramicFile> getUploadList() {
        return null;
    }

}
