package com.player.panoplayer.enitity;

/**
 * Log level handed to the native player, numbered as android.util.Log's priorities.
 */
public enum PanoLogLevel {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    ;
    public int logLevel;

    private PanoLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
