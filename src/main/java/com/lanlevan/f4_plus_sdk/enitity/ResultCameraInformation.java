package com.lanlevan.f4_plus_sdk.enitity;

/**
 * Reply to GET_DEVICE_INFO: the serial number and the firmware versions of the router and the
 * camera board.
 */
public class ResultCameraInformation extends ResultBase {

    private Param param;

    public Param getParam() {
        return param;
    }

    public static class Param {
        private String serialNum;
        private String routerAppVer;
        private String routerSysVer;
        private String cameraSoftVer;

        public String getSerialNum() {
            return serialNum;
        }

        public String getRouterAppVer() {
            return routerAppVer;
        }

        public String getRouterSysVer() {
            return routerSysVer;
        }

        public String getCameraSoftVer() {
            return cameraSoftVer;
        }
    }
}
