/*
 * Logs in through Twitter in two stages. login asks TwitterAuthClient to authorize in the given
 * activity, and the host must forward its onActivityResult here so the auth client receives the
 * outcome. On success with requestInfo false, the login ends at once with a null user. Otherwise
 * the user id and screen name go to LoginfromThirdParty, and loginListener turns that reply into
 * loginSuccess with the single returned record or into loginFailed. A failed authorization ends in
 * loginFailed with the exception message.
 */
package com.lanlevan.dtshare.core.twitter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lanlevan.dtshare.core.AbsLogInBase;
import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.dtshare.core.LoginfromThirdParty;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login with a Twitter account: Twitter authorizes the app, then the cloud logs the user in by the
 * account's id and name.
 */
public class TwitterLogin extends AbsLogInBase {

    /**
     * One auth client per login object, because login and onActivityResult must use the same
     * instance for the started authorization to be completed.
     */
    private final TwitterAuthClient twitterAuthClient = new TwitterAuthClient();

    public TwitterLogin(DTLoginCallback loginCallback, @NonNull Activity activity) {
        super(loginCallback, activity);
    }

    /**
     * The session Twitter keeps from the last authorization; null before one succeeded.
     */
    public TwitterSession getTwitterSession() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession();
    }

    public TwitterAuthClient getTwitterAuthClient() {
        return twitterAuthClient;
    }

    @Override
    public TwitterLogin login(final boolean requestInfo) {
        twitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession twitterSession = result.data;
                // Without requestInfo the cloud is never contacted, so loginSuccess receives null
                // and callers must accept a missing user record.
                if (!requestInfo) {
                    loginSuccess(null);
                    return;
                }
                // Reports the loading stage before the cloud request, which finishes later through
                // loginListener.
                loginOnLoadingUserInfo();
                Map<String, String> info = new HashMap<>();
                info.put("id", String.valueOf(twitterSession.getUserId()));
                info.put("screenName", twitterSession.getUserName());
                // The label is set on the static LoginfromThirdParty right before the call, so
                // this request carries this login's label.
                LoginfromThirdParty.setLoginLabel(getLoginLabel());
                LoginfromThirdParty.loginTwitter(info, loginListener);
            }

            @Override
            public void failure(TwitterException exception) {
                loginFailed(DTLoginCallback.Error.ERROR_OTHERS, exception.getMessage());
            }
        });
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same rule as the account login: exactly one record means success, and any other count fails
     * with the server's message.
     */
    private final JsonToDataListener<MineDetailInfo> loginListener = new JsonToDataListener<MineDetailInfo>() {
        @Override
        public void onSuccess(int code, String response, NetData<MineDetailInfo> data) {
            List<MineDetailInfo> dataList = data.getData();
            if (dataList.size() == 1) {
                loginSuccess(dataList.get(0));
            } else {
                loginFailed(DTLoginCallback.Error.ERROR_OTHERS, data.getMsg());
            }
        }

        @Override
        public void onFailure(int code, Throwable error) {
            loginFailed(DTLoginCallback.Error.ERROR_OTHERS, error.getMessage());
        }
    };
}
