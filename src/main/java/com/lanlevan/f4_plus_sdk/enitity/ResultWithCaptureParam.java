package com.lanlevan.f4_plus_sdk.enitity;

import java.util.List;

/**
 * Reply to CAMERA_CAPTURE: one path on the camera's card for each lens.
 */
public class ResultWithCaptureParam extends ResultBase {

    private List<Param> param;

    public List<Param> getParam() {
        return param;
    }

    public static class Param {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
