package com.lanlevan.f4_plus_sdk.type;

public enum EnumAwb {
    /**
     * AUTO 白平衡
     */
    AWB_AUTO(0),
    /**
     * 3200K 白炽灯
     */
    AWB_INCANDESCENT(1),
    /**
     * D4000
     */
    AWB_D4000(2),
    /**
     * 5000K 日光 Direct Sunlight
     */
    AWB_D5000(3),
    /**
     * 6500K 日光 DayLight
     */
    AWB_DAYLIGHT(4),
    /**
     * 7500K 阴天 Cloudy Daylight
     */
    AWB_CLOUDY(5),
    /**
     *  D9000
     */
    AWB_D9000(6),
    /**
     * D10000
     */
    AWB_D10000(7),
    /**
     * 4160K 荧光灯 Fluorescent Hot
     */
    AWB_FLUORESCENT(8),
    /**
     * 水下白平衡
     */
    AWB_WATER(9),
    /**
     * 户外白平衡
     */
    AWB_OUTDOOR(10);

    public int value;

    private EnumAwb(int value) {
        this.value = value;
    }

    /**
     * Unknown codes fall back to AWB_AUTO (0). This overload sits beside the built-in
     * valueOf(String).
     */
    public static EnumAwb valueOf(int value) {
        for(EnumAwb e : EnumAwb.values()) {
            if (e.value == value) {
                return e;
            }
        }

        return AWB_AUTO;
    }
}
