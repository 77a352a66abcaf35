package com.lanlevan.module.net.core;

import com.lanlevan.module.libs.LogUtil;

/**
 * Listener of a request made through NetBase that wants the raw response body. Both methods are
 * called on the main thread.
 */
public abstract class StringTaskListener {

    private static final String TAG = "StringTaskListener";

    /**
     * @param code     1 for a successful request
     * @param response the raw response body
     */
    protected abstract void onSuccess(int code, String response);

    /**
     * @param code  the HTTP status of an unsuccessful response, or 0 when no response came
     * @param error carries the network error text
     */
    protected void onFailure(int code, Throwable error) {
        LogUtil.e(TAG, "onFailure: code = " + code + ", " + (error == null ? null : error.getMessage()));
    }
}
