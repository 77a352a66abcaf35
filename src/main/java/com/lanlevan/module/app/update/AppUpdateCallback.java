package com.lanlevan.module.app.update;

/**
 * Told when an app update the user accepted starts, and when its download has ended.
 */
public interface AppUpdateCallback {

    void appUpdateStart();

    void appUpdateFinish();
}
