package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (not served; it signs in through the Twitter app or a web login). It
 * answers from the phone's state (see com.umeng.socialize.PlatformApps): authorization hands over
 * the account the Twitter app is signed in to, and fails when the app is missing or signed out;
 * the session it gives is kept here.
 */
public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
