package com.twitter.sdk.android.core;

/**
 * Stand-in for a Twitter Kit error (see TwitterCore).
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
