package com.twitter.sdk.android.core;

/**
 * Stand-in for a Twitter Kit result listener (see TwitterCore).
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
