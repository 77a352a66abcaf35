package com.lanlevan.f4_plus_sdk.api;

import com.lanlevan.f4_plus_sdk.type.RvalCode;

/**
 * Callback when SDK initialized
 */
public interface OnInitListener {
    /**
     * This callback is used to notify a successful operation is triggered by the SDK.
     */
    void onInitialized();

    /**
     * This callback is used to notify a failure when operate SDK's API.
     */
    void onInitializeFailed(RvalCode errorCode);
}
