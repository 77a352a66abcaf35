/*
 * Maps shutter codes 0x0 to 0xF to speed constants, and separately turns a raw code into a wait
 * time in milliseconds. Both valueOf(int) and valueTimeoutOf(int) take the raw code, not a
 * constant, so a caller can get a timeout without resolving the constant first.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumShutter {
    SHUT_SPEED_AUTO(0x0),
    SHUT_SPEED_250US(0x1),
    SHUT_SPEED_500US(0x2),
    SHUT_SPEED_1MS(0x3),
    SHUT_SPEED_2MS(0x4),
    SHUT_SPEED_4MS(0x5),
    SHUT_SPEED_7MS(0x6),
    SHUT_SPEED_17MS(0x7),
    SHUT_SPEED_33MS(0x8),
    SHUT_SPEED_125MS(0x9),
    SHUT_SPEED_1S(0xA),
    SHUT_SPEED_2S(0xB),
    SHUT_SPEED_5S(0xC),
    SHUT_SPEED_10S(0xD),
    SHUT_SPEED_20S(0xE),
    SHUT_SPEED_30S(0xF);

    public int value;

    EnumShutter(int value) {
        this.value = value;
    }

    public static EnumShutter valueOf(int value) {
        for (EnumShutter enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        // A code above 0xF or below zero returns SHUT_SPEED_AUTO.
        return SHUT_SPEED_AUTO;
    }

    public static int valueTimeoutOf(int value) {
        // Stays 0 for any code outside 0x0 to 0xF, because the switch has no default branch.
        int timeout = 0;
        switch (value) {
            case 0x0:
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
            case 0x7:
            case 0x8:
            case 0x9:
                // Auto and every speed up to the 125 ms code share a one-second wait.
                timeout = 1 * 1000;
                break;

            case 0xA:
                timeout = 2 * 1000;
                break;
            case 0xB:
                timeout = 4 * 1000;
                break;
            case 0xC:
                timeout = 10 * 1000;
                break;
            case 0xD:
                timeout = 20 * 1000;
                break;
            case 0xE:
                // From 0xA on, the wait is exactly twice the exposure named by the constant; for
                // example 0xE (20 s) gives 40000 ms and 0xC (5 s) gives 10000 ms.
                timeout = 40 * 1000;
                break;
            case 0xF:
                timeout = 60 * 1000;
                break;
        }

        return timeout;
    }
}
