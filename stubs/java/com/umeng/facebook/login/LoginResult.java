package com.umeng.facebook.login;

import com.umeng.facebook.AccessToken;

/**
 * Stand-in for a Facebook login result (see com.umeng.facebook.FacebookSdk).
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
