/*
 * Names the plugin playback states with codes 0 to 6 and looks them up by integer code.
 */
package com.player.panoplayer.enitity;

public enum PanoPluginStatus {
    PREPARED(0),
    PLAYING(1),
    PAUSE(2),
    STOP(3),
    FINISH(4),
    CODEC_SWITCH(5),
    ERROR(6),
    ;
    private int mStatusCode;

    private PanoPluginStatus(int statusCode) {
        this.mStatusCode = statusCode;
    }

    ;

    /**
     * Does a linear search that stops at the first match. For example, 5 gives CODEC_SWITCH. Any
     * unmatched code, such as -1, gives PREPARED.
     */
    public static PanoPluginStatus parseByInteger(int statusCode) {
        PanoPluginStatus retStatus = PREPARED;
        PanoPluginStatus[] pluginStatus = PanoPluginStatus.values();
        for (PanoPluginStatus status : pluginStatus) {
            if (status.mStatusCode == statusCode) {
                retStatus = status;
                break;
            }
        }
        return retStatus;
    }
}
