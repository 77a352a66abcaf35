package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.umeng.socialize.PlatformApps;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for Twitter Kit's sign-in (see com.twitter.sdk.android.core.TwitterCore): each
 * authorization asks the Twitter app on the phone for its account (id and userName, see
 * com.umeng.socialize.PlatformApps), keeps the session in TwitterCore's session manager and
 * reports success on the main thread; without the app or an account in it, it reports failure.
 */
public class TwitterAuthClient {

    public void authorize(final Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> account = PlatformApps.account(activity, SHARE_MEDIA.TWITTER);
                if (account == null) {
                    callback.failure(new TwitterException("no Twitter account on this phone"));
                    return;
                }
                TwitterSession session = new TwitterSession(Long.parseLong(account.get("id")), account.get("userName"));
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                callback.success(new Result<>(session));
            }
        });
    }

    /**
     * The Twitter app answers through the callback directly here, so activity results carry
     * nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
