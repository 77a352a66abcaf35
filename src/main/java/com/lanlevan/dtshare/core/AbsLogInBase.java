/*
 * Holds the caller's callback and the activity for a subclass's login. The subclass starts with
 * login, receives platform results through onActivityResult, and ends the flow by calling one of
 * the outcome helpers. Each helper accepts a null caller callback.
 */
package com.lanlevan.dtshare.core;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lanlevan.module.net.user.MineDetailInfo;

/**
 * A login flow of one platform. Subclasses report through the helpers below, which pass the
 * outcome to the caller's DTLoginCallback and then tell the finish callback.
 */
public abstract class AbsLogInBase {

    private final DTLoginCallback loginCallback;
    private final Activity activity;
    /**
     * Optional and settable after construction; when absent, ending a login reaches only the
     * caller's callback.
     */
    private ILoginFinishCallback loginFinishCallback;
    private String loginLabel;

    public AbsLogInBase(DTLoginCallback loginCallback, @NonNull Activity activity) {
        this.loginCallback = loginCallback;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract AbsLogInBase login(boolean requestInfo);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Returns this so it can be chained, for example with login.
     */
    public AbsLogInBase setLoginLabel(String loginLabel) {
        this.loginLabel = loginLabel;
        return this;
    }

    public String getLoginLabel() {
        return loginLabel;
    }

    public void setLoginFinishCallback(ILoginFinishCallback loginFinishCallback) {
        this.loginFinishCallback = loginFinishCallback;
    }

    /**
     * An intermediate step that does not call the finish callback, so a success, cancel, failure
     * or uninstall report must still follow.
     */
    public void loginOnLoadingUserInfo() {
        if (loginCallback != null) {
            loginCallback.loginOnLoadingUserInfo();
        }
    }

    public void loginSuccess(MineDetailInfo info) {
        if (loginCallback != null) {
            loginCallback.loginSuccess(info);
        }
        finished();
    }

    public void loginCancel() {
        if (loginCallback != null) {
            loginCallback.loginCancel();
        }
        finished();
    }

    public void loginFailed(DTLoginCallback.Error error, String msg) {
        if (loginCallback != null) {
            loginCallback.loginFailed(error, msg);
        }
        finished();
    }

    /**
     * Ends the login like a failure does.
     */
    public void unInstallApp(int shareMedia) {
        if (loginCallback != null) {
            loginCallback.unInstallApp(shareMedia);
        }
        finished();
    }

    private void finished() {
        if (loginFinishCallback != null) {
            loginFinishCallback.loginFinishCallBack();
        }
    }
}
