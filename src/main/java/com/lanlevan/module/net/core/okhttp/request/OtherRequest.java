package com.lanlevan.module.net.core.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any method. Without a body (requestBody and content both null) the parameters go to
 * the query string, as for HEAD; otherwise requestBody is sent, or else content as plain text.
 */
public class OtherRequest extends OkHttpRequest {

    private final RequestBody requestBody;
    private final String content;
    private final String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        RequestBody body = requestBody;
        if (body == null && content != null) {
            body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
        }
        if (body == null) {
            return builder.url(urlWithParams()).method(method, null).build();
        }
        return builder.url(url).method(method, body).build();
    }
}
