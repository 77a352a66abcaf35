package com.lanlevan.module.net.core;

import com.lanlevan.module.libs.LogUtil;

/**
 * Listener of a JSON request made through NetBase. NetBase reads T from the type argument of the
 * subclass, so it must be created as a subclass naming a concrete class, e.g.
 * new JsonToDataListener&lt;Foo&gt;() {...}. Both methods are called on the main thread.
 */
public abstract class JsonToDataListener<T> {

    private static final String TAG = "JsonToDataListener";

    /**
     * @param code     1 for a successful request
     * @param response the raw response body
     * @param data     the parsed response
     */
    public abstract void onSuccess(int code, String response, NetData<T> data);

    /**
     * @param code  0, as NetBase reports every failure
     * @param error carries the message to show: the server's msg or the network error text
     */
    public void onFailure(int code, Throwable error) {
        LogUtil.e(TAG, "onFailure: code = " + code + ", " + (error == null ? null : error.getMessage()));
    }
}
