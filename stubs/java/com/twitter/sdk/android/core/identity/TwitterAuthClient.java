package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's sign-in (see com.twitter.sdk.android.core.TwitterCore): with no
 * Twitter account on the phone, each authorization reports failure on the main thread.
 */
public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("no Twitter account on this phone"));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
