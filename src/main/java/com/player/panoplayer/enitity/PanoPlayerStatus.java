/*
 * Names player loading states with codes 0 to 2 and looks them up by code.
 */
package com.player.panoplayer.enitity;

public enum PanoPlayerStatus {
    LOADING(0),
    LOADED(1),
    ERROR(2),
    ;
    private int mStatusCode;

    private PanoPlayerStatus(int statusCode) {
        this.mStatusCode = statusCode;
    }

    ;

    /**
     * Searches the constants for a matching code and stops at the first one. For example, 2 gives
     * ERROR. Any code with no match, such as 7, returns LOADING.
     */
    public static PanoPlayerStatus parseByInteger(int statusCode) {
        PanoPlayerStatus retStatus = LOADING;
        for (PanoPlayerStatus panoPlayerStatus : PanoPlayerStatus.values()) {
            if (panoPlayerStatus.mStatusCode == statusCode) {
                retStatus = panoPlayerStatus;
                break;
            }
        }
        return retStatus;
    }
}
