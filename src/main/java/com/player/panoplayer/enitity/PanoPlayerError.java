/*
 * Names the player error kinds, each with an integer code from 0 to 5, and turns a numeric string
 * into one of them.
 */
package com.player.panoplayer.enitity;

public enum PanoPlayerError {
    LACK_CALIBRATION(0),
    PLAY_MANAGER_DATA_IS_EMPTY(1),
    SETTING_DATA_IS_EMPTY(2),
    PANORAMALIST_IS_EMPTY(3),
    PLAY_URL_IS_EMPTY(4),
    IMAGE_LOAD_ERROR(5),
    ;
    /**
     * The code is used only when parsing; no getter exposes it.
     */
    private int mErrorCode;

    private PanoPlayerError(int errorCode) {
        this.mErrorCode = errorCode;
    }

    ;

    /**
     * Parses the string as an integer and picks the matching constant. For example, "4" gives
     * PLAY_URL_IS_EMPTY. A numeric string outside 0 to 5, such as "9", falls back to
     * LACK_CALIBRATION. A non-numeric or null string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static PanoPlayerError parseByString(String valueString) {
        int errorCode = Integer.parseInt(valueString);
        PanoPlayerError retError;
        switch (errorCode) {
            case 0:
                retError = LACK_CALIBRATION;
                break;
            case 1:
                retError = PLAY_MANAGER_DATA_IS_EMPTY;
                break;
            case 2:
                retError = SETTING_DATA_IS_EMPTY;
                break;
            case 3:
                retError = PANORAMALIST_IS_EMPTY;
                break;
            case 4:
                retError = PLAY_URL_IS_EMPTY;
                break;
            case 5:
                retError = IMAGE_LOAD_ERROR;
                break;
            default:
                retError = LACK_CALIBRATION;
                break;
        }
        return retError;
    }
}
