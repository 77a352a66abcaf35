package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.dtshare.ui.DTShareAPI;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.net.user.NetIdentity;

import org.robolectric.Robolectric;

import java.io.IOException;

import stub.cloud.CloudStandIn;

/**
 * What the cloud tests share: the cloud stand-in (one per JVM, on the port surefire gives the app
 * through f4plus.cloud.base), logging in as the login screen does, and recording replies.
 */
public final class CloudTestSupport {

    private static CloudStandIn cloud;

    public static synchronized CloudStandIn cloud() throws IOException {
        if (cloud == null) {
            cloud = CloudStandIn.start(18080);
        }
        return cloud;
    }

    /** Logs in through DTShareAPI; on success keeps the user as ActivityLogin.loginSuccess does. */
    public static Login logIn(String account, String password) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Login login = new Login();
        DTShareAPI.get(activity).loginDeTu(account, password, login);
        waitUntil(() -> login.user != null || login.failure != null, 10000);
        return login;
    }

    /** A new cloud user, logged in. */
    public static String loggedInUser(String account) throws Exception {
        cloud().addUser(account, "secret1");
        assertNotNull(logIn(account, "secret1").user);
        return account;
    }

    public static class Login implements DTLoginCallback {
        public volatile MineDetailInfo user;
        public volatile String failure;

        @Override
        public void loginOnLoadingUserInfo() {
        }

        @Override
        public void loginSuccess(MineDetailInfo info) {
            NetIdentity.saveUserInfo(info);
            user = info;
        }

        @Override
        public void loginCancel() {
            failure = "cancel";
        }

        @Override
        public void loginFailed(DTLoginCallback.Error error, String msg) {
            failure = msg;
        }

        @Override
        public void unInstallApp(int shareMedia) {
            failure = "uninstalled";
        }
    }

    /** The reply to one request. Made as an anonymous subclass, so that NetBase reads T. */
    public static class Reply<T> extends JsonToDataListener<T> {
        public volatile NetData<T> data;
        public volatile String failure;

        @Override
        public void onSuccess(int code, String response, NetData<T> data) {
            this.data = data;
        }

        @Override
        public void onFailure(int code, Throwable error) {
            failure = error.getMessage();
        }

        public Reply<T> await() throws InterruptedException {
            waitUntil(() -> data != null || failure != null, 10000);
            return this;
        }
    }
}
