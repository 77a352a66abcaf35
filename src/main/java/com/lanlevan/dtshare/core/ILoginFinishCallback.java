package com.lanlevan.dtshare.core;

/**
 * Told when a login has ended, whatever its outcome.
 */
public interface ILoginFinishCallback {
    void loginFinishCallBack();
}
