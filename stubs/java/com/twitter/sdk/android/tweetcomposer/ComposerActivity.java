package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;
import com.umeng.socialize.PlatformApps;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for Twitter Kit's tweet composer (see com.twitter.sdk.android.core.TwitterCore). Its
 * Builder makes the intent with the session's user, the tweet's image, text and hashtags. Started,
 * it sends the tweet as the user would: when the session's user is the account the Twitter app on
 * the phone holds, the tweet is kept in com.umeng.socialize.PlatformApps.getShares() and
 * UPLOAD_SUCCESS is broadcast with its id; otherwise UPLOAD_FAILURE with the intent to retry. It
 * then closes.
 */
public class ComposerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Map<String, String> account = PlatformApps.account(this, SHARE_MEDIA.TWITTER);
        Intent result;
        if (account != null && account.get("id").equals(String.valueOf(intent.getLongExtra("EXTRA_USER_ID", 0)))) {
            String[] hashtags = intent.getStringArrayExtra("EXTRA_HASHTAGS");
            String text = intent.getStringExtra("EXTRA_TEXT");
            if (hashtags != null) {
                for (String hashtag : hashtags) {
                    text = (text == null ? "" : text + " ") + "#" + hashtag;
                }
            }
            PlatformApps.deliver(new PlatformApps.Share(SHARE_MEDIA.TWITTER, null, text, null,
                    intent.getParcelableExtra("EXTRA_IMAGE_URI")));
            result = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS")
                    .putExtra("EXTRA_TWEET_ID", (long) PlatformApps.getShares().size());
        } else {
            result = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE")
                    .putExtra("EXTRA_RETRY_INTENT", intent);
        }
        sendBroadcast(result.setPackage(getPackageName()));
        finish();
    }

    public static class Builder {

        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            intent.putExtra("EXTRA_USER_ID", session == null ? 0 : session.getUserId());
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra("EXTRA_IMAGE_URI", image);
            return this;
        }

        public Builder text(String text) {
            intent.putExtra("EXTRA_TEXT", text);
            return this;
        }

        public Builder hashtags(String... hashtags) {
            intent.putExtra("EXTRA_HASHTAGS", hashtags);
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}
