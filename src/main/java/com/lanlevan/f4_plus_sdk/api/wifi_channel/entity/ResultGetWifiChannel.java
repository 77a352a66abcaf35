package com.lanlevan.f4_plus_sdk.api.wifi_channel.entity;

/**
 * The router's reply to a channel query.
 */
public class ResultGetWifiChannel {

    private String countrycode;
    private String channel;

    public String getCountrycode() {
        return countrycode;
    }

    public String getChannel() {
        return channel;
    }
}
