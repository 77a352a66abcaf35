package com.lanlevan.f4_plus_sdk.enitity;

/**
 * Reply to CAMERA_GET_LENS_PARAM: the lens calibration as one string.
 */
public class ResultCameraCalibration extends ResultBase {

    private String param;

    public String getParam() {
        return param;
    }
}
