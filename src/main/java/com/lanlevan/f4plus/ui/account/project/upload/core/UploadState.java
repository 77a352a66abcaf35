package com.lanlevan.f4plus.ui.account.project.upload.core;

/**
 * Groups of the upload states a project and its files pass through: 0 new, 1 pending, 2 started,
 * 3 uploading, -1 error, -2 paused, -3 done.
 */
public class UploadState {

    /**
     * Started or sending files.
     */
    public static boolean isIng(int state) {
        return state == 2 || state == 3;
    }

    /**
     * Stopped: failed, paused or done.
     */
    public static boolean isOver(int state) {
        return state == -1 || state == -2 || state == -3;
    }

    /**
     * Waiting for its turn.
     */
    public static boolean isInQueue(int state) {
        return state == 0 || state == 1;
    }
}
