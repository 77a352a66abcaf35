/*
 * Declares how a request builder accepts parameters, either as a whole map or one key-value pair
 * at a time, returning the builder for chaining.
 */
package com.lanlevan.module.net.core.okhttp.builder;

import java.util.Map;

public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String, String> params);
    OkHttpRequestBuilder addParams(String key, String val);
}
