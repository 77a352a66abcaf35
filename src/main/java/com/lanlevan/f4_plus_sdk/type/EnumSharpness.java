/*
 * Links sharpness codes 0 to 2 with their constants in both directions.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumSharpness {
    SHARP_SOFT(0x0),
    SHARP_NORMAL(0x1),
    SHARP_STRONG(0x2);

    public int value;

    EnumSharpness(int value) {
        this.value = value;
    }

    public static EnumSharpness valueOf(int value) {
        for (EnumSharpness enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        // A code with no match, e.g. 5, returns SHARP_SOFT instead of failing.
        return SHARP_SOFT;
    }
}
