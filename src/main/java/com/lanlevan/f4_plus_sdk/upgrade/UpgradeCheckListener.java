/*
 * Receives the outcome of an upgrade check through one callback per case; both upgrade callbacks
 * also receive a local path.
 */
package com.lanlevan.f4_plus_sdk.upgrade;

public interface UpgradeCheckListener {
    void needUpgrade(UpgradeInfo upgradeInfo,String localPath);
    void needForceUpgrade(UpgradeInfo upgradeInfo,String localPath);//强制升级
    void newest();//最新版本
    void appNeedUpgrade(String newVer);//app需要升级
}
