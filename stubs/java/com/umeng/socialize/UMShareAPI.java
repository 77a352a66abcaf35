package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for umeng's share and sign-in service (not served; it hands off to the platforms'
 * apps). It answers from the phone's state (see PlatformApps): a platform is installed when the
 * phone has its app; authorization and the user's info come from the account that app is signed
 * in to, and fail when the app is missing or signed out. Answers arrive on the main thread, as
 * the service gives them; an authorization is remembered in the app's preferences, as umeng keeps
 * its tokens.
 */
public class UMShareAPI {

    static final String NOT_INSTALLED = "the platform's app is not installed";
    static final String NOT_SIGNED_IN = "no account is signed in to the platform's app";
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static final String PREFERENCES = "umeng_socialize";
    private static final UMShareAPI instance = new UMShareAPI();
    private UMShareConfig shareConfig = new UMShareConfig();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.shareConfig = config;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return PlatformApps.isInstalled(activity, platform);
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return preferences(activity).contains(platform.name());
    }

    public void doOauthVerify(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        answer(activity, platform, ACTION_AUTHORIZE, listener);
    }

    /**
     * The user's info; with isNeedAuthOnGetUserInfo set the platform authorizes the app again
     * first, which here is the same hand-over of the app's account.
     */
    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        answer(activity, platform, shareConfig.needAuthOnGetUserInfo ? ACTION_AUTHORIZE : ACTION_GET_PROFILE, listener);
    }

    /**
     * The platforms' apps answer through the listeners directly here, so their activity results
     * carry nothing for umeng.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Map<String, String> account = PlatformApps.account(activity, platform);
                if (account == null) {
                    listener.onError(platform, action, new Throwable(
                            PlatformApps.isInstalled(activity, platform) ? NOT_SIGNED_IN : NOT_INSTALLED));
                    return;
                }
                if (action == ACTION_AUTHORIZE) {
                    preferences(activity).edit().putBoolean(platform.name(), true).apply();
                }
                listener.onComplete(platform, action, account);
            }
        });
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
