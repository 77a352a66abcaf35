/*
 * Names plugin errors with codes 0 and 1 and parses them from a numeric string.
 */
package com.player.panoplayer.enitity;

public enum PanoPluginError {
    NETWORK(0),
    HW_DECODE_FAILURE(1);
    public int mErrorCode;

    PanoPluginError(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * Scans every constant without stopping early, so if two shared a code the later one would
     * win. No match returns NETWORK, and a non-numeric string throws NumberFormatException.
     */
    public static PanoPluginError parseByString(String errorString) {
        int errorCode = Integer.parseInt(errorString);
        PanoPluginError retValue = NETWORK;
        PanoPluginError[] pluginError = PanoPluginError.values();
        for (PanoPluginError error : pluginError) {
            if (error.mErrorCode == errorCode) {
                retValue = error;
            }
        }
        return retValue;
    }
}
