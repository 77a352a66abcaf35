package com.lanlevan.module.net.core.okhttp;

import com.lanlevan.module.net.core.okhttp.builder.GetBuilder;
import com.lanlevan.module.net.core.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the request layer: start a request with get() or post(), then build() it into a
 * RequestCall. All calls share one OkHttpClient.
 */
public class OkHttpUtils {

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
