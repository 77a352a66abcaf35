/*
 * Generic callbacks WifiChannelApi invokes: one of four outcome methods, then onFinish, for each
 * completed call.
 */
package com.lanlevan.f4_plus_sdk.api.wifi_channel;

import java.io.IOException;

import okhttp3.Call;

public interface WifiChannelListener<T> {
    public void onSuccess(T result);

    public void onLoginFailure();

    public void onError(int errorCode);

    public void onFailure(Call call, IOException e);

    public void onFinish();
}
