/*
 * Result callbacks for a channel-quality query, without login-failure or finish events;
 * WifiChannelApi's getChannelQuality takes WifiChannelListener instead.
 */
package com.lanlevan.f4_plus_sdk.api.wifi_channel;

import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultChannelQuality;

import java.io.IOException;

import okhttp3.Call;

public interface WifiChannelQualityListener {

    void onSuccess(ResultChannelQuality result);

    void onError(int errorCode);

    void onFailure(Call call, IOException e);

}
