/*
 * Maps auto-sleep codes 0 to 4 to constants.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumAutoSleepTime {
    AUTO_SLEEP_OFF(0),
    AUTO_SLEEP_TIME_1MIN(1),
    AUTO_SLEEP_TIME_3MIN(2),
    AUTO_SLEEP_TIME_5MIN(3),
    AUTO_SLEEP_TIME_15MIN(4);

    public int value;

    private EnumAutoSleepTime(int value) {
        this.value = value;
    }

    public static EnumAutoSleepTime valueOf(int v) {
        for (EnumAutoSleepTime s : EnumAutoSleepTime.values()) {
            if (s.value == v) {
                return s;
            }
        }
        // The fallback is the 1-minute setting, not AUTO_SLEEP_OFF, so -1 or 5 decodes as 1
        // minute.
        return AUTO_SLEEP_TIME_1MIN;
    }
}
