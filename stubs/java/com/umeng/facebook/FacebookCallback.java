package com.umeng.facebook;

/**
 * Stand-in for the Facebook sign-in result listener (see FacebookSdk).
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
