/*
 * Builds and runs GET requests. Builder collects a url and query parameters in insertion order,
 * build turns them into one fixed request, and enqueue runs it on the shared client. The client
 * and the main-thread handler are static, so every instance shares one connection pool and the
 * 10-second connect and read timeouts. Every outcome is reposted to the main looper, so callbacks
 * may touch views.
 */
package com.lanlevan.f4_plus_sdk.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET request with query parameters, whose outcome reaches a BaseCallBack on the main thread:
 * onSuccess with the body text, onError with the HTTP code, onFailure when the request fails.
 */
public class BaseOkHttpClient {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final Request request;

    private BaseOkHttpClient(Request request) {
        this.request = request;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void enqueue(final BaseCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                uiHandler.post(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read to text here, on the network thread, before posting, so no
                // network I/O happens on the main thread. The error branch reads it too but passes
                // only the code.
                final String body = response.body().string();
                if (response.isSuccessful()) {
                    uiHandler.post(() -> callBack.onSuccess(body));
                } else {
                    uiHandler.post(() -> callBack.onError(code));
                }
            }
        });
    }

    public static class Builder {
        /**
         * LinkedHashMap keeps parameters in the order they were added. Adding a key again replaces
         * its value but keeps its first position.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();
        private String url;

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        /**
         * build always makes a GET request, so this call changes nothing and only keeps the chain
         * readable.
         */
        public Builder get() {
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public BaseOkHttpClient build() {
            // the callers' urls may end with the "?" that opens the query
            HttpUrl.Builder builder = HttpUrl.parse(url.endsWith("?") ? url.substring(0, url.length() - 1) : url).newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return new BaseOkHttpClient(new Request.Builder().url(builder.build()).get().build());
        }
    }
}
