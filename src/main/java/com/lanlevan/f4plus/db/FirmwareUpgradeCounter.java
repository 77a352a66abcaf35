/*
 * Mutable data holder shaped like FirmwareAppUpgradeCounter, but with a fwVersion string in place
 * of appVersion, alongside a long id, a fwSerial string and an int count. Nothing is checked on
 * set. The empty constructor leaves id and count at 0 and the strings null.
 */
package com.lanlevan.f4plus.db;

public class FirmwareUpgradeCounter {
    private long id;
    private String fwVersion;
    private String fwSerial;
    private int count;

    public FirmwareUpgradeCounter(long id, String fwVersion, String fwSerial, int count) {
        this.id = id;
        this.fwVersion = fwVersion;
        this.fwSerial = fwSerial;
        this.count = count;
    }

    public FirmwareUpgradeCounter() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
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
