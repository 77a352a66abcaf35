/*
 * Holds the result of one firmware check as a mutable bean filled through its setters and read on
 * the receiving screen. The camera and router system parts are plain flags, while the router app
 * part is a UpgradeClient.UpgradeRouteApp state. The four content texts and the one version apply
 * to the check as a whole, not to a single part.
 */
package com.lanlevan.f4_plus_sdk.upgrade;

import java.io.Serializable;

/**
 * The outcome of a firmware check: which parts need an upgrade, the target version and the
 * update description in each language. Passed to the upgrade screen as an intent extra.
 */
public class UpgradeInfo implements Serializable {

    /**
     * A fixed id lets the extra be read back as long as the fields stay compatible. Changing
     * fields without changing the id lets mismatched data deserialize silently.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private String contentEn;
    private String contentTw;
    private String contentFr;
    /**
     * A single version for all parts that need an upgrade, not one per part.
     */
    private String version;
    private boolean cameraUpgrade;
    /**
     * Stays null when never set, unlike the two booleans, which default to false.
     */
    private UpgradeClient.UpgradeRouteApp routeAppState;
    private boolean routeSysUpgrade;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isCameraUpgrade() {
        return cameraUpgrade;
    }

    public void setCameraUpgrade(boolean cameraUpgrade) {
        this.cameraUpgrade = cameraUpgrade;
    }

    public UpgradeClient.UpgradeRouteApp getRouteAppState() {
        return routeAppState;
    }

    public void setRouteAppState(UpgradeClient.UpgradeRouteApp routeAppState) {
        this.routeAppState = routeAppState;
    }

    public boolean isRouteSysUpgrade() {
        return routeSysUpgrade;
    }

    public void setRouteSysUpgrade(boolean routeSysUpgrade) {
        this.routeSysUpgrade = routeSysUpgrade;
    }
}
