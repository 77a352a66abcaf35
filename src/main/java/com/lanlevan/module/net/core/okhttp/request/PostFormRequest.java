/*
 * Builds the POST of a form from the parameters, the repeatable array fields and the files that
 * PostFormBuilder gathered. OkHttpRequest.build adds the tag and headers, then buildRequest
 * chooses the body kind by whether any file is given; both kinds take the parameters before the
 * array fields.
 */
package com.lanlevan.module.net.core.okhttp.request;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST of a form: url-encoded when there are no files, multipart otherwise. The fields are the
 * parameters followed by the repeatable array fields.
 */
public class PostFormRequest extends OkHttpRequest {

    private final List<Map.Entry<String, String>> arrays;
    private final Map<String, File> files;

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           List<Map.Entry<String, String>> arrays, Map<String, File> files) {
        super(url, tag, params, headers);
        this.arrays = arrays;
        this.files = files;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        RequestBody body;
        // A null or empty files map gives a url-encoded body; the field values are never put in
        // the query string.
        if (files == null || files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), nonNull(param.getValue()));
                }
            }
            if (arrays != null) {
                for (Map.Entry<String, String> field : arrays) {
                    // Each entry is added on its own, so a key listed twice, as with blocks[], is
                    // sent twice.
                    form.add(field.getKey(), nonNull(field.getValue()));
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), nonNull(param.getValue()));
                }
            }
            if (arrays != null) {
                for (Map.Entry<String, String> field : arrays) {
                    multipart.addFormDataPart(field.getKey(), nonNull(field.getValue()));
                }
            }
            // Files come after all text fields; each part is named by its map key and carries the
            // file's own name, e.g. key avatar with /sdcard/a.png gives field avatar, filename
            // a.png.
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file);
                multipart.addFormDataPart(entry.getKey(), file.getName(), fileBody);
            }
            body = multipart.build();
        }
        return builder.url(url).post(body).build();
    }

    /**
     * Uses the platform's file name map; a name it does not know is sent as
     * application/octet-stream.
     */
    private static String guessMimeType(String fileName) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        return type == null ? "application/octet-stream" : type;
    }
}
