/*
 * Converts integer power-state codes into constants and back through the public value field.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumPowerManagerState {
    POWER_NORMAL(0x0),
    POWER_STANDBY(0x1),
    POWER_POWEROFF(0x2);

    public int value;

    EnumPowerManagerState(int value) {
        this.value = value;
    }

    public static EnumPowerManagerState valueOf(int value) {
        for (EnumPowerManagerState enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        // Any code outside 0 to 2 yields POWER_NORMAL, so callers cannot tell an unknown state
        // from a normal one.
        return POWER_NORMAL;
    }
}
