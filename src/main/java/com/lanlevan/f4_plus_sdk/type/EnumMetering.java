/*
 * Maps metering codes 0 to 2 to multi-point, center and spot.
 */
package com.lanlevan.f4_plus_sdk.type;

/**
* metering_mode  0~2
*/
public enum EnumMetering {
    /**
     * 多点测光
     */
    Multi(0),
    /**
     * 中心测光
     */
    Center(1),
    /**
     * 点测
     */
    Spot(2);
    public int value;

    private EnumMetering(int value) {
        this.value = value;
    }

    /**
     * Any other code, such as 3, decodes as Multi, the first constant.
     */
    public static EnumMetering valueOf(int value) {
        for (EnumMetering e : EnumMetering.values()) {
            if (e.value == value) {
                return e;
            }
        }

        return Multi;
    }
}
