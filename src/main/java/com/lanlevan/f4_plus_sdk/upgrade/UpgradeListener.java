/*
 * Callback interface for one upgrade run, reporting start, progress, low battery or space,
 * failure, success and cancel outcomes.
 */
package com.lanlevan.f4_plus_sdk.upgrade;

public interface UpgradeListener {
    void onStart();
    void onRecording();
    void onLowBattery(int currentBattery);
    void onLowSpace(long currentSpace);
    void onProgress(int progress);
    void onFailure(String msg);
    void onSuccess();
    void onCancel();
    void onNotCancel();
}
