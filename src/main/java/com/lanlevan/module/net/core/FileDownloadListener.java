package com.lanlevan.module.net.core;

import com.lanlevan.module.libs.LogUtil;

import java.io.File;

/**
 * Every callback has a default body, so subclasses override only the events they need; the base
 * versions only log.
 */
public abstract class FileDownloadListener {
    private static final String TAG = "FileDownloadListener";

    /**
     * 当开始下载任务时回调
     *
     * @param url 文件下载的地址
     */
    protected void onStart(String url) {
        LogUtil.i(TAG, "start download " + url);
    }

    /**
     * 当下载进行时回调
     *
     * @param url        文件下载的地址
     * @param loadedSize 下载进度
     * @param totalSize  文件大小
     * @param speed      下载速度
     */
    protected void onProgress(String url, long loadedSize, long totalSize, int speed) {
    }

    /**
     * 下载发生异常时回调
     *
     * @param url 下载的url地址
     * @param e   异常
     */
    protected void onFailure(String url, int code, Throwable e) {
        // e must not be null, since its message is read here; code is not logged.
        LogUtil.i(TAG, "download " + url + " failure," + e.getMessage());

    }

    /**
     * 下载 完成 后回调
     *
     * @param url     网络地址
     */
    protected void onFinish(String url) {
        LogUtil.i(TAG, "download " + url + " finish!");
    }

    /**
     * Receives the downloaded file, unlike onFinish, which is given only the url.
     */
    protected void onSuccess(String url, File file) {
        LogUtil.i(TAG, "download " + url + " file success!");
    }

}
