/*
 * Holds upgrade metadata as plain strings: a min and a max route_app_version, a camera_version, a
 * route_sys_vesion, and four content texts. Each field is read and written only through its own
 * getter and setter pair, with no parsing, checks or defaults, so every field stays null until it
 * is set.
 */
package com.lanlevan.f4_plus_sdk.upgrade;

public class UpgradeAppFwInfo {
    /**
     * The four content fields are independent: setting one does not fill the others, and no getter
     * falls back to another field when its own is null.
     */
    protected String content;
    protected String contentEn;
    protected String contentTw;
    protected String contentFr;

    private static final long serialVersionUID = 1L;

    public String getRoute_app_version_min() {
        return route_app_version_min;
    }

    public void setRoute_app_version_min(String route_app_version_min) {
        this.route_app_version_min = route_app_version_min;
    }

    public String getRoute_app_version_max() {
        return route_app_version_max;
    }

    public void setRoute_app_version_max(String route_app_version_max) {
        this.route_app_version_max = route_app_version_max;
    }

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

    /**
     * These are protected, so subclasses and same-package code can reach them directly without the
     * setters.
     */
    protected String route_app_version_min;
    protected String route_app_version_max;
    protected String camera_version;
    protected String route_sys_vesion;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public String getContentTw() {
        return contentTw;
    }

    public void setContentTw(String contentTw) {
        this.contentTw = contentTw;
    }

    public String getContentFr() {
        return contentFr;
    }

    public void setContentFr(String contentFr) {
        this.contentFr = contentFr;
    }
}
