/*
 * Callback that receives a finished request's Qiniu ResponseInfo and its parsed JSON body.
 */
package com.lanlevan.f4plus.ui.account.project.upload.qiniu.http;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface CompletionHandler {
    void complete(ResponseInfo info, JSONObject json);
}
