package com.lanlevan.module.net.core.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.lanlevan.module.net.core.okhttp.OkHttpUtils;
import com.lanlevan.module.net.core.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request, ready to run once: enqueue it, or execute it on the calling thread. The Call is
 * made at build time, so cancel() works before and while it runs.
 */
public class RequestCall {

    private static Handler mainHandler;

    private final Call call;

    public RequestCall(Request request) {
        call = OkHttpUtils.getOkHttpClient().newCall(request);
    }

    public Call getCall() {
        return call;
    }

    public void cancel() {
        call.cancel();
    }

    /**
     * Runs the request on the calling thread; the caller reads and closes the response.
     *
     * @throws IOException on a network failure or when cancelled
     */
    public Response execute() throws IOException {
        return call.execute();
    }

    /**
     * Runs the request on the calling thread and hands the parsed response to the callback on that
     * thread, whatever its HTTP status.
     *
     * @throws IOException on a network failure, when cancelled, or when the body cannot be read;
     *                     the callback is then not called
     */
    public <T> void execute(Callback<T> callback) throws IOException {
        Response response = call.execute();
        try {
            T result = callback.parseNetworkResponse(response);
            callback.onResponse(result, response);
        } finally {
            response.close();
        }
    }

    /**
     * Runs the request in the background; the callback is called on the main thread, with
     * onResponse for any response, whatever its HTTP status, and onError for a failure or
     * cancellation.
     */
    public <T> void enqueue(final Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    final T result = callback.parseNetworkResponse(response);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, response);
                        }
                    });
                } catch (final Exception e) {
                    postError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postError(final Callback<?> callback, final Call call, final Exception e) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    private static synchronized void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
