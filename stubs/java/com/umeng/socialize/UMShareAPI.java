package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for umeng's share and sign-in service (not served; it hands off to the platforms'
 * apps). It answers as a phone without those apps would: no platform is installed, and
 * authorization fails, reported on the main thread as the service does.
 */
public class UMShareAPI {

    static final String NOT_INSTALLED = "the platform's app is not installed";
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        fail(platform, listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        fail(platform, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void fail(final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, 0, new Throwable(NOT_INSTALLED));
            }
        });
    }
}
