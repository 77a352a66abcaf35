/*
 * Mutable data holder tying a long id, an appVersion string and a fwSerial string to an int count.
 * Values pass through the full constructor or the setters unchanged, with no checks. The
 * no-argument constructor leaves id and count at 0 and both strings null until they are set.
 */
package com.lanlevan.f4plus.db;

public class FirmwareAppUpgradeCounter {
    private long id;
    private String appVersion;
    private String fwSerial;
    private int count;

    public FirmwareAppUpgradeCounter(long id, String appVersion, String fwSerial, int count) {
        this.id = id;
        this.appVersion = appVersion;
        this.fwSerial = fwSerial;
        this.count = count;
    }

    public FirmwareAppUpgradeCounter() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFwSerial() {
        return fwSerial;
    }

    public void setFwSerial(String fwSerial) {
        this.fwSerial = fwSerial;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
