package com.lanlevan.f4plus.ui.account.project.download;

import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;

import java.util.ArrayList;

/**
 * Told on the main thread when a DownloadF4PicTask ends: status is DownloadF4PicTask.STATUS_SUCCESS
 * (1) when every lens photo was saved, and files holds the ones saved, in lens order.
 */
public interface DownloadF4PicCallback {
    void onDownloadFinish(int status, ArrayList<PanoramicFile> files);
}
