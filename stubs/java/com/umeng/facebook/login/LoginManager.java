package com.umeng.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.facebook.AccessToken;
import com.umeng.facebook.CallbackManager;
import com.umeng.facebook.FacebookCallback;
import com.umeng.facebook.FacebookException;
import com.umeng.socialize.PlatformApps;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the Facebook login manager (see com.umeng.facebook.FacebookSdk): each login asks
 * the Facebook app on the phone for its account and reports to the registered callback on the
 * main thread, onSuccess with a token for that account, onError when the app is missing or
 * signed out.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> account = PlatformApps.account(activity, SHARE_MEDIA.FACEBOOK);
                    if (account == null) {
                        target.onError(new FacebookException("no Facebook account on this phone"));
                    } else {
                        target.onSuccess(new LoginResult(new AccessToken(account)));
                    }
                }
            });
        }
    }
}
