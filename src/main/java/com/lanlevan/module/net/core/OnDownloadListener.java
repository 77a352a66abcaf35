package com.lanlevan.module.net.core;

/** 类 注释：文件下载 监听
 */

public interface OnDownloadListener {

    /**
     * 下载成功的回调
     */
    void onDownloadSuccess(String url, String path);

    /**
     * 下载进度的回调
     */
    void onDownloading(String url, String path,int progress);

    /**
     * 下载失败的回调
     */
    void onDownloadFailed(String url, String path,Exception e);
}
