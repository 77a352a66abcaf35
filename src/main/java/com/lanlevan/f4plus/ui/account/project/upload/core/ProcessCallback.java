/*
 * Contract for the progress, completion, retry and failure events of one upload. onCompleted may
 * throw IOException, so an implementer can fail the completion step with an I/O error.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import java.io.IOException;

public interface ProcessCallback {

    /**
     * 同步进度
     */
    void syncProgressFromCache();

    /**
     * 更新进度
     */
    void onProgress(long progress);

    /**
     * 上传完成后操作
     */
    void onCompleted(RunnableUpload runnableUpload, long fileId, long fileSize) throws IOException;

    /**
     * 重试上传
     */
    void onRetry(Exception e, long failedProgress);


    /**
     * 是否需要重试
     */
    boolean isRetry(Exception e);


    /**
     * 上传失败
     */
    void onError(Exception e);

}
