/*
 * Success, HTTP-error and transport-failure callbacks for a channel read, without onLoginFailure
 * or onFinish, unlike WifiChannelListener.
 */
package com.lanlevan.f4_plus_sdk.api.wifi_channel;

import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultGetWifiChannel;

import java.io.IOException;

import okhttp3.Call;

public interface WifiGetChannelListener {

    void onSuccess(ResultGetWifiChannel result);

    void onError(int errorCode);

    void onFailure(Call call, IOException e);

}
