/*
 * Lists camera status codes 0 to 10 as constants, with a reverse lookup from int.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumAbnormal {

    F4Pro_Start(0),
    F4Pro_created(1),
    F4Pro_waitA12_boot(2),
    F4Pro_A12_boot_failed(3),
    F4Pro_Sync_setting(4),
    F4Pro_Sync_setting_failed(5),
    F4Pro_normalwork(6),
    F4Pro_taking_photo(7),
    F4Pro_recording(8),
    F4Pro_delay_taking_photo(9),
    F4Pro_delay_recording(10);


    public int value;

    private EnumAbnormal(int value) {
        this.value = value;
    }

    /**
     * Linear search over values(); any code without a match, such as 11 or 50, returns
     * F4Pro_Start.
     */
    public static EnumAbnormal valueOf(int v) {
        for (EnumAbnormal e : EnumAbnormal.values()) {
            if (e.value == v) {
                return e;
            }
        }
        return F4Pro_Start;
    }
}
