/*
 * Maps exposure mode codes 0 and 1 to AUTO and MANUAL.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumExposureMode {
    /**
     * 自动曝光，曝光时间，ISO 值为当前值，无法调节
     */
    AUTO(0),
    /**
     * 手动曝光模式，曝光时间，ISO 值可调节
     */
    MANUAL(1);

    public int value;

    private EnumExposureMode(int value) {
        this.value = value;
    }

    /**
     * Any other code, such as 2 or -1, decodes as AUTO.
     */
    public static EnumExposureMode valueOf(int value) {
        for (EnumExposureMode e : EnumExposureMode.values()) {
            if (e.value == value) {
                return e;
            }
        }
        return AUTO;
    }
}
