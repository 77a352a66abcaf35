/*
 * Callback reporting the bytes written so far against the total size of the transfer.
 */
package com.lanlevan.f4plus.ui.account.project.upload.qiniu.http;

public interface ProgressHandler {
    void onProgress(long written, long total);
}
