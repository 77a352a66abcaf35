/*
 * Maps timelapse codes to constants, where each nonzero code equals the seconds in the name, e.g.
 * 0x14 is 20. index() and indexOfValue(int) give a constant's position in declaration order, not
 * its code.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumTimelapseTime {
    TIMELAPSE_CLOSE(0x0),
    TIMELAPSE_2S(0x2),
    TIMELAPSE_5S(0x5),
    TIMELAPSE_10S(0xA),
    TIMELAPSE_20S(0x14),
    TIMELAPSE_30S(0x1E);

    public int value;

    EnumTimelapseTime(int value) {
        this.value = value;
    }

    public static EnumTimelapseTime valueOf(int value) {
        for (EnumTimelapseTime enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        return TIMELAPSE_CLOSE;
    }

    /**
     * The long overload widens the int field for the comparison, so 30L finds TIMELAPSE_30S.
     */
    public static EnumTimelapseTime valueOf(long value) {
        for (EnumTimelapseTime enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        return TIMELAPSE_CLOSE;
    }

    public int index() {
        return indexOfValue(value);
    }

    public static int indexOfValue(int value) {
        int index = 0;
        EnumTimelapseTime[] enumValues = values();
        for (int i = 0; i < enumValues.length; i++) {
            if (enumValues[i].value == value) {
                index = i;
                break;
            }
        }
        // An unmatched code gives 0, the same index as TIMELAPSE_CLOSE; for example code 3 gives
        // 0, while 0x1E gives 5.
        return index;
    }
}
