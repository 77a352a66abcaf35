package com.lanlevan.module.net.core.okhttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A request being built: url, tag, parameters and headers. build() turns it into a RequestCall.
 */
public abstract class OkHttpRequest {

    protected final String url;
    protected final Object tag;
    protected final Map<String, String> params;
    protected final Map<String, String> headers;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    /**
     * Sets the url, method and body on a builder that already carries the tag and headers.
     */
    protected abstract Request buildRequest(Request.Builder builder);

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), nonNull(header.getValue()));
            }
        }
        return new RequestCall(buildRequest(builder));
    }

    /**
     * The url with the parameters appended as query parameters.
     */
    protected HttpUrl urlWithParams() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), nonNull(param.getValue()));
            }
        }
        return urlBuilder.build();
    }

    /**
     * A null parameter value is sent as an empty one.
     */
    protected static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
