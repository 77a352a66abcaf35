package com.lanlevan.dtshare.core;

/**
 * Result of a file task: taskId 1 when dstPath was written, 2 when it failed.
 */
public interface AsyncTaskCallBack {
    void asyncTaskFinish(int taskId, String dstPath);
}
