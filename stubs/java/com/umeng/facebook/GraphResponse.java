package com.umeng.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook Graph reply (see FacebookSdk): its JSON body.
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
