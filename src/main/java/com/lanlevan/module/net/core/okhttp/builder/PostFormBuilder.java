package com.lanlevan.module.net.core.okhttp.builder;

import com.lanlevan.module.net.core.okhttp.request.PostFormRequest;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * POST form builder: a url-encoded form, or a multipart form when there are files.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private Map<String, File> files;
    private final List<Map.Entry<String, String>> arrays = new ArrayList<>();

    /**
     * Files to upload, keyed by form field name; a non-empty map makes the form multipart.
     */
    public PostFormBuilder files(Map<String, File> files) {
        this.files = files;
        return this;
    }

    /**
     * Adds a field that may repeat, e.g. array("blocks[]", a) then array("blocks[]", b).
     */
    public PostFormBuilder array(String key, String value) {
        arrays.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers, arrays, files).build();
    }
}
