/*
 * Receives a share's end: shareFinished on success, shareFailed with an Error kind otherwise.
 */
package com.lanlevan.dtshare.core;

/**
 * Outcome of a share through DTShareAPI.
 */
public interface DTShareCallback {

    enum Error {
        ERROR_OTHERS, UNINSTALL, ERROR_NETWORK_OFFLINE, CANCEL, AUTHORIZE_FAIL
    }

    void shareFinished(DTShareContent content);

    void shareFailed(Error error, DTShareContent content);
}
