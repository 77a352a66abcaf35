package com.umeng.facebook;

import java.util.Map;

/**
 * Stand-in for a Facebook access token (see FacebookSdk): granted by the Facebook app for the
 * account it is signed in to, whose profile the Graph requests made with it read.
 */
public class AccessToken {

    final Map<String, String> account;

    public AccessToken(Map<String, String> account) {
        this.account = account;
    }
}
