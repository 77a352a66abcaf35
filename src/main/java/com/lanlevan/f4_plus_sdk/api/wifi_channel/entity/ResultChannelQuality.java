package com.lanlevan.f4_plus_sdk.api.wifi_channel.entity;

/**
 * The router's reply to a channel quality query. No field of it is read.
 */
public class ResultChannelQuality {
}
