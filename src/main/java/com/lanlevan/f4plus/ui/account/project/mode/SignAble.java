package com.lanlevan.f4plus.ui.account.project.mode;

import android.util.Base64;

import org.json.JSONObject;

/**
 * A cached upload token ("sign") for the storage service. The server returns it as the "token"
 * key of get_resource_token; it is read with Gson, so field names are the JSON keys.
 */
public class SignAble {
    private Long id;
    private String token;

    public SignAble() {
    }

    public SignAble(Long id, String token) {
        this.id = id;
        this.token = token;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * True while the token has not expired. The token is an upload token of the form
     * "accessKey:sign:encodedPolicy", where the URL-safe Base64 policy is JSON carrying "deadline"
     * in Unix seconds. An empty, malformed or deadline-less token is not usable.
     */
    public boolean canUse() {
        if (token == null || token.length() == 0) {
            return false;
        }
        String[] parts = token.split(":");
        if (parts.length != 3) {
            return false;
        }
        try {
            byte[] policy = Base64.decode(parts[2], Base64.URL_SAFE | Base64.NO_WRAP);
            long deadline = new JSONObject(new String(policy, "UTF-8")).optLong("deadline");
            return deadline * 1000L > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }
}
