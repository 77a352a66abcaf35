/*
 * Builds the Graph reply from the token's account without any network, on the calling thread; only
 * the callback is posted to the main looper, whereas Facebook's executeAsync runs the request in a
 * background task.
 */
package com.umeng.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for a Facebook Graph request (see FacebookSdk). A "/me" request answers with the
 * asked-for fields of the token's account, as the Graph gives them (the picture as
 * picture.data.url); without a token, or for another path, the reply carries no body.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(me());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject me() {
        Uri uri = Uri.parse(graphPath);
        if (accessToken == null || !"/me".equals(uri.getPath())) {
            return null;
        }
        Map<String, String> account = accessToken.account;
        String fields = uri.getQueryParameter("fields");
        JSONObject json = new JSONObject();
        try {
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                String value = account.get(field);
                if (value == null) {
                    continue;
                }
                if ("picture".equals(field)) {
                    json.put(field, new JSONObject().put("data", new JSONObject().put("url", value)));
                } else {
                    json.put(field, value);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
