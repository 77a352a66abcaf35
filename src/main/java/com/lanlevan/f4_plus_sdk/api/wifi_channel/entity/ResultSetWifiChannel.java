package com.lanlevan.f4_plus_sdk.api.wifi_channel.entity;

/**
 * The router's reply to a channel change; result "0" means done.
 */
public class ResultSetWifiChannel {

    private String result;
    private String type;

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }
}
