package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (not served; it signs in through the Twitter app or a web login). It
 * answers as a phone without a Twitter account would: authorization fails and no session is kept.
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
