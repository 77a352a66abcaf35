/*
 * Carries only the camera_version and route_sys_vesion strings, with plain accessors.
 * UpgradeAppFwInfo has fields with the same names, but the two classes share no type, so values
 * must be copied across field by field.
 */
package com.lanlevan.f4_plus_sdk.upgrade;

public class UpgradeFwConsistencyInfo {

    protected String camera_version;
    protected String route_sys_vesion;
    private static final long serialVersionUID = 1L;

    public String getCamera_version() {
        return camera_version;
    }

    public void setCamera_version(String camera_version) {
        this.camera_version = camera_version;
    }

    public String getRoute_sys_vesion() {
        return route_sys_vesion;
    }

    public void setRoute_sys_vesion(String route_sys_vesion) {
        this.route_sys_vesion = route_sys_vesion;
    }
}
