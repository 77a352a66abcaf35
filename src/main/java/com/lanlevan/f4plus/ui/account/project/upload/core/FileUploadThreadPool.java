/*
 * Runs RunnableUpload tasks on a thread pool and keeps every submitted runnable in runnablePool,
 * keyed by its id cast to int, so later calls can find it by id. This class reads a runnable's
 * alive flag as "uploading": pause, pauseAll, retry and remove call pause() on the runnable and
 * then clear that flag, and hasUploadingFile reports true if any stored runnable is still alive.
 * Entries are never removed from runnablePool here, so lookups also return finished runnables, and
 * isInThreadPool filters those out by the alive flag.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import android.util.SparseArray;

import com.lanlevan.module.libs.LogUtil;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * FileUploadThreadPool 上传线程池
 */
public class FileUploadThreadPool {

    private final String THREAD_PREFIX = "Network";
    private ThreadPoolExecutor mThreadPool;
    private SparseArray<RunnableUpload> runnablePool;

    FileUploadThreadPool(int uiCore) {
        runnablePool = new SparseArray<RunnableUpload>();
        // uiCore is passed through to FileUploadExecutors together with the thread name prefix.
        mThreadPool = FileUploadExecutors.newDefaultThreadPool(uiCore, THREAD_PREFIX);
    }

    public ThreadPoolExecutor getThreadPool() {
        return mThreadPool;
    }

    public void execute(RunnableUpload runnable) {
        synchronized (this) {
            Long id = runnable.getId();
            // A runnable without an id still runs but is not tracked, so pausing, retrying or
            // removing it by id cannot reach it.
            if (id != null) {
                runnablePool.put(id.intValue(), runnable);
            }
        }
        mThreadPool.execute(runnable);
    }

    private RunnableUpload getRunnable(long fileDbId) {
        return runnablePool.get((int) fileDbId);
    }


    public boolean isInThreadPool(long fileDbId) {
        RunnableUpload runnableUpload = getRunnable(fileDbId);
        // A stored runnable that is no longer alive counts as absent, which makes pause, retry and
        // remove by id do nothing for it.
        boolean isAlive = runnableUpload != null && runnableUpload.isAlive();
        LogUtil.i(this, "isInThreadPool--> %b", isAlive);
        return isAlive;
    }

    public void pause(long fileDbId) {
        if (isInThreadPool(fileDbId)) {
            RunnableUpload runnable = getRunnable(fileDbId);
            runnable.pause();
            runnable.setAlive(false);
        }
    }


    public boolean hasUploadingFile() {
        boolean hasUploadingFile = false;
        for (int i = 0, length = runnablePool.size(); i < length; i++) {
            RunnableUpload runnableUpload = runnablePool.valueAt(i);
            if (runnableUpload.isAlive()) {
                hasUploadingFile = true;
                break;
            }
        }
        return hasUploadingFile;
    }

    public void pauseAll() {
        if (runnablePool != null) {
            for (int i = 0, length = runnablePool.size(); i < length; i++) {
                RunnableUpload runnableUpload = runnablePool.valueAt(i);
                runnableUpload.pause();
                runnableUpload.setAlive(false);
            }
        }
    }

    public void retry(long fileDbId) {
        if (isInThreadPool(fileDbId)) {
            RunnableUpload runnable = getRunnable(fileDbId);
            runnable.pause();
            runnable.setAlive(false);
            // The same runnable object is resubmitted after it has been paused and marked not
            // alive.
            mThreadPool.execute(runnable);
        }
    }

    public void remove(RunnableUpload runnableUpload) {
        if (mThreadPool.remove(runnableUpload)) {
            mThreadPool.remove(runnableUpload);
        }
    }

    public void remove(long fileDbId) {
        if (isInThreadPool(fileDbId)) {
            RunnableUpload runnable = getRunnable(fileDbId);
            runnable.pause();
            runnable.setAlive(false);
            mThreadPool.remove(runnable);
        }
    }

}
