package com.lanlevan.f4plus.utils;

/**
 * Formatting helpers for the capture screens.
 */
public class Utils {

    /**
     * Splits a duration in milliseconds into HH:mm:ss. For example, 3725000 becomes 01:02:05.
     * Hours are not wrapped at 24.
     */
    public static String formatDuration(int duration){
        int sec = duration / 1000;
        int hours = sec / 3600;
        int minutes = (sec - hours * 3600) / 60;
        int seconds = sec - (hours * 3600 + minutes * 60);
        String durationValue = String.format("%1$02d:%2$02d:%3$02d",hours,minutes,seconds) ;
        return durationValue;
    }
}
