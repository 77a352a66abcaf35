package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's session store (see TwitterCore): it holds the active session, which
 * only a successful authorization would set.
 */
public class SessionManager<T> {

    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }
}
