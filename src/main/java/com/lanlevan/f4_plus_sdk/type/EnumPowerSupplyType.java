/*
 * Maps supply-type codes 0 and 1 to the two constants through valueOf(int).
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumPowerSupplyType {
    AC(0x0),
    DC(0x1);

    public int value;

    EnumPowerSupplyType(int value) {
        this.value = value;
    }

    public static EnumPowerSupplyType valueOf(int value) {
        for (EnumPowerSupplyType enumValue : values()) {
            if (enumValue.value == value)
                return enumValue;
        }

        // Every other code, such as -1 or 2, is reported as AC.
        return AC;
    }
}
