/*
 * Maps quality codes 0 to 2 to constants, and value holds the code that is sent or received.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumQuality {
    SFINE(0x0),
    FINE(0x1),
    NORMAL(0x2);

    public int value;

    EnumQuality(int value) {
        this.value = value;
    }

    public static EnumQuality valueOf(int value) {
        for (EnumQuality enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        // Unknown codes default to SFINE, the entry for code 0.
        return SFINE;
    }
}
