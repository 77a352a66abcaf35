package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's session store (see TwitterCore): it holds the active session, which
 * a successful authorization sets.
 */
public class SessionManager<T> {

    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        this.activeSession = session;
    }
}
