package com.umeng.socialize;

/**
 * Stand-in for umeng's share settings (see UMShareAPI): whether asking for the user's info
 * authorizes the app again first.
 */
public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean needAuth) {
        this.needAuthOnGetUserInfo = needAuth;
        return this;
    }
}
