/*
 * Callbacks telling a caller whether a newer app version exists.
 */
package com.lanlevan.f4plus.upgrade;

/**
 * app版本升级检查接口监听
 */
public interface AppUpgradeCheckListener {
    void hasNewVersion(AppNetInfo netInfo);
    void newestVersion();
}
