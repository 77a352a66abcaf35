package com.lanlevan.module.net.core.okhttp.builder;

import com.lanlevan.module.net.core.okhttp.request.RequestCall;

import java.util.Map;

/**
 * Common part of the request builders: the url and the parameters.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /**
     * Replaces the parameters: query parameters of a GET, form fields of a POST.
     */
    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    public abstract RequestCall build();
}
