/*
 * Names the upgrade target written to and read from frame byte 4, each constant keeping its wire
 * code.
 */
package com.lanlevan.f4_plus_sdk.upgrade.constant;

public enum UpgradeType {
    /**
     * 无升级
     */
    NONE(0),
    /**
     * 镜头升级
     */
    CAMERA_UPGRADE(1),
    /**
     * 网关应用升级
     */
    ROUTE_APP_UPGRADE(2),
    /**
     * 网关系统升级
     */
    ROUTE_SYS_UPGRADE(3);

    UpgradeType(int v) {
        value = v;
    }

    /**
     * An unmatched code, such as 7, falls back to CAMERA_UPGRADE, not NONE.
     */
    public static UpgradeType valueOf(int value) {
        for (UpgradeType upgradeType : UpgradeType.values()) {
            if (upgradeType.value == value) {
                return upgradeType;
            }
        }
        return CAMERA_UPGRADE;
    }

    public int value() {
        return value;
    }

    int value;
}
