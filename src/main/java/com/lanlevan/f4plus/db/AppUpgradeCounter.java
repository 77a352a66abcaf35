/*
 * Plain data holder pairing an appVersion string with an int tipUpgradeCount, set through the full
 * constructor or the setters; the code attaches no rules to either value.
 */
package com.lanlevan.f4plus.db;

public class AppUpgradeCounter {
    private String appVersion;
    private int tipUpgradeCount;

    public AppUpgradeCounter(String appVersion, int tipUpgradeCount) {
        this.appVersion = appVersion;
        this.tipUpgradeCount = tipUpgradeCount;
    }

    public AppUpgradeCounter() {
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getTipUpgradeCount() {
        return tipUpgradeCount;
    }

    public void setTipUpgradeCount(int tipUpgradeCount) {
        this.tipUpgradeCount = tipUpgradeCount;
    }
}
