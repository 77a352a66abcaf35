package com.umeng.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.facebook.CallbackManager;
import com.umeng.facebook.FacebookCallback;
import com.umeng.facebook.FacebookException;

import java.util.Collection;

/**
 * Stand-in for the Facebook login manager (see com.umeng.facebook.FacebookSdk): with no account on
 * the phone, each login reports onError to the registered callback on the main thread.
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

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onError(new FacebookException("no Facebook account on this phone"));
                }
            });
        }
    }
}
