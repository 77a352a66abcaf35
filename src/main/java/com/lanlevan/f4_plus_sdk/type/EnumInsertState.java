/*
 * Maps insert state codes 0 to 2 to constants.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum  EnumInsertState {

    INSERT_STATE_IN(0),
    INSERT_STATE_OUT(1),
    INSERT_STATE_UNKNOWN(2);

    public int value;

    private EnumInsertState(int value) {
        this.value = value;
    }

    /**
     * The fallback is INSERT_STATE_IN, not INSERT_STATE_UNKNOWN, so a code like 3 reads as
     * inserted.
     */
    public static EnumInsertState valueOf(int value) {
        for (EnumInsertState s : EnumInsertState.values()) {
            if (s.value == value) {
                return s;
            }
        }
        return INSERT_STATE_IN;
    }
}
