/*
 * Process-wide entry point to the upload queue. Callers go through UploadTask.get(), and each call
 * is forwarded to the UploadQueueImpl instance captured when the singleton is built. The upload
 * overloads return this so calls can be chained, and the file and list overloads drop null or
 * empty input before it reaches the queue.
 */
package com.lanlevan.f4plus.ui.account.project.upload;

import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.upload.core.RunnableUpload;
import com.lanlevan.f4plus.ui.account.project.upload.core.UploadQueueImpl;

import java.util.ArrayList;

public class UploadTask {

    private static UploadTask uploadTask;
    private  UploadQueueImpl uploadQueue;

    private UploadTask(){
        uploadQueue = UploadQueueImpl.getInstance();
    }

    public static UploadTask get() {
        // The null check is repeated inside the class lock so that concurrent first calls build
        // only one instance.
        if (uploadTask == null) {
            synchronized (UploadTask.class) {
                if (uploadTask == null) {
                    uploadTask = new UploadTask();
                }
            }
        }
        return uploadTask;
    }


    public boolean hasUploadingFile(){
        return uploadQueue.hasUploadingFile();
    }


    /**
     * 将文件加入上传队列
     *
     * @param fileDbId
     */
    public UploadTask upload(Long fileDbId) {
        uploadQueue.upload(fileDbId);
        return this;
    }

    /**
     * 将文件加入上传队列
     *
     * @param file
     */
    public UploadTask upload(PanoramicFile file) {
        if (file != null) {
            uploadQueue.upload(file);
        }
        return this;
    }

    /**
     * 上传多个文件
     *
     * @param files
     */
    public UploadTask upload(ArrayList<PanoramicFile> files) {
        // A null or empty list is dropped here, so from this method the queue only receives a
        // non-empty list.
        if (files != null && !files.isEmpty()) {
            uploadQueue.upload(files);
        }
        return this;
    }


    public void pause(long fileDbId) {
        uploadQueue.pause(fileDbId);
    }

    public void delete(long fileDbId) {
        uploadQueue.delete(fileDbId);
    }


    public void remove(RunnableUpload runnableUpload) {
        uploadQueue.remove(runnableUpload);
    }

    /**
     * 暂停所有的上传任务
     */
    public void pauseAll() {
        uploadQueue.pauseAll();
    }
}
