/*
 * Maps the photo resolution codes 0 to 3 to constants in both directions: the value field holds
 * the code, and valueOf(int) finds the constant by scanning values().
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumPhotoResolution {
    PHOTO_RESOLUTION_3840X2160(0x0),
    PHOTO_RESOLUTION_2880X1440(0x1),
    PHOTO_RESOLUTION_2160X1080(0x2),
    PHOTO_RESOLUTION_1440X720(0x3);

    public int value;

    EnumPhotoResolution(int value) {
        this.value = value;
    }

    public static EnumPhotoResolution valueOf(int value) {
        for (EnumPhotoResolution enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        // A code with no match, e.g. 7, falls back to the first constant rather than returning
        // null or throwing.
        return PHOTO_RESOLUTION_3840X2160;
    }
}
