/*
 * Maps the three video resolution codes to constants; the codes are neither contiguous nor in
 * declaration order (0x0, 0x8, 0x7).
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumVideoResolution {
    VIDEO_RESOLUTION_3840X2160_30P(0x0),//3840x2160p30P
    VIDEO_RESOLUTION_3456x2400_30P(0x8),//3456x2400p30P
    VIDEO_RESOLUTION_1920x1080_30P(0x7);//1920x1080p30P

    public int value;

    EnumVideoResolution(int value) {
        this.value = value;
    }

    public static EnumVideoResolution valueOf(int value) {
        for (EnumVideoResolution enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        // Codes such as 0x1 to 0x6 resolve to the 3840x2160 constant.
        return VIDEO_RESOLUTION_3840X2160_30P;
    }
}
