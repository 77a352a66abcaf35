package com.lanlevan.module.net.core.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the outcome of a RequestCall. With RequestCall.enqueue, onError and onResponse are
 * called on the main thread; with RequestCall.execute, on the calling thread.
 */
public abstract class Callback<T> {

    /**
     * Turns the response into T; called on the thread that received the response.
     */
    public abstract T parseNetworkResponse(Response response) throws IOException;

    /**
     * The request failed, was cancelled, or its response could not be parsed.
     */
    public abstract void onError(Call call, Exception e);

    /**
     * A response arrived, whatever its HTTP status: check finalResponse.isSuccessful().
     */
    public abstract void onResponse(T response, Response finalResponse);
}
