package com.umeng.facebook;

/**
 * Stand-in for the Facebook sign-in error (see FacebookSdk).
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
