/*
 * Callbacks that an UploadQueue sends to its listeners for list changes, progress, success and
 * failure, plus the error codes for failure reports.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

public interface UploadStateChangedListener<T> {

    /**
     * 上传失败，其它错误的默认值
     */
    int ERROR_CODE_UPLOAD = -1;

    /**
     * IO错误的状态码
     */
    int ERROR_CODE_IO = 0;

    /**
     * 网络异常的错误码
     */
    int ERROR_CODE_NETWORK = 1;

    /**
     * 其它错误的状态码
     */
    int ERROR_CODE_OTHERS = 2;

    /**
     * OOM的状态码
     */
    int ERROR_CODE_OUTOFMEMORY = 3;

    /**
     * 找不到文件错误的状态码
     */
    int ERROR_CODE_FILENOTEXIT = 4;

    void onUploadListChanged();

    void onUploadProgress(T video);

    void onUploadSuccess(T video);

    /**
     * errCode is the int passed to notifyOnFailure, and the constants above name its values.
     */
    void onUploadFailure(T video, int errCode);
}
