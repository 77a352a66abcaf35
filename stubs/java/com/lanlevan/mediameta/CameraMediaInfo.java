package com.lanlevan.mediameta;

/**
 * Stand-in for the camera record of a media file (see MediaMetaManager): its lens calibration and
 * the player device code.
 */
public class CameraMediaInfo {

    private String calibration;
    private String playerDevive;

    public String getCalibration() {
        return calibration;
    }

    public String getPlayerDevive() {
        return playerDevive;
    }
}
