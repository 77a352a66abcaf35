/*
 * Callbacks reporting an apk download's start, failure, percentage progress and finished file.
 */
package com.lanlevan.f4plus.upgrade;

import java.io.File;

/**
 * APP升级 apk文件下载 接口监听
 */
public interface AppUpgradeInstallListener {
    void onStartDownload();
    void onFailure(String msg);
    void onProgress(int progress);
    void onDownloadComplete(File file);
}
