/*
 * Maps work-mode codes 0 and 1 to the two modes.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumWorkMode {
    WORK_MODE_PREVIEW(0x0),
    WORK_MODE_LIVEVIEW(0x1);

    public int value;

    EnumWorkMode(int value) {
        this.value = value;
    }

    public static EnumWorkMode valueOf(int value) {
        for (EnumWorkMode enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        // Any other code falls back to WORK_MODE_PREVIEW, which has code 0.
        return WORK_MODE_PREVIEW;
    }
}
