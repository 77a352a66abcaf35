package com.lanlevan.module.net.core.okhttp.builder;

import com.lanlevan.module.net.core.okhttp.request.GetRequest;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;

/**
 * GET request builder; the parameters go to the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers).build();
    }
}
