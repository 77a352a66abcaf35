package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's tweet composer (see com.twitter.sdk.android.core.TwitterCore). Its
 * Builder makes the intent with the tweet's image, text and hashtags; without a Twitter session
 * the app never starts it.
 */
public class ComposerActivity extends Activity {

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
