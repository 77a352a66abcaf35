package com.lanlevan.dtshare.core;

/**
 * Told when a share has ended, whatever its outcome.
 */
public interface IShareFinishCallback {
    void shareFinishCallBack();
}
