/*
 * Maps SD card state codes to constants, including 127 and -1 outside the 0 to 5 run.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumCameraSdcardState {

    SD_CARD_NOTYPE(127),
    SD_CARD_UNKNOWN(-1),
    SD_CARD_INSERTED(0),
    SD_CARD_REMOVED(1),
    SD_CARD_LOW_SPEED(2),
    SD_CARD_FULL(3),
    SD_CARD_ERROR(4),
    SD_CARD_MAX_STATE(5);
    ;
    /**
     * Private, unlike the public value fields of the other enums, so it is read through value().
     */
    private int value;

    private EnumCameraSdcardState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static EnumCameraSdcardState valueOf(int v){
        for (EnumCameraSdcardState s : EnumCameraSdcardState.values()) {
            if (s.value == v){
                return s;
            }
        }
        // No match, such as 6, gives SD_CARD_UNKNOWN.
        return SD_CARD_UNKNOWN;
    }
}
