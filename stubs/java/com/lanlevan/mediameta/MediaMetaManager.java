package com.lanlevan.mediameta;

/**
 * Stand-in for the camera-media metadata reader (a native library that is not to be had). It finds
 * no camera record in a file, as the reader does for files other cameras made: callers then keep
 * the file without calibration and device.
 */
public class MediaMetaManager {

    private static final MediaMetaManager instance = new MediaMetaManager();

    public static MediaMetaManager getInstance() {
        return instance;
    }

    /**
     * The camera record of the file at path; null when it holds none.
     */
    public CameraMediaInfo getCameraInfo(String path) {
        return null;
    }
}
