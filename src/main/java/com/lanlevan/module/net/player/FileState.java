/*
 * Defines the integer codes for a file's transfer state, covering idle, waiting, in progress,
 * failed and finished for both upload and download. FileInfo stores one of these codes in its
 * fileState field. The nested annotation is kept only in source.
 */
package com.lanlevan.module.net.player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FileState
{
    public static final int None = 0;
    public static final int UploadWaiting = 1;
    public static final int UploadIng = 2;
    public static final int UploadError = 3;
    public static final int DownloadIng = 4;
    public static final int DownloadWaiting = 5;
    public static final int DownloadError = 6;
    public static final int DownloadSuccess = 7;
    public static final int UploadSuccess = 8;

    /**
     * This annotation has no members and no shown uses.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

    }

}
