package com.twitter.sdk.android.core;

/**
 * Stand-in for a Twitter Kit result (see TwitterCore).
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
